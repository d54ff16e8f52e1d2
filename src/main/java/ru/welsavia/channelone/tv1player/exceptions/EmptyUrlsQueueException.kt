/*
 * Plain Exception subclass that carries only a message.
 */
package ru.welsavia.channelone.tv1player.exceptions

class EmptyUrlsQueueException(message: String) : Exception(message)

/*
 * Told when buffering starts; there is no matching end callback.
 */
package ru.welsavia.channelone.tv1player.p2p

interface TeleportBufferingListener {
    fun bufferingStarted()
}

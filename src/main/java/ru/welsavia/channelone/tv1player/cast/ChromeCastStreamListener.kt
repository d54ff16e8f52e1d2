/*
 * Single-method callback, usable as a lambda, told when a stream starts.
 */
package ru.welsavia.channelone.tv1player.cast

fun interface ChromeCastStreamListener {
    fun onStreamStart()
}

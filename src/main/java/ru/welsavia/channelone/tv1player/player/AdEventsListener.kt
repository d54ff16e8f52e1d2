package ru.welsavia.channelone.tv1player.player

/**
 * Told about the advert on screen: its buffering, and its time played in seconds.
 */
interface AdEventsListener {
    fun onBuffering(isBuffering: Boolean)

    fun heartbeat(durationSec: Int)
}

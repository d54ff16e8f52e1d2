package ru.welsavia.channelone.tv1player.cast

/**
 * Told whether the stream can be cast: true while a cast device plays it, false when local
 * playback is back.
 */
fun interface ChromeCastIsAvailableListener {
    fun onChromeCastIsAvailableListener(isAvailable: Boolean)
}

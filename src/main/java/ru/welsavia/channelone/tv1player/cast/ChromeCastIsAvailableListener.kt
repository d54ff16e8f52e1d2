package ru.welsavia.channelone.tv1player.cast

/**
 * Told whether Chromecast is available to the player: ChromeCastUnavailableAction reports false
 * once a picked cast device has taken the stream from local playback.
 */
fun interface ChromeCastIsAvailableListener {
    fun onChromeCastIsAvailableListener(isAvailable: Boolean)
}

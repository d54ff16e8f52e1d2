package ru.welsavia.channelone.tv1player.player.model

/**
 * The broadcast orbit the player switched to, as told to ValvoroTVPlayerListener.onOrbitChanged.
 */
data class OrbitInfo(
    val streamsApiUrl: String
)

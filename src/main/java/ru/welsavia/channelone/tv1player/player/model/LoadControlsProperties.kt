package ru.welsavia.channelone.tv1player.player.model

/**
 * ExoPlayer's buffer sizes, in seconds.
 */
data class LoadControlsProperties(
    val minBufferSec: Int,
    val maxBufferSec: Int,
    val bufferForPlaybackSec: Int,
    val bufferForPlaybackAfterRebufferSec: Int
)

package ru.welsavia.channelone.tv1player.player.model

/**
 * One stream to play. Deltas in milliseconds; initialBitrate in bits per second.
 */
class SourceInfo(
    val videoType: VideoType,
    url: StreamUrl,
    val timestampDelta: Long,
    val timeZoneDelta: Long,
    val initialBitrate: Int
) {
    val videoUrl: StreamUrl = url

    override fun toString(): String = "SourceInfo(videoType=$videoType, videoUrl=$videoUrl)"
}

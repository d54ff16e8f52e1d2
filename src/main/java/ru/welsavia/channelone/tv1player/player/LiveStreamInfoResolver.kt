package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo

/**
 * The channel's stream as the APIs gave it: the adverts per slot, and the stream URLs still to
 * try, the first of them first.
 */
class LiveStreamInfoResolver(
    liveStreamInfo: LiveStreamInfo,
    sources: List<SourceInfo>
) {
    val preRollUrls: List<AdObject> = liveStreamInfo.preRollUrlList
    val midRollUrls: List<AdObject> = liveStreamInfo.midRollUrlList
    val pauseRollUrls: List<AdObject> = liveStreamInfo.pauseRollUrlList

    private val queue = ArrayDeque(sources)

    @Synchronized
    fun nextSource(): SourceInfo? = queue.removeFirstOrNull()

    @Synchronized
    fun isUrlsQueueEmpty(): Boolean = queue.isEmpty()
}

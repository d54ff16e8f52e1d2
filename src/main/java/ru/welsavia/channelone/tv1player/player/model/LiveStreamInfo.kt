package ru.welsavia.channelone.tv1player.player.model

import ru.welsavia.channelone.tv1player.api.model.AdObject

/**
 * What the streams and ad APIs gave for the channel: the stream URLs per format, the viewer's
 * geo, the adverts per slot, and the deltas in milliseconds.
 */
data class LiveStreamInfo(
    val geoZone: String,
    val countryCode: String,
    val hls: List<StreamUrl>,
    val mpd: List<StreamUrl>,
    val mpdp: List<StreamUrl>,
    val preRollUrlList: List<AdObject>,
    val pauseRollUrlList: List<AdObject>,
    val midRollUrlList: List<AdObject>,
    val hlsTimeStampDelta: Long,
    val mpdTimeStampDelta: Long,
    val serverTimeZoneDelta: Long
)

package ru.welsavia.channelone.tv1player.api.model

/**
 * The URLs the player asks for the stream: the streams API, the ad API, the HLS session API, and
 * the EPG, ad-injection and restrictions APIs.
 */
class LiveStreamApiDataSource(
    val streamInfoApiUrl: String,
    val streamInfoApiUrls: List<String>,
    val adApiUrl: String,
    val adApiUrls: List<String>,
    val hlsSessionUrl: String,
    val hlsSessionUrls: List<String>,
    val proxyTypeIpFallbackList: List<String>,
    val epgApiUrl: String?,
    val adInjectionsApiUrl: String?,
    val restrictionsApiUrl: String?
)

/*
 * Groups API URLs; only streamsApiUrl is non-null, and the rest are optional.
 */
package ru.welsavia.channelone.tv1player.api.model

class Orbit(
    val streamsApiV2Url: String?,
    val streamsApiUrl: String,
    val restrictionsApiUrl: String?,
    val adInjectionsUrl: String?,
    val epgApiUrl: String?
)

package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * The streams API answer. The deltas are in seconds.
 */
class LiveStreamList(
    @SerializedName("hls") val hls: List<String?>? = null,
    @SerializedName("mpd") val mpd: List<String?>? = null,
    @SerializedName("mpdp") val mpdp: List<String?>? = null,
    @SerializedName("geo") val geo: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("hls_timestamp_delta") val hlsTimeStampDelta: Int? = null,
    @SerializedName("dash_timestamp_delta") val dashTimeStampDelta: Int? = null,
    @SerializedName("client_timezone_delta") val clientTimezoneDelta: Int? = null
)

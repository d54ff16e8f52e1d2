package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * Tracking URLs per event, as the remote config or the EPG gives them; each may hold mustaches.
 */
class Events(
    @SerializedName("ads_error") val adsError: List<String?>? = null,
    @SerializedName("advert_click") val advertClick: List<String?>? = null,
    @SerializedName("ad_block_end") val adBlockEnd: List<String?>? = null,
    @SerializedName("ad_block_skip") val adBlockSkip: List<String?>? = null,
    @SerializedName("creative_end") val creativeEnd: List<String?>? = null,
    @SerializedName("ad_request_no_wrapper") val adRequestNoWrapper: List<String?>? = null,
    @SerializedName("content_end") val contentEnd: List<String?>? = null,
    @SerializedName("error") val error: List<String?>? = null,
    @SerializedName("heartbeat") val heartbeat: List<String?>? = null,
    @SerializedName("heartbeat_tns") val heartbeatTns: List<String?>? = null,
    @SerializedName("init_complete") val initComplete: List<String?>? = null,
    @SerializedName("pause_start") val pauseStart: List<String?>? = null,
    @SerializedName("pause_end") val pauseEnd: List<String?>? = null,
    @SerializedName("creative_start") val creativeStart: List<String?>? = null,
    @SerializedName("tvis_request") val tvisRequest: List<String?>? = null,
    @SerializedName("tvis_creative_start") val tvisCreativeStart: List<String?>? = null,
    @SerializedName("tvis_creative_end") val tvisCreativeEnd: List<String?>? = null,
    @SerializedName("tvis_error") val tvisError: List<String?>? = null,
    @SerializedName("tvis_creative_expanded") val tvisCreativeExpanded: List<String?>? = null,
    @SerializedName("blackout_start") val blackoutStart: List<String?>? = null,
    @SerializedName("first_play_or_ad") val firstPlayOrAd: List<String?>? = null,
    @SerializedName("stream_fail") val streamFail: List<String?>? = null,
    @SerializedName("api_error") val apiError: List<String?>? = null
)

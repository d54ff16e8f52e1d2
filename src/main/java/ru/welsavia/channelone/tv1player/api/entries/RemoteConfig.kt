package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName
import ru.welsavia.channelone.tv1player.p2p.model.TeleportConfig

/**
 * The player's remote config for one channel, loaded from the URL given to
 * PlayerLiveFragmentBuilder.buildWithRemoteConfig. Times are in milliseconds unless named in
 * seconds.
 */
data class RemoteConfig(
    @SerializedName("streams_api_v2_url") val apiV2Url: String? = null,
    @SerializedName("streams_api_url") val apiUrl: String? = null,
    @SerializedName("streams_api_urls") val apiUrls: List<String> = emptyList(),
    @SerializedName("ad_api_url") val apiAdUrl: String? = null,
    @SerializedName("ad_api_urls") val apiAdUrls: List<String> = emptyList(),
    @SerializedName("hls_session_url") val hlsSessionUrl: String? = null,
    @SerializedName("hls_session_urls") val hlsSessionUrls: List<String> = emptyList(),
    @SerializedName("proxy_type_ip_list") val proxyTypeIpList: List<String> = emptyList(),
    @SerializedName("ad_injection_schedule_url") val adInjectionScheduleUrl: String? = null,
    @SerializedName("restrictions_api_url") val restrictionsApiUrl: String? = null,
    @SerializedName("restrictions_refresh_period") val restrictionsRefreshPeriod: Long? = null,
    @SerializedName("restrictions_replacement_url") val restrictionsReplacementUrl: String? = null,
    @SerializedName("epg_url") val epgUrl: String? = null,
    @SerializedName("epg_id") val epgId: String? = null,
    @SerializedName("connect_timeout") val connectTimeout: Long = 10_000L,
    @SerializedName("read_timeout") val readTimeout: Long = 10_000L,
    @SerializedName("advert") val advertStream: AdvertStream? = null,
    @SerializedName("video_title") val videoTitle: String? = null,
    @SerializedName("pause_roll_delay") val pauseRollDelay: Int = 0,
    @SerializedName("tvis_server_url") val tvisServerUrl: String? = null,
    @SerializedName("tvis_display_at_max_gap_sec") val tvisDisplayAtMaxGapSec: Int = 2,
    @SerializedName("use_tvis_module") val useTvisModule: Boolean = false,
    @SerializedName("use_ad_injections") val isUsingAdInjections: Boolean = false,
    @SerializedName("ad_send_cookies") val isAdSendCookies: Boolean = false,
    @SerializedName("adfox_get_id_url") val adfoxGetIdUrl: String? = null,
    @SerializedName("schedule_refresh_period") val scheduleRefreshPeriod: Long = 60_000L,
    @SerializedName("midroll_on_start_timeout") val midrollOnStartTimeout: Long = 0L,
    @SerializedName("enable_tns_heartbeat_during_ads") val isEnableTnsHeartbeatDuringAds: Boolean = false,
    @SerializedName("ad_go_to_warning_enabled") val isAdGoToWarningEnabled: Boolean = false,
    @SerializedName("ad_quartile") val adQuartile: String? = null,
    @SerializedName("midroll_skippable") val isMidrollSkippable: Boolean = false,
    @SerializedName("use_multi_vast") val isUseMultiVast: Boolean = false,
    @SerializedName("midroll_slot_duration_behaviour") val midrollSlotDurationBehaviour: MidrollSlotDurationBehaviour? = null,
    @SerializedName("valvoro_slug") val valvoroSlug: String? = null,
    @SerializedName("allowed_countries") val allowedCountries: List<String> = emptyList(),
    @SerializedName("forbidden_countries") val forbiddenCountries: List<String> = emptyList(),
    @SerializedName("geo_restrictions_replacement_mime_type") val geoRestrictionsReplacementMimeType: String? = null,
    @SerializedName("geo_restrictions_replacement_url") val geoRestrictionsReplacementUrl: String? = null,
    @SerializedName("min_buffer_sec") val minBufferSec: Int = 15,
    @SerializedName("max_buffer_sec") val maxBufferSec: Int = 50,
    @SerializedName("buffer_for_playback_sec") val bufferForPlaybackSec: Int = 2,
    @SerializedName("tracking") val tracking: Tracking? = null,
    @SerializedName("teleport") val teleportConfig: TeleportConfig? = null,
    @SerializedName("error_if_no_first_play_or_ad_after_msec") val errorIfNoFirstPlayOrAdAfterMsec: Long? = null,
    @SerializedName("forced_capping_enabled") val isForcedCappingEnabled: Boolean = false,
    @SerializedName("forced_capping_config_load_after_player_start_msec") val forcedCappingConfigLoadAfterPlayerStartMsec: Long = 0L,
    @SerializedName("forced_capping_config_url") val forcedCappingConfigUrl: String? = null,
    @SerializedName("forced_capping_config_reload_after_msec") val forcedCappingConfigReloadAfterMsec: Long = 60_000L,
    @SerializedName("caf_sender") val cafSender: String? = null
)

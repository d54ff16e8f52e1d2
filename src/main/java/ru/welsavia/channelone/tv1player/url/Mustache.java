/*
 * Placeholder keys for URLs. ValvoroStatisticTracker.fillUrl gathers values into an EnumMap and
 * replaces them in declaration order; the final regex constant removes any still left.
 */
package ru.welsavia.channelone.tv1player.url;

/**
 * Placeholders of the form {{name}} in tracking, API and ad URLs. Keys are matched literally and
 * case-insensitively; UNKNOWN_MUSTACHE is a regular expression that matches any placeholder left.
 */
public enum Mustache {
    AD_REQUEST_NUM("{{ad_request_num}}"),
    CREATIVE_NUM("{{creative_num}}"),
    APPLICATION_ID("{{application_id}}"),
    STREAMING_SERVICE_APP_ID("{{streaming_service_app_id}}"),
    OS_NAME_AND_VERSION("{{os_name_and_version}}"),
    CONFIG_CHECKSUM_SHA256("{{config_checksum_sha256}}"),
    CUSTOM_CDN_DOMAIN("{{custom_cdn_domain}}"),
    INSTANT_RAND_U32INT("{{instant_rand_u32int}}"),
    INSTANT_RAND_U32INT_UNI("{{instant_rand_u32int_uni}}"),
    ADFOX_EID3("{{adfox_eid3}}"),
    /**
     * The tracker fills these five ids for every event, with empty text when an advertising or lpd
     * id is missing.
     */
    ADV_ID("{{adv_id}}"),
    LPD_ID("{{lpd_id}}"),
    SESSION_ID("{{session_id}}"),
    UID("{{uid}}"),
    SDK_VERSION("{{sdk_version}}"),
    CONTRACTOR_PROJECT_ID("{{contractor_project_id}}"),
    CONTRACTOR_SEASON_ID("{{contractor_season_id}}"),
    CONTRACTOR_CATEGORY_ID("{{contractor_category_id}}"),
    CONTRACTOR_EPISODE_ID("{{contractor_episode_id}}"),
    AD_POSITION("{{ad_position}}"),
    API_URL("{{api_url}}"),
    CREATIVE_FROM_VAST_PARSE_TO_PLAY_MSEC("{{creative_from_vast_parse_to_play_msec}}"),
    CREATIVE_SRC_TYPE("{{creative_src_type}}"),
    CREATIVE_SRC_URL("{{creative_src_url}}"),
    ERROR_ADV("{{error_adv}}"),
    ERROR_ID("{{error_id}}"),
    ERROR_TITLE("{{error_title}}"),
    EVENT_NAME("{{event_name}}"),
    EVENT_TS("{{event_ts}}"),
    EVENT_TS_MSEC("{{event_ts_msec}}"),
    INDIVIDUAL_ERROR_CODE("{{individual_error_code}}"),
    VAST_URL("{{vast_url}}"),
    VALVORO_SLUG("{{valvoro_slug}}"),
    INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC("{{init_before_stream_or_ad_request_msec}}"),
    /**
     * URLs must contain the key's spelling, which differs from the constant name.
     */
    STREAM_OR_AD_INITIAL_BEFFERING_MSEC("{{stream_or_ad_initial_buffering_msec}}"),
    /**
     * From here through BLACKOUT_SEC are the period counters a heartbeat reports and then starts
     * again.
     */
    BUFFERING_SEC("{{buffering_sec}}"),
    BUFFERING_COUNT("{{buffering_count}}"),
    CONTENT_SEC("{{content_sec}}"),
    CLIENT_AD_SEC("{{client_ad_sec}}"),
    PAUSE_SEC("{{pause_sec}}"),
    BLACKOUT_SEC("{{blackout_sec}}"),
    // Values the statistic tracker keeps about the stream being played.
    STREAM_TS("{{stream_ts}}"),
    BITRATE_KBPS("{{bitrate_kbps}}"),
    STREAM_FORMAT("{{stream_format}}"),
    CDN_DOMAIN("{{cdn_domain}}"),
    STREAM_PATH("{{stream_path}}"),
    DRM_SYSTEM("{{drm_system}}"),
    HAS_DRM("{{has_drm}}"),
    SUBTITLES_ENABLED("{{subtitles_enabled}}"),
    /**
     * Both flags are sent as 1 or 0.
     */
    GEOBLOCK("{{geoblock}}"),
    BLACKOUT("{{blackout}}"),
    SDK_CONFIG_URL("{{sdk_config_url}}"),
    EPG_ID("{{epg_id}}"),
    /**
     * Non-greedy, so in {{a}}-{{b}} it matches each placeholder and keeps the dash.
     */
    UNKNOWN_MUSTACHE("\\{\\{.*?\\}\\}");

    private final String mustacheKey;

    Mustache(String mustacheKey) {
        this.mustacheKey = mustacheKey;
    }

    public String getMustacheKey() {
        return mustacheKey;
    }
}

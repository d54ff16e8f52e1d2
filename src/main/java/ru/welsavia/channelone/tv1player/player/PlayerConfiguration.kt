/*
 * Mutable settings holder for the player fragment, filled in two passes: the fields before the
 * remote-config region are set one by one (isTvPlayer only through isTv), and
 * populateWithRemoteConfig then overwrites every remote-config field from one RemoteConfig at
 * once. Until that call the defaults declared here apply. isConfigurationComplete is a one-way
 * flag that only setConfigurationComplete raises; nothing in this class reads it.
 */
package ru.welsavia.channelone.tv1player.player

import android.graphics.Color
import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.api.entries.AdvertStream
import ru.welsavia.channelone.tv1player.api.entries.MidrollSlotDurationBehaviour
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.p2p.model.TeleportConfig
import ru.welsavia.channelone.tv1player.util.DeviceUtils

/**
 * What the player fragment plays with: first the values the host put in the fragment's arguments
 * (ConfigurationMapper), then the channel's remote config (populateWithRemoteConfig). Times are
 * in milliseconds.
 */
class PlayerConfiguration {

    // region from the fragment's arguments
    var closeActivityWhenNegative: Boolean = true
    var clientSelectedTimezone: String? = null
    /**
     * The fragment paints its root view with this colour before anything plays.
     */
    var backgroundColor: Int = Color.BLACK
    var customCdnDomain: String? = null
    /**
     * When false, the fragment hides its logo progress bar from the start.
     */
    var logoVisible: Boolean = true
    var isProgressBarVisible: Boolean = true
    var playAfterInit: Boolean = true
    /**
     * Passed to the player both when the fragment pauses (hidePlayer) and when it resumes
     * (resumeFromBackground).
     */
    var isPlayingInBackground: Boolean = false
    /**
     * Int.MAX_VALUE is the default cap; the fragment hands it to LiveStreamLoader.mapSources and
     * to the reserve source it adds itself.
     */
    var initialBitrate: Int = Int.MAX_VALUE
    var programTitleVisible: Boolean = true
    /**
     * Layout the fragment inflates as its controls; its root must be a LiveStreamControlsView or
     * contain one with the id live_stream_controls.
     */
    var resLiveStreamControls: Int = R.layout.layout_live_stream_controls

    /**
     * The setter is private, so isTv is the only way to change it.
     */
    var isTvPlayer: Boolean = false
        private set

    /**
     * A TV player stays one for the SDK's device type too, even on a device with a touchscreen.
     */
    fun isTv(isTv: Boolean) {
        isTvPlayer = isTv
        // Passing false clears isTvPlayer but leaves DeviceUtils.isTvModeEnabled as it was, so an
        // earlier true stays in effect there.
        if (isTv) DeviceUtils.isTvModeEnabled = true
    }
    // endregion

    // region from the remote config
    var apiV2Url: String? = null
    var apiUrl: String? = null
    var apiUrls: List<String> = emptyList()
    var apiAdUrl: String? = null
    var apiAdUrls: List<String> = emptyList()
    var hlsSessionUrl: String? = null
    var hlsSessionUrls: List<String> = emptyList()
    var proxyTypeIpList: List<String> = emptyList()
    var adInjectionScheduleUrl: String? = null
    var restrictionsApiUrl: String? = null
    /**
     * Null means no period was given.
     */
    var restrictionsRefreshPeriod: Long? = null
    var restrictionsReplacementUrl: String? = null
    var epgUrl: String? = null
    var epgId: String? = null
    /**
     * Both timeouts default to 10 000 ms (10 s) until the remote config replaces them.
     */
    var connectTimeout: Long = 10_000L
    var readTimeout: Long = 10_000L
    var advertStream: AdvertStream? = null
    var videoTitle: String? = null
    var pauseRollDelay: Int = 0
    var tvisServerUrl: String? = null
    var tvisDisplayAtMaxGapSec: Int = 2
    var useTvisModule: Boolean = false
    var isUsingAdInjections: Boolean = false
    var isAdSendCookies: Boolean = false
    var adfoxGetIdUrl: String? = null
    /**
     * 60 000 ms, one minute, until the remote config says otherwise.
     */
    var scheduleRefreshPeriod: Long = 60_000L
    var midrollOnStartTimeout: Long = 0L
    var isEnableTnsHeartbeatDuringAds: Boolean = false
    var isAdGoToWarningEnabled: Boolean = false
    /**
     * The fragment reads this as text: "first" and "third" pick those quartiles, and null or any
     * other value falls back to the second.
     */
    var adQuartile: String? = null
    var isMidrollSkippable: Boolean = false
    var isUseMultiVast: Boolean = false
    /**
     * When null, the fragment uses MidrollSlotDurationBehaviour.END_SLOT.
     */
    var midrollSlotDurationBehaviour: MidrollSlotDurationBehaviour? = null
    /**
     * Kept non-null; populateWithRemoteConfig turns a missing remote value into an empty string.
     */
    var valvoroSlug: String = ""
    var allowedCountries: List<String> = emptyList()
    var forbiddenCountries: List<String> = emptyList()
    var geoRestrictionsReplacementMimeType: String? = null
    var geoRestrictionsReplacementUrl: String? = null
    /**
     * Defaults of 15, 50 and 2 keep the minimum below the maximum; remote values replace all three
     * as given.
     */
    var minBufferSec: Int = 15
    var maxBufferSec: Int = 50
    var bufferForPlaybackSec: Int = 2
    var tracking: Tracking? = null
    var teleportConfig: TeleportConfig? = null
    /**
     * Null when the remote config gives no such limit.
     */
    var errorIfNoFirstPlayOrAdAfterMsec: Long? = null

    /**
     * Starts false and is never reset once raised.
     */
    var isConfigurationComplete: Boolean = false
        private set
    // endregion

    fun populateWithRemoteConfig(remoteConfig: RemoteConfig) {
        // Each field takes the remote value as is, so the defaults above only hold before this
        // call; for example connectTimeout becomes the remote value instead of keeping 10 000, and
        // a nullable remote URL replaces the previous one even when it is null.
        apiV2Url = remoteConfig.apiV2Url
        apiUrl = remoteConfig.apiUrl
        apiUrls = remoteConfig.apiUrls
        apiAdUrl = remoteConfig.apiAdUrl
        apiAdUrls = remoteConfig.apiAdUrls
        hlsSessionUrl = remoteConfig.hlsSessionUrl
        hlsSessionUrls = remoteConfig.hlsSessionUrls
        proxyTypeIpList = remoteConfig.proxyTypeIpList
        adInjectionScheduleUrl = remoteConfig.adInjectionScheduleUrl
        restrictionsApiUrl = remoteConfig.restrictionsApiUrl
        restrictionsRefreshPeriod = remoteConfig.restrictionsRefreshPeriod
        restrictionsReplacementUrl = remoteConfig.restrictionsReplacementUrl
        epgUrl = remoteConfig.epgUrl
        epgId = remoteConfig.epgId
        connectTimeout = remoteConfig.connectTimeout
        readTimeout = remoteConfig.readTimeout
        advertStream = remoteConfig.advertStream
        videoTitle = remoteConfig.videoTitle
        pauseRollDelay = remoteConfig.pauseRollDelay
        tvisServerUrl = remoteConfig.tvisServerUrl
        tvisDisplayAtMaxGapSec = remoteConfig.tvisDisplayAtMaxGapSec
        useTvisModule = remoteConfig.useTvisModule
        isUsingAdInjections = remoteConfig.isUsingAdInjections
        isAdSendCookies = remoteConfig.isAdSendCookies
        adfoxGetIdUrl = remoteConfig.adfoxGetIdUrl
        scheduleRefreshPeriod = remoteConfig.scheduleRefreshPeriod
        midrollOnStartTimeout = remoteConfig.midrollOnStartTimeout
        isEnableTnsHeartbeatDuringAds = remoteConfig.isEnableTnsHeartbeatDuringAds
        isAdGoToWarningEnabled = remoteConfig.isAdGoToWarningEnabled
        adQuartile = remoteConfig.adQuartile
        isMidrollSkippable = remoteConfig.isMidrollSkippable
        isUseMultiVast = remoteConfig.isUseMultiVast
        midrollSlotDurationBehaviour = remoteConfig.midrollSlotDurationBehaviour
        // The only copy guarded against null, because valvoroSlug is non-null.
        valvoroSlug = remoteConfig.valvoroSlug.orEmpty()
        allowedCountries = remoteConfig.allowedCountries
        forbiddenCountries = remoteConfig.forbiddenCountries
        geoRestrictionsReplacementMimeType = remoteConfig.geoRestrictionsReplacementMimeType
        geoRestrictionsReplacementUrl = remoteConfig.geoRestrictionsReplacementUrl
        minBufferSec = remoteConfig.minBufferSec
        maxBufferSec = remoteConfig.maxBufferSec
        bufferForPlaybackSec = remoteConfig.bufferForPlaybackSec
        tracking = remoteConfig.tracking
        teleportConfig = remoteConfig.teleportConfig
        errorIfNoFirstPlayOrAdAfterMsec = remoteConfig.errorIfNoFirstPlayOrAdAfterMsec
    }

    /**
     * Calling it again has no further effect.
     */
    fun setConfigurationComplete() {
        isConfigurationComplete = true
    }
}

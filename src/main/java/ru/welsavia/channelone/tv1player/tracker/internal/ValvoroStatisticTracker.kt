/*
 * Each public event method goes through track, which builds one MustacheContainer per event. The
 * container gets the event name, the current time, the timers, the advert counters and the last
 * advert loading time, and then the event's own values. fillUrl turns each configured URL into a
 * request URL by merging every value source and replacing the placeholders. send hands the result
 * to OkHttp. The setters update state shared across threads: streamValues, guarded by the map's
 * own lock, and volatile fields. After releaseTracker, no event sends anything.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.net.Uri
import java.io.IOException
import java.util.Collections
import java.util.EnumMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Requests the tracking URLs the config gives for each player event, with their mustaches
 * filled: the event's own values, the time counters, the advert counters, what the player told
 * about the stream, and the device values of the API mustache resolver. Requests run on OkHttp's
 * threads; answers are ignored.
 */
class ValvoroStatisticTracker internal constructor(
    val trackingInfo: TrackingInfo,
    private val apiMustacheResolver: ApiMustacheResolver?,
    private val httpClient: OkHttpClient,
) {

    companion object {
        private const val TAG = "VALVORO_TRACKER"
        /**
         * Used only when no API mustache resolver is given, to delete placeholders still left
         * after substitution.
         */
        private val UNKNOWN_MUSTACHE_REGEX = Regex(Mustache.UNKNOWN_MUSTACHE.mustacheKey)
        /**
         * Flag values go into URLs as 1 and 0.
         */
        private const val TRUE = "1"
        private const val FALSE = "0"

        /**
         * The counters a heartbeat reports for its own period; they start again after it.
         */
        private val PERIOD_COUNTERS = listOf(
            Mustache.BUFFERING_SEC, Mustache.BUFFERING_COUNT, Mustache.CONTENT_SEC,
            Mustache.CLIENT_AD_SEC, Mustache.PAUSE_SEC, Mustache.BLACKOUT_SEC
        )
    }

    /**
     * When null, the matching placeholder is not filled here and falls to the resolver or is
     * stripped.
     */
    var sdkConfigUrl: String? = null
    var epgId: String? = null

    /**
     * The player drives timer states through this same instance via getTrackerTimerStateChanger,
     * so events report the counts it records.
     */
    private val timeCountsResolver = TimeCountsResolver()
    private val adCounter = AdCounter()
    /**
     * Written from player callbacks and read while filling URLs. The synchronized map guards
     * single puts, and fillUrl takes the map's lock for its bulk copy because iteration is not
     * guarded otherwise.
     */
    private val streamValues: MutableMap<Mustache, String> =
        Collections.synchronizedMap(EnumMap<Mustache, String>(Mustache::class.java))

    /**
     * Null until the first measureAdLoadingTime ends. After that, the latest value goes with every
     * event, main content ones included.
     */
    @Volatile
    private var adLoadingTimeMs: Long? = null

    @Volatile
    private var midRollSlotStartTime: Long? = null

    /**
     * Once true, track returns at once; nothing here sets it back to false.
     */
    @Volatile
    private var isReleased = false

    init {
        // Each new tracker starts a new session id, which fillUrl sends as SESSION_ID.
        MustacheUtils.regenerateSessionId()
    }

    internal fun getTrackerTimerStateChanger(): TimeCountsResolver = timeCountsResolver

    // region values of the stream

    fun setActualTimestamp(timestamp: Long) {
        // Kept as text; every later event sends this value until it is set again.
        streamValues[Mustache.STREAM_TS] = timestamp.toString()
    }

    /**
     * In kilobits per second.
     */
    fun setBitrate(bitrate: Int) {
        streamValues[Mustache.BITRATE_KBPS] = bitrate.toString()
    }

    fun setStreamFormat(format: String) {
        streamValues[Mustache.STREAM_FORMAT] = format
    }

    fun setCdnDomain(domain: String) {
        streamValues[Mustache.CDN_DOMAIN] = domain
    }

    fun setStreamPath(path: String) {
        streamValues[Mustache.STREAM_PATH] = path
    }

    fun setDrmSystem(drmSystem: String) {
        streamValues[Mustache.DRM_SYSTEM] = drmSystem
    }

    fun hasDrm(hasDrm: Boolean) {
        streamValues[Mustache.HAS_DRM] = if (hasDrm) TRUE else FALSE
    }

    fun setSubtitlesEnabled(isEnabled: Boolean) {
        streamValues[Mustache.SUBTITLES_ENABLED] = if (isEnabled) TRUE else FALSE
    }

    fun setGeoblockFlag(isGeoBlocked: Boolean) {
        streamValues[Mustache.GEOBLOCK] = if (isGeoBlocked) TRUE else FALSE
    }

    fun setBlackoutFlag(isBlackout: Boolean) {
        streamValues[Mustache.BLACKOUT] = if (isBlackout) TRUE else FALSE
    }

    fun setStartMidRollSlotTime(startMidRollSlotTime: Long) {
        midRollSlotStartTime = startMidRollSlotTime
    }

    fun clearMidRollSlotTime() {
        midRollSlotStartTime = null
    }

    // endregion

    // region main content events

    fun playerInitComplete() = track("init_complete", trackingInfo.eventsInfo.initComplete)

    fun firstPlayOrAd() = track("first_play_or_ad", trackingInfo.eventsInfo.firstPlayOrAd)

    fun heartbeat() {
        track("heartbeat", trackingInfo.eventsInfo.heartbeat)
        // The reset comes after the send, so the URL carries this period's counts. It runs even
        // when no heartbeat URL is configured or the tracker is released.
        PERIOD_COUNTERS.forEach { timeCountsResolver.resetTimer(it) }
    }

    fun heartbeatTns() = track("heartbeat_tns", trackingInfo.eventsInfo.heartbeatTns)

    fun mainContentPauseStart() = track("pause_start", trackingInfo.eventsInfo.pauseStart)

    fun mainContentPauseEnd() = track("pause_end", trackingInfo.eventsInfo.pauseEnd)

    fun mainContentEnd() = track("content_end", trackingInfo.eventsInfo.contentEnd)

    fun blackoutStart() = track("blackout_start", trackingInfo.eventsInfo.blackoutStart)

    fun streamFail(exception: Exception) = track("stream_fail", trackingInfo.eventsInfo.streamFail) {
        setErrorTitle(exception)
        setErrorAdv(exception)
    }

    /**
     * errorId goes in as its string code, so ErrorId.LS sends "LS".
     */
    fun mainContentError(
        message: String?,
        exception: Exception?,
        individualErrorCode: String?,
        errorId: ErrorId?
    ) = track("error", trackingInfo.eventsInfo.error) {
        setErrorTitle(message)
        setErrorAdv(exception)
        setIndividualErrorCode(individualErrorCode)
        setErrorId(errorId?.errorId)
    }

    /**
     * An API beside the stream failed: url is the request, exception what came back.
     */
    fun apiError(url: String, exception: Exception) = track("api_error", trackingInfo.eventsInfo.apiError) {
        setApiUrl(url)
        setErrorTitle(exception)
        setErrorAdv(exception)
    }

    // endregion

    // region advert events

    fun creativeRequest(adTrackingData: AdTrackingData) {
        // Counted before track, so the count advances even when no ad_request URL exists or the
        // tracker is released.
        adCounter.onAdRequest()
        track("ad_request", trackingInfo.eventsInfo.adRequestNoWrapper) { setAdData(adTrackingData) }
    }

    fun creativeStart(adTrackingData: AdTrackingData) {
        adCounter.onAdPlay()
        track("creative_start", trackingInfo.eventsInfo.creativeStart) { setAdData(adTrackingData) }
    }

    fun creativeEnd(adTrackingData: AdTrackingData) =
        track("creative_end", trackingInfo.eventsInfo.creativeEnd) { setAdData(adTrackingData) }

    fun creativeSkip(adTrackingData: AdTrackingData) =
        track("ad_block_skip", trackingInfo.eventsInfo.adBlockSkip) { setAdData(adTrackingData) }

    fun creativeError(adTrackingData: AdTrackingData, error: Throwable) =
        track("ads_error", trackingInfo.eventsInfo.adsError) {
            setAdData(adTrackingData)
            setErrorTitle(error)
            setErrorAdv(error)
        }

    fun advertClick(adTrackingData: AdTrackingData) =
        track("advert_click", trackingInfo.eventsInfo.advertClick) { setAdData(adTrackingData) }

    fun adSlotEnd(adTrackingData: AdTrackingData) =
        track("ad_block_end", trackingInfo.eventsInfo.adBlockEnd) { setAdData(adTrackingData) }

    /**
     * Times the advert's loading; the time goes with the advert's next events.
     */
    suspend fun measureAdLoadingTime(payload: suspend () -> Unit) {
        // Wall-clock time, stored in finally, so a failing or cancelled load still records it. A
        // load that throws after 800 ms stores 800.
        val start = System.currentTimeMillis()
        try {
            payload()
        } finally {
            adLoadingTimeMs = System.currentTimeMillis() - start
        }
    }

    // endregion

    // region interactive (TVIS) events

    fun tvisRequest() = track("tvis_request", trackingInfo.eventsInfo.tvisRequest)

    fun tvisStart() = track("tvis_creative_start", trackingInfo.eventsInfo.tvisCreativeStart)

    fun tvisEnd() = track("tvis_creative_end", trackingInfo.eventsInfo.tvisCreativeEnd)

    fun tvisExpanded() = track("tvis_creative_expanded", trackingInfo.eventsInfo.tvisCreativeExpanded)

    fun tvisError(error: Throwable) = track("tvis_error", trackingInfo.eventsInfo.tvisError) {
        setErrorTitle(error)
        setErrorAdv(error)
    }

    // endregion

    fun releaseTracker() {
        isReleased = true
        timeCountsResolver.release()
        adCounter.resetCounters()
    }

    /**
     * One container serves all of the event's URLs, so they share one event time. fill runs last,
     * after the shared values are set.
     */
    private fun track(eventName: String, urls: List<String>, fill: MustacheContainer.() -> Unit = {}) {
        if (isReleased || urls.isEmpty()) return
        val container = MustacheContainer().apply {
            setEventName(eventName)
            refreshTime()
            setTimers(timeCountsResolver)
            setAdCounters(adCounter)
            adLoadingTimeMs?.let { setAdLoadingTime(it) }
            fill()
        }
        urls.forEach { send(fillUrl(it, container)) }
    }

    internal fun fillUrl(url: String, container: MustacheContainer): String {
        // Sources are merged from lowest to highest priority, so a later source overrides an
        // earlier one for the same key: session and device ids first, then stream values, then
        // timer and advert counters, and the event's own mustaches last.
        val values = EnumMap<Mustache, String>(Mustache::class.java)
        values[Mustache.SESSION_ID] = MustacheUtils.getSessionId()
        values[Mustache.UID] = MustacheUtils.getUserId()
        values[Mustache.SDK_VERSION] = MustacheUtils.getSdkVersion()
        // A missing id becomes empty text, so its placeholder is removed rather than left in the
        // URL.
        values[Mustache.ADV_ID] = MustacheUtils.getAdvId().orEmpty()
        values[Mustache.LPD_ID] = MustacheUtils.getLpdid().orEmpty()
        sdkConfigUrl?.let { values[Mustache.SDK_CONFIG_URL] = it }
        epgId?.let { values[Mustache.EPG_ID] = it }
        synchronized(streamValues) { values.putAll(streamValues) }
        container.timeCounterMustaches?.let { values.putAll(it) }
        container.adCounterMustaches?.let { values.putAll(it) }
        values.putAll(container.mustachesForRequest)

        var filled = url
        // Matching is literal and ignores case, and each value is URL-encoded first: an error
        // title "Timeout error" becomes Timeout%20error. Because braces in values get encoded, a
        // value cannot add a placeholder for later keys.
        values.forEach { (mustache, value) ->
            filled = filled.replace(mustache.mustacheKey, Uri.encode(value), true)
        }
        // The regex is used when there is no resolver or the resolver returns null. It deletes
        // leftovers, so ?a={{x}} becomes ?a=.
        return apiMustacheResolver?.createValidUrl(filled) ?: UNKNOWN_MUSTACHE_REGEX.replace(filled, "")
    }

    /**
     * The response is closed so OkHttp can reuse its connection. Failures are only logged, never
     * retried.
     */
    private fun send(url: String) {
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            Loggi.e(TAG, "Not a tracking URL: $url", e)
            return
        }
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Loggi.w(TAG, "Tracking request failed: $url")
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }
}

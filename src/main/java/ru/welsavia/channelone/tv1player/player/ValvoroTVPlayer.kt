/*
 * Runs one live stream through a VideoPlayer and a VideoPanelPresenter, and reports what happens
 * to a statistics tracker and heartbeat tracker; subclasses supply the ad slots and the TvisSDK
 * service. Control enters through start(), which stores the data source and tracker, checks
 * geo-blocking, starts ad-schedule polling and restriction observing, prepares pre-rolls, installs
 * a metadata listener and hands off to showMainVideo. From then on each metadata timestamp feeds
 * the tracker, the restriction resolver, Tvis and mid-roll injection. Restrictions and
 * geo-blocking swap the stream for a replacement video or a default blackout, and startMainVideo
 * swaps back. Coroutines run in a SupervisorJob scope on the main dispatcher, and stop() cancels
 * them while releasing the player, trackers and ad managers; start() must run before anything that
 * reads playerDataSource or the ad resolvers.
 */
package ru.welsavia.channelone.tv1player.player

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.net.URL
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.ad.AdBracketsResolver
import ru.welsavia.channelone.tv1player.ad.AdMustacheResolver
import ru.welsavia.channelone.tv1player.api.entries.AdInjectSchedule
import ru.welsavia.channelone.tv1player.api.entries.AdInjection
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.entities.Subtitle
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.p2p.TeleportBufferingListener
import ru.welsavia.channelone.tv1player.player.VideoPlayer.ContentType
import ru.welsavia.channelone.tv1player.player.VideoPlayer.OnBufferingChangedListener
import ru.welsavia.channelone.tv1player.player.VideoPlayer.OnStateChangedListener
import ru.welsavia.channelone.tv1player.player.VideoPlayer.State
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.StreamUrl
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.player.model.VolumeState
import ru.welsavia.channelone.tv1player.tracker.internal.AdTrackingData
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.TimeUtils
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener
import ru.valvoro.tvis.TvisSDK

/**
 * Base player that owns the VideoPlayer and turns its state, buffering and metadata events into
 * tracker, panel and listener calls. isFirstStart is cleared by trackFirstPlayOrAdIfNeed and also
 * steers updateTrackerState; isInPictureInPicture decides whether a hidden player is paused on
 * start.
 */
abstract class ValvoroTVPlayer protected constructor(
    context: Context,
    private val mVideoPanel: VideoPanel,
    val mUserAgent: String,
    private val videoContainer: StyledPlayerView,
    private val completionCallbacksListener: CompletionCallbacks,
    private var bufferingPlayerListener: BufferingPlayerListener,
    private val teleportBufferingListener: TeleportBufferingListener,
    private var adEventsListener: AdEventsListener,
    private var isFirstStart: Boolean,
    protected var isInPictureInPicture: Boolean
) : ValvoroTvPlayerApi, RestrictionsListener, ValvoroTvPlayerLifecycleBehaviour, AdPlayer, CoroutineScope {

    /**
     * Unqualified launch calls run on the main thread under job; stop() cancels only the job's
     * children, so the job itself stays active and later launches still run.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Default listeners are no-ops so every call site can invoke them without null checks.
     */
    private var onFullScreenChangeListener = OnFullScreenChangeListener { }
    private var onVisibilityChangeListener = OnVisibilityChangeListener {}
    private var onSeekAllowedChangeListener = ValvoroTvPlayerApi.OnSeekAllowedChangeListener {}
    /**
     * A null passed to setOnQualityChangeListener is swapped for Empty, so this is never null.
     */
    private var onQualityChangeListener: VideoPlayer.OnQualityChangeListener = VideoPlayer.OnQualityChangeListener.Empty
    private var onChromeCastStateChangedListener: OnChromeCastStateChangedListener =
        object : OnChromeCastStateChangedListener {
            override fun onStateChanged(state: State) {}
        }

    /**
     * Receives every state change forwarded by both internal state listeners; stop() resets it to
     * Empty so no event reaches the caller after release.
     */
    private var externalPlayerStateListener: VideoPlayer.OnStateChangedListener = VideoPlayer.OnStateChangedListener.Empty
    /**
     * Reapplied to the player by updatePlayerQuality whenever a capping limit or the maximum
     * resolution changes, so a user choice survives new constraints.
     */
    internal var selectedQuality: Quality = Quality.Auto

    @Volatile
    protected var isPlayerHidden = false
    /**
     * Receives each corrected stream timestamp and is cancelled in stop(); while null, timestamps
     * are simply not forwarded.
     */
    internal var tvisSDK: TvisSDK? = null

    protected var needToShowProgressBar = true

    /**
     * Set only in start(); reading it earlier throws UninitializedPropertyAccessException, which
     * covers most getters and the metadata listener.
     */
    protected lateinit var playerDataSource: PlayerDataSource
    protected var valvoroStatisticTracker: ValvoroStatisticTracker? = null
    /**
     * Built in init; released by stop(), by the geo-block text path and by the default blackout,
     * after which showMainVideo must ask for a new instance.
     */
    internal var mVideoPlayer: VideoPlayer

    /**
     * Kept from the latest main-video error so trackMainContentError can attach it to the report.
     */
    private var lastStreamException: Exception? = null

    private val mVideoPanelPresenter: VideoPanelPresenter

    private var mHeartbeatTracker: HeartbeatTracker? = null

    /**
     * Replaced as a whole list by the IO polling loop and read from the metadata listener; the
     * list is never changed in place.
     */
    private var mAdInjections: List<AdInjection> = emptyList()
    /**
     * End timestamp of the latest injected mid-roll; -1 means none yet. A frame must be past it
     * before another injection is tried, so one window fires once.
     */
    private var lastAdInjectionTimestamp: Long = -1L

    /**
     * In playbackTimestamp units; canShowMidroll adds the configured timeout to it, and start()
     * sets it to now when no pre-roll is shown.
     */
    protected var lastAdSlotFinished = 0L
    protected var epgProvider: EpgProvider? = null

    /**
     * Wall-clock millis of the latest pause click; 0 means no pending pause roll, and it is reset
     * to 0 when a pause roll is tried.
     */
    private var lastPauseTimestamp = 0L
    private var lastFailureTimestamp = 0L
    /**
     * Incremented once per presenter updateTime callback, so it counts callbacks rather than
     * measured time.
     */
    private var timeUnpausedWatching = 0
    /**
     * Holds the wall-clock start set by presetStartWatchingTime; getSummaryWatchTime turns it into
     * elapsed seconds.
     */
    private var summaryWatchTime = 0L

    protected var mMainVideoPlaybackCompleted = false
    /**
     * Wall-clock time minus the corrected stream timestamp, updated only while MAIN content plays.
     * Example: at wall clock 1,000,500 and stream time 1,000,000 it becomes 500, and two seconds
     * later playbackTimestamp gives 1,002,500 - 500 = 1,002,000.
     */
    private var playbackDelta = 0L

    protected var isPlayerReleased = false

    /**
     * Both resolvers are created in start(); the metadata listener feeds frame timestamps to
     * adBracketResolver.
     */
    protected lateinit var adBracketResolver: AdBracketsResolver
    protected lateinit var adMustacheResolver: AdMustacheResolver

    /**
     * Non-null only when the restriction API config was valid at start(); cleared in stop().
     */
    private var restrictionsResolver: RestrictionsResolver? = null

    /**
     * Only a change from true to false stops the running ad; the stop is launched on Main so it
     * runs on the main thread even when the IO polling loop sets this flag.
     */
    protected var isLinearAdvertisementAllowed: Boolean = true
        set(isAllowed) {
            if (!isAllowed && isAllowed != field) {
                launch(Dispatchers.Main) {
                    stopAdIfNeed()
                }
            }
            field = isAllowed
        }
    /**
     * Any change starts or stops Tvis directly on the caller's thread, which is the IO dispatcher
     * when the schedule loop sets it. The new value is stored only after that call, so the
     * subclass method still reads the old value.
     */
    protected var isTvisAllowed: Boolean = true
        set(isAllowed) {
            if (isAllowed != field) {
                if (isAllowed) {
                    startTvisServiceIfNeed()
                } else {
                    stopTvisService()
                }
            }
            field = isAllowed
        }

    /**
     * preparePreRolls returns whether any usable pre-roll was prepared; start() uses that result
     * to decide between tryShowPreRollSlot and starting the mid-roll timeout.
     */
    protected abstract fun prepareMidRolls(midRollUrls: List<AdObject>)
    protected abstract fun preparePreRolls(preRollUrls: List<AdObject>): Boolean
    abstract override fun tryShowPauseRollSlot()
    /**
     * freeTimeForAdMs is the time left in the current injection window and startMidRollSlotTime is
     * that window's start, both computed by tryInjectAd.
     */
    abstract override fun tryShowMidRollSlot(freeTimeForAdMs: Long, startMidRollSlotTime: Long)
    protected abstract fun preparePauseRolls(pauseRollUrls: List<AdObject>)

    abstract fun clearCurrentAd()
    abstract fun releaseAdManagers()
    abstract fun startTvisServiceIfNeed()
    abstract fun stopTvisService()
    abstract fun stopAdIfNeed()

    /**
     * True when no replacement video exists or it failed; passed to the blackout callbacks, and
     * startMainVideo re-enables the surface only when it is true.
     */
    private var isNeedDefaultBlackout = false

    /**
     * Declared above the init block, so it is initialized before init runs; coroutineContext reads
     * it through a getter on every access.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * Returns whatever selectQuality reports, so callers learn whether the stored quality could be
     * applied under the current limits.
     */
    private fun updatePlayerQuality(): Boolean {
        return mVideoPlayer.selectQuality(selectedQuality)
    }

    /**
     * The first matching branch wins, so order matters: a PAUSED advert lands in the ad state, not
     * paused, and PREPARING before the first play or ad is tracked gives init-before-stream rather
     * than initial buffering. GEO_BLOCKED content in a state other than preparing or paused is
     * counted as main content.
     */
    private fun updateTrackerState(state: State, contentType: ContentType) {
        when {
            isFirstStart && (state == State.PREPARED || state == State.PREPARING) -> {
                setTrackerToInitBeforeStreamStart()
            }
            state == State.PREPARED || state == State.PREPARING -> setTrackerToInitialBuffering()
            contentType == ContentType.ADVERT -> setTrackerToAdState()
            state == State.PAUSED -> setTrackerToPausedState()
            contentType == ContentType.RESTRICTION -> setTrackerToBlackoutState()
            contentType == ContentType.GEO_BLOCKED -> setTrackerToMainContentState()
            state == State.STARTED -> setTrackerToMainContentState()
            else -> setTrackerClearState()
        }
    }

    // Reloads the ad injection schedule periodically while the player scope is active
    private fun setupAdScheduleUpdate(adScheduleRefreshPeriod: Long) {
        // Runs on IO until stop() cancels the scope's children; a missing repository falls back to
        // the empty schedule.
        launch(Dispatchers.IO) {
            while (isActive) {
                val injectionsSchedule = playerDataSource.advertInjectionsRepository?.schedule()
                    ?: AdInjectSchedule.emptyAdInjectSchedule()
                // A schedule without injections gives an empty list, which tryInjectAd treats as
                // nothing to do.
                mAdInjections = injectionsSchedule.adInjections ?: ArrayList()
                // These assignments go through the custom setters, so a change can stop the
                // current ad or start or stop Tvis.
                isLinearAdvertisementAllowed = injectionsSchedule.linearAdvertisementAllowed
                isTvisAllowed = injectionsSchedule.tvisAllowed
                delay(adScheduleRefreshPeriod)
            }
        }
    }

    /**
     * Starts polling only when the data source reports a valid restriction config, passing this
     * player as the listener together with the refresh period, repository and geo info.
     */
    private fun setupRestrictionObserve(playerDataSource: PlayerDataSource) {
        if (playerDataSource.isValidRestrictionApiConfigData()) {
            Loggi.w(
                "RESTRICTIONS_IS_CONFIGURED ",
                "Try to start to observe restrictions"
            )
            restrictionsResolver = RestrictionsResolver(
                this,
                playerDataSource.restrictionsApiInfo.restrictionsRefreshPeriod,
                playerDataSource.restrictionsRepository,
                playerDataSource.geoInfo
            ).also {
                it.startObserveRestrictions()
            }
        } else {
            Loggi.w(
                "RESTRICTIONS_IS_NOT_CONFIGURED ",
                "Restrictions api config is not valid"
            )
        }
    }

    private fun setupMetadataListener(isUsingAdInjections: Boolean) {
        // Every metadata frame is routed from here to the trackers, the ad resolver, Tvis, the
        // restriction resolver and mid-roll injection.
        mVideoPlayer.setOnMetadataChangeListener(object : VideoPlayer.OnMetadataChangeListener {
            override fun onMetadataChanged(currentTimestamp: Long) {
                // Negative timestamps are dropped before any tracker or resolver sees them.
                if (currentTimestamp < 0) {
                    return
                }

                val orbitTimestamp = orbitCorrection(currentTimestamp)

                putTimestampIntoTracker(orbitTimestamp)
                // Integer division by 1000, so a bitrate of 2,500,999 is reported as 2500.
                putBitrateIntoTracker(mVideoPlayer.getBitrate() / 1000)
                playerDataSource.drmInfo?.drmScheme?.let {
                    putDrmSystemIntoTracker(it)
                }

                // Only MAIN frames update playbackDelta, so ad or replacement-video timestamps
                // never shift playbackTimestamp.
                if (getContentType() == ContentType.MAIN) {
                    playbackDelta = System.currentTimeMillis() - orbitTimestamp
                }
                // The bracket resolver gets the raw timestamp; every other consumer gets the
                // corrected one.
                adBracketResolver.setFrameTimestamp(currentTimestamp)
                tvisSDK?.setStreamTimestamp(orbitTimestamp)
                putTimestampIntoRestrictionObserver(orbitTimestamp)
                checkTimestampAndStartMidRollIfNeed(timestampMs = orbitTimestamp, isUsingAdInjections = isUsingAdInjections)
            }
        })
    }

    private fun checkTimestampAndStartMidRollIfNeed(timestampMs: Long, isUsingAdInjections: Boolean) {
        // Skips zero timestamps, frames inside the mid-roll timeout and sources that do not use ad
        // injections.
        if (timestampMs == 0L || !canShowMidroll() || !isUsingAdInjections) {
            return
        }

        tryInjectAd(timestampMs, mAdInjections)
    }

    private fun tryInjectAd(timestampMs: Long, injections: List<AdInjection>) {
        if (injections.isEmpty()) return
        // An injection is tried only when the frame is past the previous injection's end, no
        // advert is playing and the EPG allows ads.
        val isAdBlocked = !(lastAdInjectionTimestamp < timestampMs
            && getContentType() != ContentType.ADVERT
            && isAdsAllowedFromEpg())

        if (isAdBlocked) {
            return
        }

        // Takes the first injection whose window contains the frame. Example: start 10,000,
        // duration 30,000 and frame 18,000 give 8,000 ms inside the window and 22,000 ms free for
        // the ad slot.
        val midrollAdInjection = injections.firstOrNull { it.hasTime(timestampMs) }
        midrollAdInjection?.let { injection ->
            val timeInsideMidroll = timestampMs - injection.startTimestampMs
            val freeTimeMs = injection.durationMs - timeInsideMidroll
            tryShowMidRollSlot(freeTimeMs, injection.startTimestampMs)
            // Moving the marker to the window's end blocks later frames of the same window from
            // injecting again.
            lastAdInjectionTimestamp = injection.endTimestampMs
        }
    }

    private fun putTimestampIntoTracker(currentTimestamp: Long) {
        valvoroStatisticTracker?.setActualTimestamp(currentTimestamp)
    }

    private fun putBitrateIntoTracker(bitrate: Int) {
        valvoroStatisticTracker?.setBitrate(bitrate)
    }

    private fun trackMainContentPauseStart() {
        valvoroStatisticTracker?.mainContentPauseStart()
    }

    private fun trackMainContentPauseEnd() {
        valvoroStatisticTracker?.mainContentPauseEnd()
    }

    private fun presetStartWatchingTime() {
        summaryWatchTime = System.currentTimeMillis()
    }

    private fun trackBlackoutStart() {
        valvoroStatisticTracker?.blackoutStart()
    }

    private fun trackInitPlayerComplete() {
        valvoroStatisticTracker?.playerInitComplete()
    }

    /**
     * One-shot: the flag is cleared before the callbacks run, so later calls do nothing and
     * updateTrackerState stops using the init-before-stream branch.
     */
    protected fun trackFirstPlayOrAdIfNeed() {
        if (isFirstStart) {
            isFirstStart = false
            completionCallbacksListener.onFirstPlayOrAdTracked()
            valvoroStatisticTracker?.firstPlayOrAd()
        }
    }

    protected fun trackAdSlotComplete(adTrackingData: AdTrackingData) {
        valvoroStatisticTracker?.adSlotEnd(adTrackingData)
    }

    protected fun trackCreativeRequest(adTrackingData: AdTrackingData) {
        valvoroStatisticTracker?.creativeRequest(adTrackingData)
    }

    internal fun trackCreativeError(adTrackingData: AdTrackingData, error: Throwable) {
        valvoroStatisticTracker?.creativeError(adTrackingData, error)
    }

    internal fun trackAdvertClick(adTrackingData: AdTrackingData) {
        valvoroStatisticTracker?.advertClick(adTrackingData)
    }

    internal fun trackCreativeStart(adTrackingData: AdTrackingData) {
        valvoroStatisticTracker?.creativeStart(adTrackingData)
    }

    internal fun trackCreativeEnd(adTrackingData: AdTrackingData) {
        valvoroStatisticTracker?.creativeEnd(adTrackingData)
    }

    internal fun trackCreativeSkip(adTrackingData: AdTrackingData) {
        valvoroStatisticTracker?.creativeSkip(adTrackingData)
    }

    /**
     * Starts both heartbeat kinds; the single-kind helpers below let pause and resume paths
     * control Tns separately.
     */
    protected fun startHeartbeats() {
        mHeartbeatTracker?.startHeartbeatTns()
        mHeartbeatTracker?.startHeartbeat()
    }

    private fun stopHeartbeats() {
        mHeartbeatTracker?.stopHeartbeatTns()
        mHeartbeatTracker?.stopHeartbeat()
    }

    protected fun startHeartbeatTns() {
        mHeartbeatTracker?.startHeartbeatTns()
    }

    protected fun stopHeartbeatTns() {
        mHeartbeatTracker?.stopHeartbeatTns()
    }

    protected fun stopHeartbeat() {
        mHeartbeatTracker?.stopHeartbeat()
    }

    private fun startHeartbeat() {
        mHeartbeatTracker?.startHeartbeat()
    }

    protected fun setStartMidRollSlotTime(startMidRollSlotTime: Long) {
        valvoroStatisticTracker?.setStartMidRollSlotTime(startMidRollSlotTime)
    }

    protected fun clearMidRollSlotTime() {
        valvoroStatisticTracker?.clearMidRollSlotTime()
    }

    private fun startRestrictionObserve() {
        restrictionsResolver?.startObserveRestrictions()
    }

    private fun stopRestrictionObserve() {
        restrictionsResolver?.stopObserveRestrictions()
    }

    private fun putTimestampIntoRestrictionObserver(timestamp: Long) {
        restrictionsResolver?.setStreamTimeStamp(timestamp)
    }

    // Shifts a stream timestamp by the source's timestamp delta
    private fun orbitCorrection(timeStamp: Long): Long {
        // Example: a stream timestamp of 1000 with a timestampDelta of 250 becomes 1250.
        return timeStamp + playerDataSource.sourceInfo.timestampDelta
    }

    /**
     * These helpers forward to the tracker's timer state changer and do nothing when no tracker is
     * set or it has no state changer.
     */
    private fun setTrackerToPausedState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onPaused()
    }

    private fun setTrackerToAdState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onAdStarted()
    }

    private fun setTrackerToInitBeforeStreamStart() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onPlayerInitBeforeStreamStart()
    }

    private fun setTrackerToInitialBuffering() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onInitialBuffering()
    }

    private fun setTrackerToBlackoutState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onBlackoutStarted()
    }

    private fun setTrackerToMainContentState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onMainContentStarted()
    }

    private fun setTrackerClearState() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onClear()
    }

    private fun setTrackerToBufferingState(isBuffering:Boolean) {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onBuffering(isBuffering)
    }

    private fun setTrackerOnResume() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onResume()
    }

    private fun setTrackerOnBackground() {
        valvoroStatisticTracker?.getTrackerTimerStateChanger()?.onGoToBackground()
    }

    /**
     * Hides the video surface, when it exists, and the panel, then tells the host whether to show
     * loading instead.
     */
    fun disableStreamPlayer(showLoading: Boolean) {
        videoContainer.videoSurfaceView?.visibility = View.INVISIBLE
        mVideoPanelPresenter.hide()
        completionCallbacksListener.onStreamPlayerDisabled(showLoading)
    }

    /**
     * Reverses disableStreamPlayer; startMainVideo calls it only after a default blackout.
     */
    internal fun enableStreamPlayer() {
        videoContainer.videoSurfaceView?.visibility = View.VISIBLE
        mVideoPanelPresenter.show()
        completionCallbacksListener.onStreamPlayerEnabled()
    }

    protected fun isAdsAllowedFromEpg(): Boolean {
        // Without a provider or current program the empty program is used, and its
        // isAdvertsAllowed result decides.
        val currentProgram = epgProvider?.currentProgram ?: Program.emptyProgram()
        Loggi.w("CURRENT_PROGRAM", "$currentProgram")

        if (!currentProgram.isAdvertsAllowed()) {
            Loggi.w("EPG_ADVERTISMENT is disabled, skip ads")
        }
        return currentProgram.isAdvertsAllowed()
    }

    /**
     * Reports content end only while STARTED or while restriction or geo-block content is shown;
     * pause paths pass false so the heartbeat keeps running.
     */
    protected fun ifNeedTrackMainContentEnd(needToStopHeartbeats: Boolean = true) {
        if (getState() == State.STARTED
            || getContentType() == ContentType.RESTRICTION
            || getContentType() == ContentType.GEO_BLOCKED
        ) {
            if (needToStopHeartbeats) {
                stopHeartbeat()
            }
            valvoroStatisticTracker?.mainContentEnd()
        }
    }

    protected fun canShowMidroll(): Boolean {
        // Example: last slot finished at 100,000 with a 60,000 timeout blocks mid-rolls until
        // playbackTimestamp passes 160,000.
        return lastAdSlotFinished + playerDataSource.adMidrollTimeout < playbackTimestamp
    }

    private fun isGeoBlocked(playerDataSource: PlayerDataSource): Boolean {
        val country = playerDataSource.geoInfo.country
        val allowedCountries = playerDataSource.geoBlockApiInfo.allowedCountries

        val forbiddenCountries = playerDataSource.geoBlockApiInfo.forbiddenCountries

        // && binds tighter than ||. Example: allowed A and B with country C is blocked; empty
        // allowed list and forbidden C is blocked; both lists empty is not blocked.
        return allowedCountries.isNotEmpty() && !allowedCountries.contains(country) || forbiddenCountries.contains(country)
    }

    private fun isNeedTryShowPauseRoll(lastPauseTimestamp: Long): Boolean {
        // A pause-roll delay of 0 turns pause rolls off entirely.
        return if (playerDataSource.pauseRollDelay == 0) {
            false
        } else {
            // With no configured pause-roll URLs, EPG ad entries at the "pauseroll" position must
            // exist, or nothing is tried.
            if (playerDataSource.pauseRollUrls.isEmpty()) {
                val pauseRollCount = epgProvider?.currentAd?.count { it?.position == "pauseroll" } ?: 0
                if (pauseRollCount <= 0) {
                    return false
                }
            }

            // Needs a recorded pause and more than the delay elapsed since it. Example: delay 5000
            // and a play click 6000 ms after pausing gives true.
            lastPauseTimestamp > 0 && (System.currentTimeMillis() - lastPauseTimestamp) > playerDataSource.pauseRollDelay
        }
    }

    /**
     * Estimated current stream time: until the first MAIN frame sets playbackDelta it equals
     * wall-clock time.
     */
    internal val playbackTimestamp: Long get() = System.currentTimeMillis() - playbackDelta

    internal val totalBufferedDuration: Long get() = mVideoPlayer.getTotalBufferedDuration()

    companion object {
        // Window in millis for the onError handler: lastFailureTimestamp is refreshed only when
        // more than this has passed since it was set.
        const val COUNT_GAP = 10000L
        const val ERROR_MESSAGE_AD_NULL_OR_EMPTY_URL = "Vast url is null or empty"
        private val TAG = ValvoroTVPlayer::class.java.simpleName
    }

    /**
     * This state listener does not reapply quality on PREPARED; the one installed by
     * setOnStateChangedListener replaces it and does.
     */
    init {
        selectedQuality = Quality.Auto
        mVideoPlayer = VideoPlayer(context, mUserAgent)
        mVideoPlayer.setOnStateChangedListener(object : OnStateChangedListener {
            override fun onStateChanged(currentState: State, currentContentType: ContentType) {
                onChromeCastStateChangedListener.onStateChanged(currentState)
                externalPlayerStateListener.onStateChanged(currentState, currentContentType)
                updateTrackerState(currentState, currentContentType)
            }
        })

        // Buffering drives the tracker, the panel's loading view and the buffering listener; only
        // the start of buffering reaches the teleport listener.
        mVideoPlayer.setOnBufferingChangedListener(object : VideoPlayer.OnBufferingChangedListener {
            override fun onBufferingChanged(isBusy: Boolean) {
                setTrackerToBufferingState(isBusy)
                if (isBusy) {
                    mVideoPanel.showLoading()
                    bufferingPlayerListener.bufferingStart()
                    teleportBufferingListener.bufferingStarted()
                } else {
                    mVideoPanel.hideLoading()
                    bufferingPlayerListener.bufferingEnd()
                }
            }
        })

        mVideoPlayer.setInternalOnSubtitlesChangedListener(object : VideoPlayer.OnSubtitlesChangeListener {
            override fun onSubtitlesChange(isSubtitlesEnabled: Boolean) {
                putSubtitlesFlagIntoTracker(isSubtitlesEnabled)
            }

        })

        // The presenter takes the player, so it must be built after mVideoPlayer.
        mVideoPanelPresenter = VideoPanelPresenter(mVideoPanel, mVideoPlayer)
        mAdInjections = ArrayList()
        lastAdInjectionTimestamp = -1L
    }

    override fun disableSubtitles(): Boolean {
        return mVideoPlayer.disableSubtitles()
    }

    override fun enableSubtitles(subtitle: Subtitle?): Boolean {
        return mVideoPlayer.enableSubtitles(subtitle)
    }

    override fun getBitrate(): Int {
        return mVideoPlayer.getBitrate()
    }

    override fun getContentType(): ContentType {
        return mVideoPlayer.getContentType()
    }

    /**
     * Returns the selected video track's bitrate, or -1 when no video properties are selected.
     */
    override fun getCurrentBandwidth(): Long {
        val currentProperties = mVideoPlayer.getSelectedVideoProperties()
        return if (currentProperties != null) currentProperties.getBitrate().toLong() else -1
    }

    override fun getCurrentPlaybackPosition(): Long {
        return mVideoPlayer.getCurrentPosition()
    }

    /**
     * Falls back to the device clock when the UTC helper returns null.
     */
    override fun getCurrentTime(): Date {
        return TimeUtils.getUTCdatetimeAsDate() ?: Date()
    }

    override fun getCurrentWindowIndex(): Int {
        return mVideoPlayer.getCurrentWindowIndex()
    }

    override fun getDuration(): Long {
        return mVideoPlayer.getDuration()
    }

    override fun getFullScreenState(): Boolean {
        // the player is always in full screen
        return true
    }

    override fun getPlayerState(): State {
        return getState()
    }

    override fun getPlayingVideoFormat(): String {
        return playerDataSource.sourceInfo.videoType.name.lowercase()
    }

    override fun getQuality(): Quality {
        return selectedQuality
    }

    /**
     * Seeking is never reported as allowed.
     */
    override fun getSeekState(): Boolean {
        return false
    }

    override fun getState(): State {
        return mVideoPlayer.getCurrentState()
    }

    override fun getSteamUrl(): String {
        return playerDataSource.sourceInfo.videoUrl.complete
    }

    /**
     * Whole seconds since start() set summaryWatchTime; the division truncates, so 1999 ms gives
     * 1.
     */
    override fun getSummaryWatchTime(): Int {
        return ((System.currentTimeMillis() - summaryWatchTime) / 1000).toInt()
    }

    override fun getTimeFromStartWatching(): Int {
        return timeUnpausedWatching
    }

    override fun getTitle(): String {
        return playerDataSource.title
    }

    override fun getVideoId(): Int {
        return playerDataSource.videoId
    }

    override fun getVolumeState(): VolumeState {
        // Only a volume of exactly 0f counts as muted.
        return if (mVideoPlayer.getVolume() == 0f) VolumeState.MUTED else VolumeState.ENABLED
    }

    /**
     * Content end is tracked before pause() on purpose: once paused, the state is no longer
     * STARTED and the main-content end would not be reported for MAIN content.
     */
    override fun hidePlayer(playingInBackground: Boolean) {
        if (!playingInBackground) {
            stopHeartbeats()
            ifNeedTrackMainContentEnd()
            stopRestrictionObserve()
            setTrackerOnBackground()
            pause()
        } else {
            // stop ads while playing in background
            stopAdIfNeed()
        }
    }

    /**
     * Only STARTED, PREPARING and PREPARED can pause; any other state leaves the player and
     * callbacks untouched.
     */
    override fun pause() {
        val playerState = mVideoPlayer.getCurrentState()
        if (playerState == State.STARTED || playerState == State.PREPARING || playerState == State.PREPARED) {
            mVideoPlayer.setState(State.PAUSED, getContentType())
            completionCallbacksListener.onPauseClick()
        }
    }

    /**
     * Unpaused main content only restarts the heartbeat; an advert or a paused player is set to
     * STARTED and reported as a play click. Tns starts in both cases.
     */
    override fun resume() {
        if (getContentType() != ContentType.ADVERT && getState() != State.PAUSED) {
            startHeartbeat()
        } else {
            mVideoPlayer.setState(State.STARTED, getContentType())
            completionCallbacksListener.onPlayClick()
        }
        startHeartbeatTns()
    }

    /**
     * Mirrors hidePlayer: when playing in background the trackers were never stopped, so nothing
     * is restarted.
     */
    override fun resumeFromBackground(playingInBackground: Boolean) {
        if (playingInBackground) {
            return
        }

        // Only main, restriction and geo-block content is restarted; a play click and Tns
        // heartbeat are reported for MAIN alone.
        if (getContentType() == ContentType.MAIN || getContentType() == ContentType.RESTRICTION || getContentType() == ContentType.GEO_BLOCKED) {
            startHeartbeats()
            mVideoPlayer.setState(State.STARTED, getContentType())
            if (getContentType() == ContentType.MAIN) {
                completionCallbacksListener.onPlayClick()
                startHeartbeatTns()
            }
            trackMainContentPauseEnd()
        }
        // Restriction observing and the tracker's resume run for every content type, undoing
        // hidePlayer.
        startRestrictionObserve()
        setTrackerOnResume()
    }

    override fun seekTo(seek: Long) {
        mVideoPlayer.seekTo(seek)
    }

    override fun setAdEventsListener(adEventsListener: AdEventsListener) {
        this.adEventsListener = adEventsListener
    }

    /**
     * Each capping or resolution setter changes the player's limits first and then reapplies the
     * selected quality under them.
     */
    internal fun setAestheteCappingBitrate(aestheteCappingBitrate: Int?) {
        mVideoPlayer.setAestheteCappingBitrate(aestheteCappingBitrate)
        updatePlayerQuality()
    }

    internal fun setAutoCappingIsEnabled(autoCappingIsEnabled: Boolean) {
        mVideoPlayer.setAutoCappingIsEnabled(autoCappingIsEnabled)
        updatePlayerQuality()
    }

    override fun setBufferingPlayerListener(bufferingPlayerListener: BufferingPlayerListener) {
        this.bufferingPlayerListener = bufferingPlayerListener
    }

    override fun setCallbacksListener(callbacksListener: PlayerCallbacks) {
        mVideoPlayer.setCallbacksListener(callbacksListener)
    }

    override fun setDisplay(videoView: StyledPlayerView) {
        mVideoPlayer.setDisplay(videoView)
    }

    internal fun setForceCappingBitrate(forceCappingBitrate: Int?) {
        mVideoPlayer.setForceCappingBitrate(forceCappingBitrate)
        updatePlayerQuality()
    }

    override fun setHiddenState(isHidden: Boolean) {
        isPlayerHidden = isHidden
    }

    /**
     * PIP hides and disables the panel; leaving it picks the panel view matching the current
     * state.
     */
    override fun setIsInPictureOnPicture(isInPIPMode: Boolean) {
        isInPictureInPicture = isInPIPMode
        if (isInPIPMode) {
            mVideoPanel.hide()
            mVideoPanel.disable()
        } else {
            mVideoPanel.enable()
            val state = getState()
            if (state == State.PAUSED) {
                mVideoPanel.showPauseState()
            } else if (state == State.STARTED) {
                mVideoPanel.show()
            } else {
                mVideoPanel.showEmptyState()
            }
        }
    }

    internal fun setMaxResolution(height: Int, width: Int) {
        mVideoPlayer.setMaxResolution(height, width)
        updatePlayerQuality()
    }

    override fun setOnBufferingChangedListener(listener: OnBufferingChangedListener) {
        mVideoPlayer.setOnBufferingChangedListener(listener)
    }

    override fun setOnCaptionsChangeListener(subtitlesChangeListener: VideoPlayer.OnSubtitlesChangeListener) {
        mVideoPlayer.setOnCaptionsChangeListener(subtitlesChangeListener)
    }

    fun setOnChromeCastStateAvailableListener(onChromeCastStateChangedListener: OnChromeCastStateChangedListener) {
        this.onChromeCastStateChangedListener = onChromeCastStateChangedListener
    }

    override fun setOnDurationChangeListener(listener: VideoPlayer.OnDurationChangeListener) {
        mVideoPlayer.setOnDurationChangeListener(listener)
    }

    override fun setOnErrorListener(listener: VideoPlayer.OnErrorListener) {
        mVideoPlayer.setOnErrorListener(listener)
    }

    override fun setOnFetchAvailableQualitiesListener(listener: VideoPlayer.OnFetchAvailableQualitiesListener?) {
        mVideoPlayer.setOnFetchAvailableQualitiesListener(listener)
    }

    override fun setOnFullScreenChangeListener(onFullScreenChangeListener: OnFullScreenChangeListener) {
        this.onFullScreenChangeListener = onFullScreenChangeListener
    }

    override fun setOnMetadataChangeListener(listener: VideoPlayer.OnMetadataChangeListener) {
        mVideoPlayer.setOnMetadataChangeListener(listener)
    }

    override fun setOnQualityChangeListener(listener: VideoPlayer.OnQualityChangeListener?) {
        onQualityChangeListener = listener
            ?: VideoPlayer.OnQualityChangeListener.Empty
    }

    override fun setOnSeekAllowedChangeListener(onSeekAllowedChangeListener: ValvoroTvPlayerApi.OnSeekAllowedChangeListener) {
        this.onSeekAllowedChangeListener = onSeekAllowedChangeListener
    }

    override fun setOnStateChangedListener(listener: VideoPlayer.OnStateChangedListener) {
        // Replaces the internal listener from init with one that also reapplies quality on
        // PREPARED, while still feeding ChromeCast, this listener and the tracker.
        externalPlayerStateListener = listener
        mVideoPlayer.setOnStateChangedListener(object : OnStateChangedListener {
            override fun onStateChanged(currentState: State, contentType: ContentType) {
                if (currentState == State.PREPARED) {
                    updatePlayerQuality()
                }
                onChromeCastStateChangedListener.onStateChanged(currentState)
                externalPlayerStateListener.onStateChanged(currentState, contentType)
                updateTrackerState(currentState, contentType)
            }
        })
    }

    override fun setOnSubtitlesAvailableListener(listener: VideoPlayer.OnSubtitlesAvailableListener?) {
        mVideoPlayer.setOnSubtitlesAvailableListener(listener)
    }

    override fun setOnVisibilityChangeListener(onVisibilityChangeListener: OnVisibilityChangeListener) {
        this.onVisibilityChangeListener = onVisibilityChangeListener
    }

    override fun setOnVolumeChangedListener(listener: VideoPlayer.OnVolumeChangedListener) {
        mVideoPlayer.setOnVolumeChangedListener(listener)
    }

    /**
     * The listener hears the new quality before it is applied and even when applying fails; the
     * return value reports whether it was applied.
     */
    override fun setQuality(quality: Quality): Boolean {
        selectedQuality = quality
        onQualityChangeListener.onQualityChange(quality)
        return updatePlayerQuality()
    }

    override fun setToolbarListener(listener: ValvoroPlayerToolbarListener) {
        mVideoPanel.setToolbarControl(listener)
    }

    override fun setVolumeEnabled(enabled: Boolean) {
        if (enabled) {
            mVideoPlayer.restoreVolume()
        } else {
            mVideoPlayer.muteVolume()
        }
    }

    /**
     * Returns early when the container has no context. needCreateNewInstance is true after a
     * blackout released the player; prepare errors are logged and swallowed.
     */
    override fun showMainVideo(playbackState: Boolean, needCreateNewInstance: Boolean) {
        val context = videoContainer.context ?: return
        Loggi.d(TAG, "show main video")
        completionCallbacksListener.onStartMainVideo()
        mVideoPanelPresenter.start(playerDataSource.videoPlaybackPosition, playbackState,
            object : VideoPanelPresenter.Callbacks {
                override fun onInitBufferingStart() {
                    bufferingPlayerListener.initBufferingStart()
                }

                override fun onInitBufferingEnd() {
                    bufferingPlayerListener.initBufferingEnd()
                }

                // A hidden player outside PIP and background playback is paused at once instead of
                // starting heartbeats; first play is tracked either way.
                override fun onStart() {
                    if (isPlayerHidden && !isInPictureInPicture && !playerDataSource.isPlayingInBackground) {
                        mVideoPlayer.setState(State.PAUSED, getContentType())
                    } else {
                        startHeartbeats()
                    }
                    trackFirstPlayOrAdIfNeed()
                }

                override fun onPauseAfterStart() {
                    trackFirstPlayOrAdIfNeed()
                }

                // Marks the main video completed after reporting content end and notifying the
                // host.
                override fun onStop() {
                    ifNeedTrackMainContentEnd()
                    completionCallbacksListener.onMainVideoPlaybackCompleted()
                    mMainVideoPlaybackCompleted = true
                }

                // Records the pause time that isNeedTryShowPauseRoll later measures; content end
                // is tracked without stopping the heartbeat.
                override fun onPauseClick() {
                    completionCallbacksListener.onPauseClick()
                    mHeartbeatTracker?.sendSingleHeartbeatTns()
                    trackMainContentPauseStart()
                    ifNeedTrackMainContentEnd(false)
                    lastPauseTimestamp = System.currentTimeMillis()
                }

                override fun onPlayClick() {
                    completionCallbacksListener.onPlayClick()
                    mHeartbeatTracker?.sendSingleHeartbeatTns()
                    trackMainContentPauseEnd()
                    // Either shows a pause roll, clearing the pause time, or restarts main
                    // playback with autoplay on the same player instance.
                    if (isNeedTryShowPauseRoll(lastPauseTimestamp) && isAdsAllowedFromEpg()) {
                        lastPauseTimestamp = 0L
                        tryShowPauseRollSlot()
                    } else {
                        showMainVideo(true, false)
                    }
                }

                override fun onStopClick() {
                    ifNeedTrackMainContentEnd()
                    completionCallbacksListener.onStopClick()
                }

                override fun onQualityClick() {
                    completionCallbacksListener.onQualityClick()
                }

                override fun onSubtitlesClick() {
                    completionCallbacksListener.onSubtitlesClick()
                }

                // The failure is reported to the tracker before lastStreamException is updated;
                // content end is tracked only when the player is not STARTED.
                override fun onError(ex: Exception) {
                    streamFail(ex)
                    lastStreamException = ex
                    completionCallbacksListener.onMainVideoPlaybackError()
                    if (getState() != State.STARTED) {
                        ifNeedTrackMainContentEnd()
                    }
                    if (System.currentTimeMillis() - lastFailureTimestamp > COUNT_GAP) {
                        lastFailureTimestamp = System.currentTimeMillis()
                    }
                }

                override fun updateBufferingInfo(bufferingPercent: Int) {}
                // Counts callbacks, feeding getTimeFromStartWatching.
                override fun updateTime(currentTime: Int, duration: Int) {
                    timeUnpausedWatching++
                }

                override fun updateSkipTime(remainingTime: Int, duration: Int) {}

                override fun onMute(isMuted: Boolean) {
                    completionCallbacksListener.onMute(isMuted)
                }

                override fun updateMuteState(isMute: Boolean) {
                    Loggi.d(TAG, "mute in video=$isMute")
                }

                // Passes the timeline start along with the source's time-zone delta.
                override fun onTimeLineChanged(minTime: Long) {
                    completionCallbacksListener.onTimeLineChanged(
                        minTime,
                        playerDataSource.sourceInfo.timeZoneDelta
                    )
                }

                override fun showQualityControl() {
                    completionCallbacksListener.showQualityControl()
                }
            })
        try {
            mVideoPlayer.prepareVideo(
                context,
                needCreateNewInstance,
                playerDataSource.sourceInfo,
                playerDataSource.drmInfo,
                playerDataSource.loadControlsProperties,
                ContentType.MAIN
            )
        } catch (e: Exception) {
            Loggi.d(TAG, "start() error=" + e.message)
        }
    }

    /**
     * Order matters: tracker, resolvers and data source are set before anything reads them, and a
     * geo-blocked source returns before ad polling, restrictions, pre-rolls, the metadata listener
     * and Tvis are set up.
     */
    override fun start(
        playerDataSource: PlayerDataSource,
        isPlayerHidden: Boolean,
        valvoroStatisticTracker: ValvoroStatisticTracker?,
        epgProvider: EpgProvider?
    ) {
        this.isPlayerHidden = isPlayerHidden
        this.epgProvider = epgProvider
        needToShowProgressBar = playerDataSource.needToShowProgressBar
        this.playerDataSource = playerDataSource
        adMustacheResolver = AdMustacheResolver(epgProvider, playerDataSource.mustacheParams)
        adBracketResolver = AdBracketsResolver(playerDataSource.bracketParams)
        this.valvoroStatisticTracker = valvoroStatisticTracker
        mHeartbeatTracker = HeartbeatTracker(valvoroStatisticTracker)

        trackInitPlayerComplete()
        presetStartWatchingTime()

        if (isGeoBlocked(playerDataSource)) {
            showGeoBlock()
            return
        }

        if (playerDataSource.isUsingAdInjections) {
            mAdInjections = ArrayList()
            setupAdScheduleUpdate(playerDataSource.adScheduleRefreshPeriod)
        }

        setupRestrictionObserve(playerDataSource)

        var isAnyWorkingAd = false
        val allAds = epgProvider?.currentAd
        if (allAds != null) {
            // Only "ad_position" entries at the "preroll" position are used; with several such
            // entries, the last one's result decides isAnyWorkingAd.
            for (adPositionEntry in allAds.filterNotNull().filter { it.type == "ad_position" }) {
                val objectList = adPositionEntry.ads.mapNotNull { it?.toAdObject() }

                when (adPositionEntry.position) {
                    "preroll" -> isAnyWorkingAd = preparePreRolls(objectList)
                }
            }
        } else {
            // Without EPG ads, the data source's own pre-roll list is used.
            isAnyWorkingAd = preparePreRolls(playerDataSource.preRollUrls)
        }

        // The metadata listener is installed before playback starts so the first frames reach the
        // trackers and injection logic.
        setupMetadataListener(playerDataSource.isUsingAdInjections)
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo, false)
        if (isAnyWorkingAd && isAdsAllowedFromEpg() && playerDataSource.needToShowPreRollSlot) {
            tryShowPreRollSlot()
        } else {
            // With no pre-roll shown, the mid-roll timeout counts from now.
            lastAdSlotFinished = playbackTimestamp
        }
        putStreamFormatIntoTrackers(getPlayingVideoFormat())

        try {
            val uri = Uri.parse(playerDataSource.sourceInfo.videoUrl.raw)
            // A cdn query parameter holding a full URL supplies the domain through its host; a
            // malformed value throws and is only logged below. Otherwise the stream URL's own host
            // is used.
            if (uri.queryParameterNames.contains("cdn")) {
                val actualCdnDomain = URL(uri.getQueryParameter("cdn")).host
                putCdnDomainIntoTrackers(actualCdnDomain)
            } else {
                putCdnDomainIntoTrackers(uri.host ?: "")
            }
            putStreamPathIntoTrackers(uri.path ?: "")
        } catch (e: Exception) {
            Loggi.e( "CANNOT_PARSE_STREAM_URL", e)
        }
        // Tvis is started last, after the stream has been set up.
        startTvisServiceIfNeed()
    }

    private fun putStreamFormatIntoTrackers(playingVideoFormat: String) {
        valvoroStatisticTracker?.setStreamFormat(playingVideoFormat)
    }

    private fun putCdnDomainIntoTrackers(domain: String) {
        valvoroStatisticTracker?.setCdnDomain(domain)
    }

    private fun putStreamPathIntoTrackers(streamPath: String) {
        valvoroStatisticTracker?.setStreamPath(streamPath)
    }

    /**
     * Any reported DRM scheme also sets the tracker's DRM flag.
     */
    private fun putDrmSystemIntoTracker(drmSystem: String) {
        valvoroStatisticTracker?.setDrmSystem(drmSystem)
        valvoroStatisticTracker?.hasDrm(true)
    }

    private fun putSubtitlesFlagIntoTracker(isSubtitlesEnabled: Boolean) {
        valvoroStatisticTracker?.setSubtitlesEnabled(isSubtitlesEnabled)
    }

    /**
     * Teardown order: tracker state cleared, restriction and heartbeat trackers stopped, tracker
     * released and cleared, player set to STOPPED and released. Because the tracker is null by
     * then, the STOPPED event no longer reaches it, yet the external listener still hears it
     * before being reset.
     */
    override fun stop() {
        setTrackerClearState()

        restrictionsResolver?.stopObserveRestrictions()
        restrictionsResolver = null

        mHeartbeatTracker?.stopHeartbeats()
        mHeartbeatTracker = null

        valvoroStatisticTracker?.releaseTracker()
        valvoroStatisticTracker = null

        mVideoPlayer.setState(State.STOPPED, getContentType())
        mVideoPlayer.setDisplay(null)
        mVideoPlayer.release()

        mVideoPanelPresenter.stop()

        releaseAdManagers()

        isPlayerReleased = true
        bufferingPlayerListener = BufferingPlayerListener.Empty

        externalPlayerStateListener = OnStateChangedListener.Empty

        tvisSDK?.cancel()

        // Cancels the ad-schedule loop and any launched ad stops, but leaves the job usable.
        coroutineContext.cancelChildren()
    }

    /**
     * With a replacement URL the replacement plays as GEO_BLOCKED content and falls back to the
     * default blackout on error; without one, a centered white message replaces the video and the
     * player is released.
     */
    private fun showGeoBlock() {
        val context = videoContainer.context ?: return

        valvoroStatisticTracker?.setGeoblockFlag(true)

        val geoRestrictionsReplacementUrl = playerDataSource.geoBlockApiInfo.geoRestrictionsReplacementUrl
        if (geoRestrictionsReplacementUrl != null) {
            val sourceInfo = SourceInfo(
                VideoType.UNKNOWN,
                StreamUrl(geoRestrictionsReplacementUrl),
                0L,
                0L,
                Int.MAX_VALUE)
            mVideoPanelPresenter.start(
                PlaybackPosition.getEmptyPlaybackPosition(),
                true,
                object : VideoPanelPresenter.Callbacks {
                    override fun onError(ex: Exception) {
                        isNeedDefaultBlackout = true
                        startDefaultBlackout()
                    }

                    override fun onStart() {
                        startHeartbeat()
                        startHeartbeatTns()
                        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)
                        // A player hidden when the replacement starts is paused right away.
                        if (isPlayerHidden) {
                            mVideoPlayer.setState(State.PAUSED, getContentType())
                        }
                    }

                    override fun onPauseAfterStart() {
                        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)
                    }

                    override fun onStop() {}
                    override fun onInitBufferingStart() {}
                    override fun onInitBufferingEnd() {}
                    override fun onPauseClick() {
                        completionCallbacksListener.onPauseClick()
                        mHeartbeatTracker?.sendSingleHeartbeatTns()
                        trackMainContentPauseStart()
                        ifNeedTrackMainContentEnd(false)
                        lastPauseTimestamp = System.currentTimeMillis()
                    }

                    override fun onPlayClick() {
                        completionCallbacksListener.onPlayClick()
                        mHeartbeatTracker?.sendSingleHeartbeatTns()
                        trackMainContentPauseEnd()
                        startHeartbeat()
                    }

                    override fun onStopClick() {
                        ifNeedTrackMainContentEnd()
                        completionCallbacksListener.onStopClick()
                    }

                    override fun onQualityClick() {
                        completionCallbacksListener.onQualityClick()
                    }

                    override fun onSubtitlesClick() {
                        completionCallbacksListener.onSubtitlesClick()
                    }

                    override fun updateBufferingInfo(bufferingPercent: Int) {}
                    override fun updateTime(currentTime: Int, duration: Int) {}
                    override fun updateSkipTime(remainingTime: Int, duration: Int) {}
                    override fun onMute(isMuted: Boolean) {
                        completionCallbacksListener.onMute(isMuted)
                    }

                    override fun updateMuteState(isMute: Boolean) {}
                    override fun onTimeLineChanged(minTime: Long) {}
                    override fun showQualityControl() {
                        completionCallbacksListener.showQualityControl()
                    }
                })
            try {
                mVideoPlayer.prepareVideo(
                    context,
                    false,
                    sourceInfo,
                    playerDataSource.drmInfo,
                    playerDataSource.loadControlsProperties,
                    ContentType.GEO_BLOCKED
                )
            } catch (e: Exception) {
                Loggi.d(TAG, "start() error=" + e.message)
            }
        } else {
            // The surface is disabled and the player released, so this path has no playable stream
            // until a new instance is prepared.
            disableStreamPlayer(false)
            val geoBlockTextView = TextView(context)
            geoBlockTextView.gravity = Gravity.CENTER
            geoBlockTextView.text = context.getString(R.string.geo_block_message)
            geoBlockTextView.setTextColor(Color.WHITE)
            videoContainer.addView(geoBlockTextView)
            completionCallbacksListener.onStartMainVideo()
            mVideoPlayer.release()
        }
    }

    /**
     * Clears blackout and geo-block flags, re-enables the surface only if the default blackout
     * disabled it, and prepares a new player instance for the main stream.
     */
    override fun startMainVideo() {
        valvoroStatisticTracker?.setBlackoutFlag(false)
        valvoroStatisticTracker?.setGeoblockFlag(false)

        Loggi.d("Try to stop restriction")

        completionCallbacksListener.onBlackoutFinish(isNeedDefaultBlackout)
        if (isNeedDefaultBlackout) {
            enableStreamPlayer()
        }
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo, true)
    }

    override fun startRestriction() {
        // A repeated restriction signal is ignored while restriction content is already shown.
        if (getContentType() == ContentType.RESTRICTION) {
            return
        }
        Loggi.d("Try to start restriction")
        valvoroStatisticTracker?.setBlackoutFlag(true)
        trackBlackoutStart()
        showRestriction()
    }

    /**
     * An empty replacement URL goes straight to the default blackout; otherwise the replacement
     * plays as RESTRICTION content and falls back to the blackout on error.
     */
    private fun showRestriction() {
        Loggi.d(TAG, "show restriction")
        val context: Context = videoContainer.context ?: return
        isNeedDefaultBlackout =
            playerDataSource.restrictionsApiInfo.restrictionsReplacementUrl.isEmpty()
        if (!isNeedDefaultBlackout) {
            val sourceInfo = SourceInfo(
                VideoType.UNKNOWN,
                StreamUrl(playerDataSource.restrictionsApiInfo.restrictionsReplacementUrl),
                0L,
                0L,
                Int.MAX_VALUE
            )
            mVideoPanelPresenter.start(
                PlaybackPosition.getEmptyPlaybackPosition(),
                true,
                object : VideoPanelPresenter.Callbacks {
                    override fun onError(ex: Exception) {
                        isNeedDefaultBlackout = true
                        startDefaultBlackout()
                    }

                    override fun onStart() {
                        startHeartbeat()
                        startHeartbeatTns()
                        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)
                        if (isPlayerHidden) {
                            mVideoPlayer.setState(State.PAUSED, getContentType())
                        }
                    }

                    override fun onPauseAfterStart() {
                        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)
                    }

                    override fun onStop() {}
                    override fun onInitBufferingStart() {}
                    override fun onInitBufferingEnd() {}
                    override fun onPauseClick() {
                        completionCallbacksListener.onPauseClick()
                        mHeartbeatTracker?.sendSingleHeartbeatTns()
                        trackMainContentPauseStart()
                        ifNeedTrackMainContentEnd(false)
                        lastPauseTimestamp = System.currentTimeMillis()
                    }

                    override fun onPlayClick() {
                        completionCallbacksListener.onPlayClick()
                        mHeartbeatTracker?.sendSingleHeartbeatTns()
                        trackMainContentPauseEnd()
                        startHeartbeat()
                    }

                    override fun onStopClick() {
                        ifNeedTrackMainContentEnd()
                        completionCallbacksListener.onStopClick()
                    }

                    override fun onQualityClick() {
                        completionCallbacksListener.onQualityClick()
                    }

                    override fun onSubtitlesClick() {
                        completionCallbacksListener.onSubtitlesClick()
                    }

                    override fun updateBufferingInfo(bufferingPercent: Int) {}
                    override fun updateTime(currentTime: Int, duration: Int) {}
                    override fun updateSkipTime(remainingTime: Int, duration: Int) {}
                    override fun onMute(isMuted: Boolean) {
                        completionCallbacksListener.onMute(isMuted)
                    }

                    override fun updateMuteState(isMute: Boolean) {}
                    override fun onTimeLineChanged(minTime: Long) {}
                    override fun showQualityControl() {
                        completionCallbacksListener.showQualityControl()
                    }
                })
            try {
                mVideoPlayer.prepareVideo(
                    context,
                    false,
                    sourceInfo,
                    playerDataSource.drmInfo,
                    playerDataSource.loadControlsProperties,
                    ContentType.RESTRICTION
                )
            } catch (e: Exception) {
                Loggi.d(TAG, "start() error=" + e.message)
            }
        } else {
            startDefaultBlackout()
        }
    }

    /**
     * Hides the stream, reports the blackout start and releases the player, marking the content as
     * RESTRICTION so startRestriction ignores repeats.
     */
    private fun startDefaultBlackout() {
        Loggi.w("Restriction replacement url is null, empty, or broken. Hide player and show default message")
        disableStreamPlayer(false)
        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)
        // The player is released, so leaving the blackout needs a new instance. Until then it
        // counts as showing restriction content.
        mVideoPlayer.setState(mVideoPlayer.getCurrentState(), ContentType.RESTRICTION)
        mVideoPlayer.release()
    }

    private fun streamFail(exception: Exception) {
        valvoroStatisticTracker?.streamFail(exception)
    }

    /**
     * Attaches the latest stream exception from the main-video error callback to the report.
     */
    fun trackMainContentError(message: String?, individualErrorCode: String?, errorId: ErrorId?) {
        valvoroStatisticTracker?.mainContentError(message, lastStreamException, individualErrorCode, errorId)
    }

    /**
     * The payload is run only through the tracker, so it is not invoked at all when no tracker is
     * set.
     */
    internal suspend fun measureAdLoadingTime(payload: suspend () -> Unit) {
        valvoroStatisticTracker?.measureAdLoadingTime(payload)
    }

    /**
     * Called with each state change, before the external listener and the tracker.
     */
    interface OnChromeCastStateChangedListener {
        fun onStateChanged(state: State)
    }
}

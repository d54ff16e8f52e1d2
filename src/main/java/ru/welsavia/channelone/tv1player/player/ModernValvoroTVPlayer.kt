/*
 * Adds linear advertising and the TVIS interactive overlay on top of the base stream player. Each
 * ad slot type (pre-roll, mid-roll, pause-roll) has a FIFO queue of AdViewer objects. A prepare
 * method fills that queue from AdObject entries, and a tryShow method drains it in a Main-thread
 * coroutine, recording each viewer in currentAd before it plays. When the queue is empty, the
 * matching finish routine clears currentAd, tracks slot completion and switches the player back to
 * MAIN content. VAST processing callbacks call changeStatePlayerForStartAd when an ad really
 * starts, and overlay callbacks hand skip, close and click handling to blocks run on the IO
 * dispatcher.
 */
package ru.welsavia.channelone.tv1player.player

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.api.entries.MidrollSlotDurationBehaviour
import ru.welsavia.channelone.tv1player.api.mappers.toAdObject
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.p2p.TeleportBufferingListener
import ru.welsavia.channelone.tv1player.player.model.AdPlayerSettings
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.tracker.internal.AdTrackingData
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.TimeUtils
import ru.valvoro.ctc_android_adsdk.AdViewer
import ru.valvoro.ctc_android_adsdk.adSettings.AdData
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayTrackingListener
import ru.valvoro.tvis.TvisSDK
import ru.valvoro.tvis.interfaces.TvisEventsListener
import ru.valvoro.tvis.views.TvisContainerView

/**
 * Ad views live in adContainerViewGroup, which is visible only between changeStatePlayerForStartAd
 * and changeStatePlayerForStartStream. isTvPlayer turns TVIS off and is passed to the ad SDK as
 * isTvBlock. isSoftwareAdRender is forwarded unchanged into every ComplexSettings.
 */
internal class ModernValvoroTVPlayer(
    context: Context,
    videoPanel: VideoPanel,
    userAgent: String,
    internal val adContainerViewGroup: ViewGroup,
    private val tvisContainer: TvisContainerView,
    private val isTvPlayer: Boolean,
    videoContainer: StyledPlayerView,
    completionCallbacksListener: CompletionCallbacks,
    bufferingPlayerListener: BufferingPlayerListener,
    teleportBufferingListener: TeleportBufferingListener,
    adEventsListener: AdEventsListener,
    isInPictureInPicture: Boolean,
    isFirstStart: Boolean,
    internal val adPlayerSettings: AdPlayerSettings,
    private val isSoftwareAdRender: Boolean
) : ValvoroTVPlayer(
    context,
    videoPanel,
    userAgent,
    videoContainer,
    completionCallbacksListener,
    bufferingPlayerListener,
    teleportBufferingListener,
    adEventsListener,
    isFirstStart,
    isInPictureInPicture
) {
    /**
     * Pairs the viewer now shown with its slot type. stopAdIfNeed uses the type to pick the finish
     * routine, and the overlay listeners use the viewer when they build skip, close and click
     * blocks.
     */
    data class CurrentAd(
        val viewer: AdViewer,
        val type: AdType
    )

    /**
     * The show loops set this just before each viewer plays, and clearCurrentAd resets it on Main;
     * null means no ad is in progress, so stopAdIfNeed takes the undefined-slot path.
     */
    private var currentAd: CurrentAd? = null
    /**
     * Each prepare method clears its own queue before filling it, and the show loops poll it until
     * empty, so a queued viewer is played at most once; releaseAdManagers empties all three, which
     * ends a running loop after its current ad.
     */
    internal val preRollAdViewers: Queue<AdViewer> = LinkedList()
    internal val midRollAdViewers: Queue<AdViewer> = LinkedList()
    internal val pauseRollAdViewers: Queue<AdViewer> = LinkedList()
    /**
     * Read when initAdSettings builds ComplexSettings, so a producer set after a prepare call does
     * not reach viewers that were already built.
     */
    private var vastViewOverlayProducer: (() -> VastViewOverlay)? = null

    override fun getPlayerContentType(): VideoPlayer.ContentType =
        mVideoPlayer.contentType

    override var volume: Float
        get() = mVideoPlayer.volume
        set(value) {
            mVideoPlayer.volume = value
        }

    /**
     * The EPG URL wins; the data-source URL is used when there is no provider or its
     * currentTvisUrl is null.
     */
    private val tvisUrl: String
        get() = epgProvider?.currentTvisUrl ?: playerDataSource.tvisServerUrl

    fun setVastViewOverlayProducer(vastViewOverlayProducer: () -> VastViewOverlay) {
        this.vastViewOverlayProducer = vastViewOverlayProducer
    }

    /**
     * Wraps the caller's listener so the TVIS overlay geometry is updated before the new size is
     * passed on.
     */
    override fun onVideoResolutionChangedListener(listener: VideoPlayer.OnVideoResolutionChangedListener) {
        mVideoPlayer.onVideoResolutionChangedListener(object :
            VideoPlayer.OnVideoResolutionChangedListener {
            override fun onVideoResolutionChanged(width: Int, height: Int) {
                updateNonLinearRatioBlock()
                listener.onVideoResolutionChanged(width, height)
            }
        })
    }

    /**
     * Resolution is destructured as (width, height) and sent to the overlay container in fill
     * resize mode, so the overlay follows the video's pixel size.
     */
    fun updateNonLinearRatioBlock() {
        val (width, height) = mVideoPlayer.resolution
        tvisContainer.setVideoResolution(width, height, AspectRatioFrameLayout.RESIZE_MODE_FILL)
    }

    /**
     * The queues are emptied at once, but clearing currentAd is posted to Main and happens later.
     */
    override fun releaseAdManagers() {
        preRollAdViewers.clear()
        midRollAdViewers.clear()
        pauseRollAdViewers.clear()
        clearCurrentAd()
    }

    /**
     * Cancels the active viewer and drops it on the Main dispatcher, so it is serialised with the
     * show loops, which also run there.
     */
    override fun clearCurrentAd() {
        launch(Dispatchers.Main) {
            currentAd?.viewer?.cancel()
            currentAd = null
        }
    }

    /**
     * The overlay starts only for non-TV players with the TVIS module enabled, TVIS allowed and a
     * non-blank URL; any existing SDK is cancelled first, so repeated calls replace the overlay
     * instead of stacking a second one.
     */
    override fun startTvisServiceIfNeed() {
        val url = tvisUrl
        if (!isTvPlayer && playerDataSource.useTvisModule && isTvisAllowed && url.isNotBlank()) {
            tvisSDK?.cancel()
            tvisSDK = TvisSDK.Builder()
                .setContainer(tvisContainer)
                .setUrl(url)
                .setEventsListener(object : TvisEventsListener {
                    override fun interactiveEnd() {
                        valvoroStatisticTracker?.tvisEnd()
                    }

                    override fun interactiveRequest() {
                        valvoroStatisticTracker?.tvisRequest()
                    }

                    override fun interactiveStart() {
                        valvoroStatisticTracker?.tvisStart()
                    }

                    override fun interactiveError(error: Throwable) {
                        valvoroStatisticTracker?.tvisError(error)
                    }

                    override fun interactiveExpanded() {
                        valvoroStatisticTracker?.tvisExpanded()
                    }
                })
                .setOnUrlClickListener(adPlayerSettings.onURLClick)
                .setDisplayAtMaxGapSec(playerDataSource.tvisDisplayAtMaxGapSec)
                .setUserAgent(mUserAgent)
                .build()
            // The start time passed is wall-clock milliseconds.
            tvisSDK?.start(System.currentTimeMillis())
        }
    }

    /**
     * Nulling the field makes nonLinearIsPlayingNow report false and lets a later start build a
     * new SDK.
     */
    override fun stopTvisService() {
        tvisSDK?.cancel()
        tvisSDK = null
    }

    /**
     * Hides the ad layer and moves MAIN content through PREPARING to either STARTED (with
     * heartbeats and first-play tracking) or PAUSED, then re-enables the stream player; does
     * nothing once the player is released.
     */
    private fun changeStatePlayerForStartStream(autoPlaybackMainVideo: Boolean) {
        if (isPlayerReleased) return

        adContainerViewGroup.visibility = View.GONE

        mVideoPlayer.setState(VideoPlayer.State.PREPARING, VideoPlayer.ContentType.MAIN)

        if (autoPlaybackMainVideo) {
            mVideoPlayer.setState(VideoPlayer.State.STARTED, VideoPlayer.ContentType.MAIN)
            startHeartbeats()
            trackFirstPlayOrAdIfNeed()
        } else {
            mVideoPlayer.setState(VideoPlayer.State.PAUSED, VideoPlayer.ContentType.MAIN)
        }

        enableStreamPlayer()
    }

    /**
     * Called from the VAST startPlayingAd callbacks; after release it drops all queued ads and the
     * current one instead of showing the ad layer.
     */
    internal fun changeStatePlayerForStartAd() {
        if (isPlayerReleased) {
            releaseAdManagers()
            return
        }

        adContainerViewGroup.visibility = View.VISIBLE
        disableStreamPlayer(needToShowProgressBar)
        mVideoPlayer.setState(VideoPlayer.State.PAUSED, VideoPlayer.ContentType.ADVERT)
    }

    /**
     * A null currentAd gives a null type, which goes to the undefined-slot routine.
     */
    override fun stopAdIfNeed() {
        when (currentAd?.type) {
            AdType.PREROLL -> finishPreRollSlot()
            AdType.MIDROLL -> finishMidRollSlot()
            AdType.PAUSEROLL -> finishPauseRollSlot()
            else -> finishUndefinedSlot()
        }
    }

    /**
     * Pre-roll resumes according to the auto-playback setting, while the other slot routines
     * always resume playback.
     */
    private fun finishPreRollSlot() {
        clearCurrentAd()
        trackAdSlotComplete(AdTrackingData(AdType.PREROLL))
        changeStatePlayerForStartStream(autoPlaybackMainVideo = playerDataSource.isAutoPlaybackMainVideo)
    }

    /**
     * Clearing the slot time here means each completed mid-roll break, including an empty one,
     * resets the mid-roll slot bookkeeping.
     */
    private fun finishMidRollSlot() {
        clearCurrentAd()
        trackAdSlotComplete(AdTrackingData(AdType.MIDROLL))
        clearMidRollSlotTime()
        startHeartbeats()
        changeStatePlayerForStartStream(true)
    }

    private fun finishPauseRollSlot() {
        clearCurrentAd()
        trackAdSlotComplete(AdTrackingData(AdType.PAUSEROLL))
        startHeartbeats()
        changeStatePlayerForStartStream(true)
    }

    /**
     * No slot type is known, so no slot-complete event is tracked.
     */
    private fun finishUndefinedSlot() {
        clearCurrentAd()
        startHeartbeats()
        changeStatePlayerForStartStream(true)
    }

    /**
     * freeTimeForAdMs is the break's time budget; startMidRollSlotTime is passed on to every shown
     * ad.
     */
    override fun tryShowMidRollSlot(
        freeTimeForAdMs: Long,
        startMidRollSlotTime: Long
    ) {
        // Mid-rolls are tried only while main content is playing; a paused or preparing player
        // skips the whole break without calling the finish routine.
        if (state != VideoPlayer.State.STARTED) {
            Loggi.d("Player status is not STARTED. Skip midroll ad block.")
            return
        }

        // Only non-null EPG blocks of type ad_position with position midroll are used, and each
        // prepareMidRolls call clears the queue, so with several such blocks only the last one's
        // viewers stay queued. An empty EPG list is still non-null, so the data-source fallback
        // runs only when the provider or its currentAd is null.
        epgProvider?.currentAd
            ?.filterNotNull()
            ?.filter { it.type == "ad_position" }
            ?.onEach { block ->
                val ads = block.ads
                    .mapNotNull { it?.toAdObject() }
                when (block.position) {
                    "midroll" -> prepareMidRolls(ads)
                }
            } ?: run {
            prepareMidRolls(playerDataSource.midRollUrls)
        }

        // With nothing queued, the break still ends through the normal finish routine, so
        // completion is tracked and playback resumes.
        if (midRollAdViewers.isEmpty()) {
            finishMidRollSlot()
            return
        }

        // The budget shrinks by each ad's measured wall time, including loading and any wait while
        // hidden. For example, 30000 ms minus 12000 ms leaves 18000 ms; a later 20000 ms ad brings
        // it to -2000 ms, and the remaining viewers are then polled and dropped.
        var remainingTime = freeTimeForAdMs

        launch(Dispatchers.Main) {
            while (midRollAdViewers.isNotEmpty()) {
                // poll returns null only on an empty queue, and continue re-checks the loop
                // condition. Disallowed or over-budget viewers are discarded, not requeued. A
                // budget of exactly zero still lets the next ad through.
                val ad = midRollAdViewers.poll() ?: continue
                if (isAdNotAllowed()) continue
                if (remainingTime < 0) continue

                // Recorded before the listener is attached and playback starts, so overlay
                // callbacks and stopAdIfNeed act on this viewer.
                currentAd = CurrentAd(ad, AdType.MIDROLL)
                ad.setAdViewListener(MidRollAdViewListener(this@ModernValvoroTVPlayer, ad))
                val adSpentTime = TimeUtils.measureTimeInMs {
                    showMidRollIfNeed(ad, remainingTime, startMidRollSlotTime)
                }
                remainingTime -= adSpentTime
            }
            // Runs after the queue is drained, whether any ad played or every one was skipped.
            finishMidRollSlot()
        }
    }

    /**
     * Works like the mid-roll path but with no time budget and no check of the player state.
     */
    override fun tryShowPauseRollSlot() {
        epgProvider?.currentAd
            ?.filterNotNull()
            ?.filter { it.type == "ad_position" }
            ?.onEach { block ->
                val ads = block.ads.mapNotNull { it?.toAdObject() }
                when (block.position) {
                    "pauseroll" -> preparePauseRolls(ads)
                }
            } ?: run {
            preparePauseRolls(playerDataSource.pauseRollUrls)
        }

        if (pauseRollAdViewers.isEmpty()) {
            finishPauseRollSlot()
            return
        }

        launch(Dispatchers.Main) {
            while (pauseRollAdViewers.isNotEmpty()) {
                val ad = pauseRollAdViewers.poll() ?: continue
                if (isAdNotAllowed()) continue
                currentAd = CurrentAd(ad, AdType.PAUSEROLL)
                ad.setAdViewListener(PauseRollAdViewListener(this@ModernValvoroTVPlayer, ad))
                showPauseRollIfNeed(ad)
            }
            finishPauseRollSlot()
        }
    }

    /**
     * The base implementation runs first; an empty queue afterwards ends the slot immediately,
     * which resumes according to the auto-playback setting.
     */
    override fun tryShowPreRollSlot() {
        super.tryShowPreRollSlot()

        if (preRollAdViewers.isEmpty()) {
            finishPreRollSlot()
            return
        }

        // Plays queued pre-rolls one after another on Main; each viewer is checked against
        // isAdNotAllowed just before it would play.
        launch(Dispatchers.Main) {
            while (preRollAdViewers.isNotEmpty()) {
                val ad = preRollAdViewers.poll() ?: continue
                if (isAdNotAllowed()) continue
                currentAd = CurrentAd(ad, AdType.PREROLL)
                ad.setAdViewListener(PreRollAdViewListener(this@ModernValvoroTVPlayer, ad))
                showPreRollIfNeed(ad)
            }
            finishPreRollSlot()
        }
    }

    /**
     * Builds one settings object shared by every viewer of a slot. The when expressions have no
     * else branch, so they must cover every AdType value, and adding a type requires entries here.
     * Only mid-roll skippability is configurable.
     */
    private fun initAdSettings(
        adType: AdType,
        randomValue: String
    ): ComplexSettings {
        val vastViewOverlayListener: VastViewOverlayTrackingListener = when (adType) {
            AdType.PREROLL -> preRollVastViewProcessingListener
            AdType.MIDROLL -> midRollVastViewProcessingListener
            AdType.PAUSEROLL -> pauseRollVastViewProcessingListener
        }
        val vastProcessingListener: VastProcessingListener = when (adType) {
            AdType.PREROLL -> preRollVastProcessingListener
            AdType.MIDROLL -> midRollVastProcessingListener
            AdType.PAUSEROLL -> pauseRollVastProcessingListener
        }
        val isSkippable = when (adType) {
            AdType.PREROLL -> true
            AdType.MIDROLL -> adPlayerSettings.isMidrollSkippable
            AdType.PAUSEROLL -> true
        }

        // A confirmation object is supplied only when the go-to warning flag is off. randomValue
        // is used for the engine parameters, while each URL gets its own random value.
        return ComplexSettings(
            adCallbacks = AdSettingsCallbacks(this),
            context = { adContainerViewGroup.context },
            vastUrlClickListener = adPlayerSettings.onURLClick,
            vastOverlayTrackingListener = vastViewOverlayListener,
            vastProcessingListener = vastProcessingListener,
            isTvBlock = isTvPlayer,
            canUseMultiVast = adPlayerSettings.isUseMultiVast,
            isSkippableForAdvert = isSkippable,
            confirmation = if (!playerDataSource.isAdGoToWarningEnabled) AdConfirmation else null,
            vastViewOverlayProducer = vastViewOverlayProducer,
            paramsFromAdEngine = adMustacheResolver.getParamsFromAdEngine(randomValue),
            paramsFromAdBracketEngSrc = adBracketResolver.getParamsFromAdEngine(),
            userAgent = mUserAgent,
            isSoftwareAdRender = isSoftwareAdRender
        )
    }

    /**
     * Modern entries get their VAST URL resolved, and an empty result is reported as a creative
     * error and skipped. YandexInstream entries are built from page id, category and parameters
     * resolved with a fresh random value. Other AdObject subtypes are ignored.
     */
    override fun prepareMidRolls(midRollUrls: List<AdObject>) {
        midRollAdViewers.clear()

        val adSettings = initAdSettings(
            adType = AdType.MIDROLL,
            randomValue = MustacheUtils.getRandomU32Int()
        )

        midRollUrls
            .forEach { url ->
                if (url is AdObject.Modern) {
                    val vastURL = prepareUrl(
                        unpreparedVastUrl = url.adServerUrl,
                        randomValue = MustacheUtils.getRandomU32Int()
                    )

                    if (vastURL.isNotEmpty()) {
                        val adViewer = AdViewer(adSettings, vastURL)
                        midRollAdViewers.add(adViewer)
                    } else {
                        trackCreativeError(
                            AdTrackingData(type = AdType.MIDROLL, vastUrl = vastURL),
                            IllegalArgumentException(ValvoroTVPlayer.ERROR_MESSAGE_AD_NULL_OR_EMPTY_URL)
                        )
                    }
                } else if (url is AdObject.YandexInstream) {
                    val adViewer = AdViewer(
                        adSettings,
                        url.yandexAdsNetworkPageId,
                        url.yandexAdsNetworkCategory,
                        adMustacheResolver.prepareParamsList(
                            url.yandexAdsNetworkParams,
                            MustacheUtils.getRandomU32Int()
                        )
                    )
                    midRollAdViewers.add(adViewer)
                }
            }
    }

    /**
     * Same rules as prepareMidRolls, applied to the pause-roll queue.
     */
    override fun preparePauseRolls(pauseRollUrls: List<AdObject>) {
        pauseRollAdViewers.clear()

        val adSettings = initAdSettings(
            adType = AdType.PAUSEROLL,
            randomValue = MustacheUtils.getRandomU32Int()
        )

        pauseRollUrls.forEach { url ->
            if (url is AdObject.Modern) {
                val vastURL = prepareUrl(
                    unpreparedVastUrl = url.adServerUrl,
                    randomValue = MustacheUtils.getRandomU32Int()
                )
                if (vastURL.isNotEmpty()) {
                    val adViewer = AdViewer(adSettings, vastURL)
                    pauseRollAdViewers.add(adViewer)
                } else {
                    trackCreativeError(
                        AdTrackingData(type = AdType.PAUSEROLL, vastUrl = vastURL),
                        IllegalArgumentException(ValvoroTVPlayer.ERROR_MESSAGE_AD_NULL_OR_EMPTY_URL)
                    )
                }
            } else if (url is AdObject.YandexInstream) {
                val adViewer = AdViewer(
                    adSettings,
                    url.yandexAdsNetworkPageId,
                    url.yandexAdsNetworkCategory,
                    adMustacheResolver.prepareParamsList(
                        url.yandexAdsNetworkParams,
                        MustacheUtils.getRandomU32Int()
                    )
                )
                pauseRollAdViewers.add(adViewer)
            }
        }
    }

    /**
     * Returns true when the input list has at least one entry of any kind, because the flag is set
     * for every element. For example, one Modern entry whose URL resolves to empty returns true
     * while the queue stays empty.
     */
    override fun preparePreRolls(preRollUrls: List<AdObject>): Boolean {
        var hasPreRollAds = false
        preRollAdViewers.clear()

        val adSettings = initAdSettings(
            adType = AdType.PREROLL,
            randomValue = MustacheUtils.getRandomU32Int()
        )

        preRollUrls.forEach { url ->
            if (url is AdObject.Modern) {
                val vastURL = prepareUrl(
                    unpreparedVastUrl = url.adServerUrl,
                    randomValue = MustacheUtils.getRandomU32Int()
                )

                if (vastURL.isNotEmpty()) {
                    val adViewer = AdViewer(adSettings, vastURL)
                    preRollAdViewers.add(adViewer)
                } else {
                    trackCreativeError(
                        AdTrackingData(type = AdType.PREROLL, vastUrl = vastURL),
                        IllegalArgumentException(ValvoroTVPlayer.ERROR_MESSAGE_AD_NULL_OR_EMPTY_URL)
                    )
                }
            } else if (url is AdObject.YandexInstream) {
                val yandexAdViewer = AdViewer(
                    adSettings,
                    url.yandexAdsNetworkPageId,
                    url.yandexAdsNetworkCategory,
                    adMustacheResolver.prepareParamsList(
                        url.yandexAdsNetworkParams,
                        MustacheUtils.getRandomU32Int()
                    )
                )
                preRollAdViewers.add(yandexAdViewer)
            }
            hasPreRollAds = true
        }

        return hasPreRollAds
    }

    /**
     * Any single condition blocks the ad. The show loops check it per viewer just before play, so
     * changes during a slot (picture-in-picture, hidden player, a TVIS ad starting) affect only
     * the remaining viewers.
     */
    private fun isAdNotAllowed(): Boolean {
        return !isAdsAllowedFromEpg()
                || isInPictureInPicture
                || mVideoPlayer.contentType == VideoPlayer.ContentType.RESTRICTION
                || mVideoPlayer.contentType == VideoPlayer.ContentType.GEO_BLOCKED
                || isPlayerHidden
                || !isLinearAdvertisementAllowed
                || nonLinearIsPlayingNow()
    }

    /**
     * Mustache placeholders are filled first, and the bracket resolver then works on that output;
     * reversing the order would change what each resolver sees.
     */
    private fun prepareUrl(
        unpreparedVastUrl: String,
        randomValue: String
    ): String {
        return adMustacheResolver
            .prepareUrl(unpreparedVastUrl, randomValue)
            .let { adBracketResolver.prepareUrl(it) }
    }

    /**
     * With a null viewer, only the type is set and the three URL and mime fields come out null.
     */
    internal suspend fun mapAdViewerToAdData(ad: AdViewer?, type: AdType): AdTrackingData {
        return AdTrackingData(
            type = type,
            vastUrl = ad?.getVastURL(),
            creativeUrl = ad?.getCreativeURL(),
            creativeMimetype = ad?.getCreativeMimetype()
        )
    }

    /**
     * Maps SDK ad data to tracking data: contentUrl becomes the creative URL and contentType the
     * mime type.
     */
    internal fun mapAdToAdData(ad: AdData, type: AdType): AdTrackingData {
        return AdTrackingData(
            type = type,
            vastUrl = ad.vastUrl,
            creativeUrl = ad.contentUrl,
            creativeMimetype = ad.contentType
        )
    }

    /**
     * Wrapper errors are tracked and reported through onPreRollError. A real start switches the
     * player into ad state, tracks the start, optionally starts TNS heartbeats and notifies the
     * started callbacks with the session id and ad id, or empty strings when they are null.
     */
    private val preRollVastProcessingListener = object : VastProcessingListener {
        override fun gotWrapperAd(ad: AdData) {
            Loggi.d("PREROLL $ad has wrapper")
        }

        override fun gotErrorWhileUnwrap(ad: AdData, error: Throwable) {
            Loggi.w("PREROLL $ad has wrapping error")
            trackCreativeError(mapAdToAdData(ad, AdType.PREROLL), error)
            completionCallbacksListener.onPreRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: AdData) {
            Loggi.w("PREROLL wrapper $ad has nobanner")
        }

        override fun startPlayingAd(ad: AdData) {
            Loggi.w("PREROLL $ad is start playing")
            changeStatePlayerForStartAd()
            trackCreativeStart(mapAdToAdData(ad, AdType.PREROLL))
            trackFirstPlayOrAdIfNeed()
            if (playerDataSource.isEnableTnsHeartbeatDuringAds) {
                startHeartbeatTns()
            }
            completionCallbacksListener.onPreRollStarted(ad.vastSessionId.orEmpty())
            completionCallbacksListener.onMidRollStarted(ad.id.orEmpty())
        }

        override fun endPlayingAd(ad: AdData) {
            Loggi.d("PREROLL $ad playing is finished")
            trackCreativeEnd(mapAdToAdData(ad, AdType.PREROLL))
            completionCallbacksListener.onPreRollCompleted()
        }

        override fun endProcessingAd(ad: AdData) {
            Loggi.d("PREROLL $ad processing is finished")
        }
    }

    /**
     * Mid-roll processing events are handled by a separate listener class that receives the
     * completion callbacks and this player.
     */
    private val midRollVastProcessingListener =
        MidRollVastProcessingListener(completionCallbacksListener, this)

    /**
     * Unlike pre-roll, starting a pause-roll stops TNS heartbeats when heartbeats during ads are
     * disabled, and it does not track a first play.
     */
    private val pauseRollVastProcessingListener = object : VastProcessingListener {
        override fun gotWrapperAd(ad: AdData) {
            Loggi.d("PAUSEROLL $ad has wrapper")
        }

        override fun gotErrorWhileUnwrap(ad: AdData, error: Throwable) {
            Loggi.w("PAUSEROLL $ad has wrapping error")
            trackCreativeError(mapAdToAdData(ad, AdType.PAUSEROLL), error)
            completionCallbacksListener.onPauseRollError()
        }

        override fun gotNoBannerWhileUnwrap(ad: AdData) {
            Loggi.w("PAUSEROLL $ad wrapper has nobanner")
        }

        override fun startPlayingAd(ad: AdData) {
            Loggi.w("PAUSEROLL ad $ad is start playing")
            changeStatePlayerForStartAd()
            trackCreativeStart(mapAdToAdData(ad, AdType.PAUSEROLL))
            completionCallbacksListener.onPauseRollStarted(ad.id.orEmpty())
            if (!playerDataSource.isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
        }

        override fun endPlayingAd(ad: AdData) {
            Loggi.d("PAUSEROLL $ad playing is finished")
            trackCreativeEnd(mapAdToAdData(ad, AdType.PAUSEROLL))
            completionCallbacksListener.onPauseRollCompleted()
        }

        override fun endProcessingAd(ad: AdData) {
            Loggi.d("PAUSEROLL $ad processing is finished")
        }
    }

    /**
     * Skip, close and click read currentAd at the moment of the event, which may be null, and run
     * the matching block on IO. The paused callback after a click fires at once, without waiting
     * for that block.
     */
    private val preRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onSkip() {
            Loggi.d("Click on skip PREROLL advert")
            launch(Dispatchers.IO, block = PreRollSkipBlock(this@ModernValvoroTVPlayer, currentAd?.viewer))
        }

        override fun onClose() {
            Loggi.d("Click on close PREROLL advert")
            launch(Dispatchers.IO, block = PreRollCloseBlock(this@ModernValvoroTVPlayer, currentAd?.viewer))
        }

        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }

        override fun onExpanded() {
        }

        override fun goTo() {
            Loggi.d("Click on PREROLL advert")
            launch(Dispatchers.IO, block = PreRollGoToBlock(this@ModernValvoroTVPlayer, currentAd?.viewer))
            completionCallbacksListener.onPreRollPaused()
        }

        override fun onSizeChanged(left: Double, top: Double, width: Double, height: Double) {
        }

        override fun onPlay() {
            Loggi.d("Click on play PREROLL advert")
        }
    }

    /**
     * Mid-roll overlay events follow the same pattern as pre-roll, with mid-roll blocks and
     * callbacks.
     */
    private val midRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onSkip() {
            Loggi.d("Click on skip MIDROLL advert")
            launch(Dispatchers.IO, block = MidRollSkipBlock(this@ModernValvoroTVPlayer, currentAd?.viewer))
        }

        override fun onClose() {
            Loggi.d("Click on close MIDROLL advert")
            launch(Dispatchers.IO, block = MidRollCloseBlock(this@ModernValvoroTVPlayer, currentAd?.viewer))
        }

        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }

        override fun onExpanded() {
        }

        override fun goTo() {
            Loggi.d("Click on MIDROLL advert")
            launch(Dispatchers.IO, block = MidRollGoToBlock(this@ModernValvoroTVPlayer, currentAd?.viewer))
            completionCallbacksListener.onMidRollPaused()
        }

        override fun onSizeChanged(left: Double, top: Double, width: Double, height: Double) {
        }

        override fun onPlay() {
            Loggi.d("Click on play MIDROLL advert")
        }
    }

    /**
     * Pause-roll overlay events follow the same pattern as pre-roll, with pause-roll blocks and
     * callbacks.
     */
    private val pauseRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun onBuffering(isBuffered: Boolean) {
            adEventsListener.onBuffering(isBuffered)
        }

        override fun onSkip() {
            Loggi.d("Click on skip PAUSEROLL advert")
            launch(Dispatchers.IO, block = PauseRollSkipBlock(this@ModernValvoroTVPlayer, currentAd?.viewer))
        }

        override fun onClose() {
            Loggi.d("Click on close PAUSEROLL advert")
            launch(Dispatchers.IO, block = PauseRollCloseBlock(this@ModernValvoroTVPlayer, currentAd?.viewer))
        }

        override fun onTimeUpdate(durationSec: Int) {
            adEventsListener.heartbeat(durationSec)
        }

        override fun onExpanded() {
        }

        override fun goTo() {
            Loggi.d("Click on PAUSEROLL advert")
            launch(Dispatchers.IO, block = PauseRollGoToBlock(this@ModernValvoroTVPlayer, currentAd?.viewer))
            completionCallbacksListener.onPauseRollPaused()
        }

        override fun onSizeChanged(left: Double, top: Double, width: Double, height: Double) {
        }

        override fun onPlay() {
            Loggi.d("Click on play PAUSEROLL advert")
        }
    }

    /**
     * Loads (timed), tracks the request, then plays; lastAdSlotFinished is updated only after
     * playAd returns normally. The CancellationException catch must come before the Exception
     * catch, because it is a subclass; coroutine cancellation uses this same type on the JVM, so
     * cancellation returns at once, while other failures are tracked and the loop moves on.
     */
    private suspend fun showPreRollIfNeed(currentAd: AdViewer) {
        try {
            measureAdLoadingTime(PreRollAdLoadingBlock(currentAd))
            trackCreativeRequest(mapAdViewerToAdData(currentAd, AdType.PREROLL))
            currentAd.playAd()
            lastAdSlotFinished = playbackTimestamp
        } catch (e: CancellationException) {
            Loggi.i("AD_PREROLL_CANCELED")
            return
        } catch (error: Exception) {
            trackCreativeError(mapAdViewerToAdData(currentAd, AdType.PREROLL), error)
        }
        // Polls every 500 ms while the player is hidden, so the calling loop does not start the
        // next viewer in the background.
        while (isPlayerHidden) {
            delay(FOREGROUND_CHECK_TIMEOUT)
        }
    }

    /**
     * Follows the pre-roll steps but does not update lastAdSlotFinished.
     */
    private suspend fun showPauseRollIfNeed(currentAd: AdViewer) {
        try {
            measureAdLoadingTime(PauseRollAdLoadingBlock(currentAd))
            trackCreativeRequest(mapAdViewerToAdData(currentAd, AdType.PAUSEROLL))
            currentAd.playAd()
        } catch (e: CancellationException) {
            Loggi.i("AD_PAUSEROLL_CANCELED")
            return
        } catch (error: Exception) {
            trackCreativeError(mapAdViewerToAdData(currentAd, AdType.PAUSEROLL), error)
        }
        while (isPlayerHidden) {
            delay(FOREGROUND_CHECK_TIMEOUT)
        }
    }

    /**
     * An ad longer than maxTimeForAd is not played. With END_SLOT behaviour, all queues are
     * emptied, so the mid-roll loop ends after this ad; otherwise only this ad is dropped. For
     * example, a budget of 15000 and a duration of 20000 skip it, while 15000 exactly still plays.
     */
    internal suspend fun showMidRollIfNeed(
        currentAd: AdViewer,
        maxTimeForAd: Long,
        startMidRollSlotTime: Long
    ) {
        setStartMidRollSlotTime(startMidRollSlotTime)
        try {
            measureAdLoadingTime(MidRollAdLoadingBlock(currentAd))
            trackCreativeRequest(mapAdViewerToAdData(currentAd, AdType.MIDROLL))
            if (currentAd.getAdDuration() > maxTimeForAd) {
                if (adPlayerSettings.midrollSlotDurationBehaviour == MidrollSlotDurationBehaviour.END_SLOT) {
                    releaseAdManagers()
                }
            } else {
                // Main-content end tracking happens only when an ad will actually play.
                ifNeedTrackMainContentEnd()
                currentAd.playAd()
                lastAdSlotFinished = playbackTimestamp
            }
        } catch (e: CancellationException) {
            Loggi.i("AD_MIDROLL_CANCELED")
            return
        } catch (error: Exception) {
            trackCreativeError(mapAdViewerToAdData(currentAd, AdType.MIDROLL), error)
        }
        while (isPlayerHidden) {
            delay(FOREGROUND_CHECK_TIMEOUT)
        }
    }

    /**
     * Reports false when no TVIS SDK is running.
     */
    private fun nonLinearIsPlayingNow(): Boolean = tvisSDK?.adIsPlayingNow() ?: false

    companion object {
        /**
         * Interval for the hidden-player wait loops after each ad.
         */
        private const val FOREGROUND_CHECK_TIMEOUT = 500L
    }
}

/*
 * Plays one VAST video ad inside a FrameLayout and reports its progress to tracking URLs, a
 * tracking listener and AdViewListener subscribers. prepare stores the model and settings, creates
 * a PlayerItem and attaches an overlay whose buttons call back into onClose, onGoto, onPlay and
 * onSkip, and play then suspends until the PlayerItem's channel receives a value. PlayerItem
 * follows the PlayerLayerView state, hits URLs from the model, schedules time-based point handlers
 * and switches skip, close and click availability on and off. All coroutines run in the view's own
 * supervisor scope, which release cancels. prepare must run before play; until then the nullable
 * fields are null and the overlay callbacks do nothing.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.PlayerLayerView
import ru.valvoro.ctc_android_adsdk.PlayerLayerViewDelegate
import ru.valvoro.ctc_android_adsdk.PlayerState
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener
import ru.valvoro.ctc_android_adsdk.cache.VideoPreLoadingService
import ru.valvoro.extensions.prepareUrl
import ru.valvoro.interfaces.AdView
import ru.valvoro.models.Extension
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VastVideoModel
import ru.valvoro.models.VideoClick
import tv.federal.channels.R

class VASTVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), VastViewOverlayListener, AdView, CoroutineScope {

    /**
     * A SupervisorJob keeps one failing child, such as a URL request, from cancelling its siblings
     * or the whole scope.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * Work runs on Default unless a launch names Main or IO, which is why every UI update below
     * switches to Main.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + job
    override var multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()
    internal var model: VastVideoModel? = null
    internal var playerItem: PlayerItem? = null
    internal var settings: VastSettings? = null
    internal var vastViewOverlay: VastViewOverlay? = null
    /**
     * Ad length in milliseconds, set by prepare; it stays 0 until then.
     */
    private var duration: Int = 0
    internal val preLoadingService = VideoPreLoadingService(context)

    init {
        LayoutInflater.from(context)
            .inflate(
                R.layout.view_vast_v,
                this,
                true
            )
        isFocusable = false
    }

    /**
     * Being lazy, the Deferred is created only once, so repeated beginCaching calls all await the
     * same job and loadCaching runs at most once per view.
     */
    private val cachingDeferred: Deferred<Unit> by lazy {
        async(Dispatchers.IO) {
            loadCaching(this@VASTVideoView)
        }
    }

    /**
     * Returns at once; the caching itself runs on the IO dispatcher.
     */
    override fun beginCaching() {
        launch(Dispatchers.IO) {
            cachingDeferred.await()
        }
    }

    /**
     * Returns the value computed in prepare; for example, a creativeDuration of 15.5 yields 15500.
     */
    override suspend fun getAdDuration(): Int {
        return duration
    }

    override suspend fun getAllViews(): List<AdView> {
        return listOf(this)
    }

    /**
     * Like the two getters below, this yields an empty list before prepare or when the model field
     * is null, and otherwise a single-element list.
     */
    override suspend fun getCreativeMimetype(): List<String> {
        return listOfNotNull(model?.contentType)
    }

    override suspend fun getCreativeURL(): List<String> {
        return listOfNotNull(model?.videoUrl)
    }

    override suspend fun getVastURL(): List<String> {
        return listOfNotNull(model?.vastUrl)
    }

    /**
     * Both updates run on the main thread; the listener gets the current time truncated to an Int,
     * so 7.9 is reported as 7.
     */
    internal fun updateCounter(current: Double, total: Double) {
        launch(Dispatchers.Main) {
            settings?.vastTrackingListener?.onTimeUpdate(current.toInt())
            vastViewOverlay?.updateCounter(current, total)
        }
    }

    /**
     * Each overlay callback first informs the tracking listener and then forwards to PlayerItem,
     * which is null and ignored before prepare.
     */
    override fun onClose() {
        settings?.vastTrackingListener?.onClose()
        playerItem?.close()
    }

    override fun onGoto(context: VastViewGoToContext) {
        settings?.vastTrackingListener?.goTo()
        playerItem?.goto(context)
    }

    override fun onPlay() {
        settings?.vastTrackingListener?.onPlay()
        playerItem?.resume()
        vastViewOverlay?.isPlaying(true)
    }

    override fun onSkip() {
        settings?.vastTrackingListener?.onSkip()
        playerItem?.skip()
    }

    /**
     * On focus loss the player found by id is paused directly rather than through
     * PlayerItem.pause, so no pause tracking URLs are hit; the overlay is switched to its paused
     * look.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (!hasWindowFocus) {
            val player = findViewById<PlayerLayerView>(R.id.player_layer)
            player?.pause()
            vastViewOverlay?.isPlaying(false)
        }
    }

    /**
     * Suspends until the ad ends, because the job from PlayerItem.play waits on the channel; it
     * returns at once when prepare has not run.
     */
    override suspend fun play() {
        playerItem?.play()?.join()
    }

    override suspend fun prepare(data: Any?, adSettings: AdSettings?) {
        // data must be a VastVideoModel; any other value, including null, makes this cast throw.
        model = data as VastVideoModel
        // creativeDuration is multiplied by 1000 and truncated, and a missing duration gives 0.
        duration = ((model?.creativeDuration ?: 0.0) * 1000).toInt()
        // Each prepare creates a fresh PlayerItem, whose init registers it as the player's
        // listener.
        playerItem = PlayerItem()
        settings = adSettings as? VastSettings
        // A producer from the settings takes precedence; otherwise the default overlay is built
        // with this view's context.
        vastViewOverlay =
            settings?.vastViewOverlayProducer?.invoke() ?: AdSDKVastViewOverlay(context)
        vastViewOverlay?.setActionListener(this@VASTVideoView)
        // An overlay view still attached to an earlier parent is detached first, since addView
        // rejects a child that already has a parent.
        vastViewOverlay?.view?.parent?.let {
            (it as ViewGroup).removeView(vastViewOverlay?.view)
        }
        addView(vastViewOverlay?.view)
    }

    /**
     * The player is stopped and released before the preloading service is disposed and the scope's
     * children and job are cancelled.
     */
    override fun release() {
        playerItem?.reset()
        preLoadingService.dispose()
        coroutineContext.cancelChildren()
        coroutineContext.cancel()
    }

    /**
     * Bridges player state changes to tracking and to the ad's end: each path that finishes the ad
     * also sends a result to the channel that play() waits on.
     */
    internal inner class PlayerItem : PlayerLayerViewDelegate {

        // Ends the playback started by play(): true when the ad played to the end, false otherwise.
        internal val channel = Channel<Boolean>()
        /**
         * Looked up once when the item is created; every use goes through ?., so a missing player
         * turns those calls into no-ops.
         */
        internal val player: PlayerLayerView? = findViewById(R.id.player_layer)
        internal var canClose = false
        private var canGoTo = false
        internal var canGoToByLabel = false
        internal var canSkip = false
        private var interactive = false
        private var isActive = false
        private var isPlaying = false
        private var isLoading = true
        /**
         * Remembers the ad whose start was already tracked, so a second ReadyToPlay for the same
         * adId does not hit impressions again.
         */
        private var lastAdId: String? = null

        init {
            setActive(true)
        }

        /**
         * The send runs in its own coroutine because the rendezvous channel suspends the sender
         * until play() receives the value.
         */
        fun close() {
            track(TrackingEvent.EventType.close)
            reset()
            launch {
                channel.send(false)
            }
        }

        /**
         * Hits every error URL of the model, ends play() with false, informs the listeners and
         * then stops the player.
         */
        fun error() {
            model?.errors?.forEach {
                hitUrl(Uri.parse(it))
            }
            launch {
                channel.send(false)
            }
            multicast { it.onAdError(this@VASTVideoView) }
            reset()
        }

        /**
         * Clicks need IsClickable; clicks on the label also need canGoToByLabel, while other
         * contexts pass with canGoTo alone.
         */
        fun goto(context: VastViewGoToContext) {
            if (!canGoTo) {
                return
            }
            if (context == VastViewGoToContext.Label && !canGoToByLabel) {
                return
            }
            showDialog(context)
        }

        fun pause() {
            track(TrackingEvent.EventType.pause)
            player?.pause()
        }

        // The returned job completes once the ad has finished.
        fun play(): Job {
            // Runs on Main, prepares the player for the current model, starts playback and then
            // waits for the single value that ends the ad.
            return launch(Dispatchers.Main) {
                preparePlayerForNewAd()
                player?.play()
                channel.receive()
            }
        }

        override fun playerIsPlaying(player: PlayerLayerView, playing: Boolean) {
            isPlaying = playing
        }

        override fun playerPlayTimeDidChange(
            player: PlayerLayerView,
            currentTime: Double,
            totalTime: Double
        ) {

        }

        /**
         * Only ReadyToPlay, the two buffering states, PlayedToTheEnd and Error are handled; every
         * other state is ignored.
         */
        override fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState) {
            when (state) {
                PlayerState.ReadyToPlay -> {
                    model?.let { model ->
                        if (lastAdId != model.adId) {
                            lastAdId = model.adId
                            // URLs from CustomTracking extensions come first, followed by the
                            // impression URLs, and every one of them is hit.
                            val uris = model.extensions.orEmpty().mapNotNull {
                                (it as? Extension.CustomTracking)?.value
                            } + model.impression.orEmpty().mapNotNull { Uri.parse(it) }
                            uris.forEach {
                                hitUrl(it)
                            }
                            track(TrackingEvent.EventType.start)
                            track(TrackingEvent.EventType.creativeView)
                        }
                        // Interaction is enabled on every ReadyToPlay, even when the start was
                        // already tracked.
                        setInteractive(true)
                    }
                }
                PlayerState.Buffering -> {
                    // Buffering shows the loading state only while the player reports that it is
                    // playing.
                    setLoading(player.isPlaying)
                }
                PlayerState.BufferFinished -> {
                    setLoading(false)
                }
                PlayerState.PlayedToTheEnd -> {
                    success()
                }
                PlayerState.Error -> {
                    error()
                }
                else -> {

                }
            }
        }

        /**
         * reset sends nothing to the channel; each caller that ends the ad sends its own result.
         */
        fun reset() {
            player?.pause()
            player?.releasePlayer()
            isPlaying = false
        }

        fun resume() {
            track(TrackingEvent.EventType.resume)
            player?.play()
        }

        /**
         * Deactivating removes this item as the player's listener and pauses the player.
         */
        fun setActive(value: Boolean) {
            isActive = value
            if (value) {
                player?.setListener(this)
            } else {
                player?.setListener(null)
                player?.pause()
            }
        }

        /**
         * Tracks skip and hits each SkipAd URL before stopping the player, then informs the
         * listeners and ends play() with false.
         */
        fun skip() {
            track(TrackingEvent.EventType.skip)
            model?.extensions?.filterIsInstance<Extension.SkipAd>()?.forEach { skipAd ->
                skipAd.value?.let { hitUrl(it) }
            }
            reset()
            multicast { it.onAdSkipped(this@VASTVideoView) }
            launch {
                channel.send(false)
            }
        }

        /**
         * Hits every tracking event of the given type; nothing is sent when the model is null or
         * has no matching event.
         */
        fun track(type: TrackingEvent.EventType) {
            model?.trackingEvents?.filter { it.type == type }?.forEach {
                hitUrl(Uri.parse(it.trackUrl))
            }
        }

        /**
         * Substitutes the macro values from the settings into the URL, then requests it on the IO
         * dispatcher.
         */
        internal fun hitUrl(uri: Uri) {
            val uriString = uri.toString()
            // Macro values are substituted before the request, which runs on IO. It starts even when
            // release() follows at once, as it does after the complete event.
            val mustaches = settings?.valuesForMustaches
            val brackets = settings?.valuesForBrackets
            val readyURIString = uriString.prepareUrl(mustaches, brackets)
            val readyURI = Uri.parse(readyURIString)
            launch(Dispatchers.IO, CoroutineStart.ATOMIC) {
                requestUrl(readyURI)
            }
        }

        /**
         * Click handling: AddClick URLs only for label clicks, then every non-through click URL,
         * then the first click-through URL is opened.
         */
        private fun openAd(context: VastViewGoToContext) {
            if (context == VastViewGoToContext.Label) {
                model?.extensions?.filterIsInstance<Extension.AddClick>()?.forEach {
                    hitUrl(it.value)
                }
            }
            model?.videoClicks?.filter { it.type != VideoClick.ClickType.through }
                ?.mapNotNull {
                    it.clickUrl
                }?.forEach {
                    hitUrl(it)
                }
            // When the model has no click-through URL, nothing is opened and the ad neither closes
            // nor pauses.
            val clickThrough = model?.videoClicks?.firstOrNull { it.type == VideoClick.ClickType.through }
            clickThrough?.clickUrl?.let { uri ->
                val showUrlHandler = settings?.showUrlHandler
                if (showUrlHandler != null) {
                    showUrlHandler(uri.toString())
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = uri
                    // If no activity can handle the URL, return@let also skips the close or pause
                    // step below.
                    if (intent.resolveActivity(this@VASTVideoView.context.packageManager) == null) {
                        return@let
                    }
                    this@VASTVideoView.context.startActivity(intent)
                }
                // The first CloseAct extension decides: true reports the click and closes the ad,
                // while false or a missing extension only pauses it.
                val closeAct = model?.extensions?.filterIsInstance<Extension.CloseAct>()?.firstOrNull()?.value ?: false
                if (closeAct) {
                    multicast { it.onAdClicked(this@VASTVideoView) }
                    close()
                } else {
                    pause()
                }
            }
        }

        /**
         * Returns without doing anything when no model is set; otherwise it resets the UI flags
         * and then schedules the time-based handlers.
         */
        internal fun preparePlayerForNewAd() {
            val model = model ?: return
            updateCounter(0.0, model.creativeDuration)
            player?.pause()
            setActive(true)
            setCanSkip(false)
            setCanClose(false)
            setLoading(true)
            setInteractive(false)
            // Uses the first IsClickable extension; without one, the ad is not clickable.
            canGoTo = model.extensions.orEmpty()
                .filterIsInstance<Extension.IsClickable>()
                .firstOrNull()?.value ?: false
            // A clickable ad without a StartTime extension allows label clicks from the start;
            // with one, the StartTime handler below enables them later.
            val can = canGoTo && model.extensions.orEmpty().none {
                it is Extension.StartTime
            }
            setCanGoToByLabel(can)
            vastViewOverlay?.adTitleText(resources.getText(R.string.default_ad_title).toString())
            // Quartile points are fractions of creativeDuration; for a 20-second ad they fall at
            // 5, 10 and 15, and every tick updates the counter.
            player?.pointsHandlers?.addAll(
                arrayListOf(
                    Once(model.creativeDuration * 0.25, FirstQuartileAction(this, this@VASTVideoView)),
                    Once(model.creativeDuration * 0.5, MidpointAction(this, this@VASTVideoView)),
                    Once(model.creativeDuration * 0.75, ThirdQuartileAction(this, this@VASTVideoView)),
                    EveryTick {
                        updateCounter(it, model.creativeDuration)
                    }
                )
            )
            // When skipOffset is set, reaching it tracks acceptInvitation and enables the skip
            // control.
            val skipOffset = model.skipOffset
            if (skipOffset != null) {
                player?.pointsHandlers?.add(
                    Once(skipOffset.toDouble()) {
                        track(TrackingEvent.EventType.acceptInvitation)
                        setCanSkip(true)
                    }
                )
            }
            model.extensions.orEmpty().forEach {
                when (it) {
                    is Extension.LinkTxt -> {
                        vastViewOverlay?.adLinkText(it.value)
                    }
                    is Extension.AdTitle -> {
                        vastViewOverlay?.adTitleText(it.value)
                    }
                    is Extension.AdTune -> {
                        vastViewOverlay?.setTuneMenu(
                            show = it.show,
                            token = it.token,
                            info = it.advertiserInfo
                        )
                    }
                    is Extension.SkipTime -> {
                        player?.pointsHandlers?.add(
                            Once(it.value) {
                                setCanSkip(true)
                            }
                        )
                    }
                    is Extension.SkipTime2 -> {
                        player?.pointsHandlers?.add(
                            Once(it.value) {
                                setCanClose(true)
                            }
                        )
                    }
                    is Extension.FiveSecondPoint -> {
                        player?.pointsHandlers?.add(
                            Once(5.0, HitFiveSecondPointAction(this, it))
                        )
                    }
                    is Extension.StartTime -> {
                        // StartTime is ignored for ads that are not clickable, so label clicks
                        // never become available for them.
                        if (!canGoTo) {
                            return@forEach
                        }
                        player?.pointsHandlers?.add(
                            Once(it.value) {
                                setCanGoToByLabel(true)
                            }
                        )
                    }
                    else -> {}
                }
            }
            // The item is registered again as listener, and seeking to 0 makes the cached video
            // start from the beginning.
            player?.setListener(this@PlayerItem)
            player?.prepareCacheUrl(
                model.videoUrl,
                settings?.isSoftwareRender ?: false,
                preLoadingService
            )
            player?.seek(0.0)
        }

        /**
         * Sets the view's clickable state as well as the overlay's, so both follow the interactive
         * flag.
         */
        private fun setInteractive(value: Boolean) {
            interactive = value
            isClickable = value
            vastViewOverlay?.isInteractive(value)
        }

        /**
         * The flag is stored at once, but the view is updated in a coroutine on Main, as the three
         * setters below also do.
         */
        private fun setLoading(value: Boolean) {
            isLoading = value
            launch(Dispatchers.Main) {
                applyIsLoading(this@VASTVideoView, value)
            }
        }

        private fun setCanClose(value: Boolean) {
            canClose = value
            launch(Dispatchers.Main) {
                applyCanClose(this@VASTVideoView, value)
            }
        }

        private fun setCanGoToByLabel(value: Boolean) {
            // On a TV player, label clicks stay disabled whatever value is passed.
            canGoToByLabel = value && settings?.isTvPlayer != true
            launch(Dispatchers.Main) {
                applyCanGoToByLabel(this@VASTVideoView, value && settings?.isTvPlayer != true)
            }
        }

        private fun setCanSkip(value: Boolean) {
            canSkip = value
            launch(Dispatchers.Main) {
                applyCanSkip(this@VASTVideoView, value)
            }
        }

        /**
         * Without an adShowConfirmation handler, nothing happens; with one, the ad opens on Main
         * only after confirmation.
         */
        private fun showDialog(context: VastViewGoToContext) {
            settings?.adShowConfirmation?.invoke { confirmed: Boolean ->
                if (confirmed) {
                    launch(Dispatchers.Main) {
                        openAd(context)
                    }
                }
            }
        }

        private fun success() {
            // The complete event is tracked before play() is ended and the listeners are told the
            // ad finished; then the player is released.
            track(TrackingEvent.EventType.complete)
            launch {
                SuccessAction(this@PlayerItem, this@VASTVideoView)()
            }
            // reset runs right after the action is launched and does not wait for it to finish.
            reset()
        }
    }
}

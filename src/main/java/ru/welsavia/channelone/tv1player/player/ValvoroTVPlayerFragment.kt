/*
 * Android fragment that turns its arguments and a remote JSON config into live playback.
 * onViewCreated maps the arguments into PlayerConfiguration and builds the views; a coroutine then
 * fetches the config over OkHttp, hashes and parses it, and hands it to applyRemoteConfig.
 * initializePlayer loads the stream info, queues its sources in a LiveStreamInfoResolver and
 * starts the EPG; playNextSource builds a fresh ModernValvoroTVPlayer for each source, and
 * restartPlayer moves on after a failure. All work runs on one main-thread scope whose jobs are
 * each cancelled before being relaunched. Every failure ends in removePlayerAndShowError, whose
 * retry button starts again from the config.
 */
package ru.welsavia.channelone.tv1player.player

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.dorsaren.sdk.TeleportSDK
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.gson.Gson
import java.io.IOException
import java.security.MessageDigest
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import ru.valvoro.tvis.views.TvisContainerView
import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.entries.MidrollSlotDurationBehaviour
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel
import ru.welsavia.channelone.tv1player.cast.ChromeCastIsAvailableListener
import ru.welsavia.channelone.tv1player.cast.ChromeCastStreamListener
import ru.welsavia.channelone.tv1player.dialog.ErrorDialogBuilder
import ru.welsavia.channelone.tv1player.dialog.SelectCafDeviceDialogBuilder
import ru.welsavia.channelone.tv1player.dialog.SelectQualityDialogBuilder
import ru.welsavia.channelone.tv1player.epg.EpgApiListener
import ru.welsavia.channelone.tv1player.epg.EpgListener
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.InternalEpgListener
import ru.welsavia.channelone.tv1player.epg.model.EpgInitialData
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.exceptions.StreamFormatInfoException
import ru.welsavia.channelone.tv1player.p2p.TeleportBufferingListener
import ru.welsavia.channelone.tv1player.p2p.model.TeleportConfig
import ru.welsavia.channelone.tv1player.player.model.AdPlayerSettings
import ru.welsavia.channelone.tv1player.player.model.AdQuartile
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.StreamUrl
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.IdHelper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.QualityUtils
import ru.welsavia.channelone.tv1player.util.StringUtils
import ru.welsavia.channelone.tv1player.util.VLightUtils
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView

/**
 * The player SDK's fragment: it loads the channel's remote config, applies it
 * (applyRemoteConfig), asks the streams API for the stream URLs and plays them one after another
 * in ModernValvoroTVPlayer under the controls the host chose. Build it with
 * PlayerLiveFragmentBuilder.
 */
class ValvoroTVPlayerFragment : BaseFragment(), SecondaryApiErrorListener, EpgApiListener, InternalEpgListener {

    companion object {
        private const val TAG = "VALVORO_PLAYER"
        /**
         * Bundle key for the config URL; without it, loading fails with an IOException and the
         * error dialog is shown.
         */
        private const val ARG_REMOTE_CONFIG_URL = "arg_remote_config_url"
        /**
         * Read for each new player, false when absent.
         */
        private const val ARG_SOFTWARE_AD_RENDER = "is_software_ad_render"
        /**
         * Passed to ExoPlayer's Util.getUserAgent, which builds the user-agent string from this
         * name and the app's details.
         */
        private const val USER_AGENT_APP = "tv1player"

        /**
         * The bundle becomes the fragment's arguments, which onViewCreated and later steps read
         * again.
         */
        @JvmStatic
        fun createNewInstance(bundle: Bundle): ValvoroTVPlayerFragment =
            ValvoroTVPlayerFragment().apply { arguments = bundle }
    }

    /**
     * Null object, so the fragment can call the host listener without null checks.
     */
    private object EmptyPlayerListener : ValvoroTVPlayerListener {
        override fun onInitValvoroTVPlayer(playerApi: ValvoroTvPlayerApi) {}
        override fun onOrbitChanged(orbitInfo: OrbitInfo) {}
        override fun onAdvertValvoroTVPlayer(isAdvertPlaying: Boolean) {}
        override fun onPausedAdvertValvoroTVPlayer() {}
        override fun onErrorValvoroTVPlayer(message: String, errorCode: VideoPlayer.ErrorCode) {}
        override fun onMute(isMuted: Boolean) {}
        override fun onTimelineChanged(timeline: Long) {}
        override fun onVideoResolutionChanged(width: Int, height: Int) {}
        override fun onPlayClick() {}
        override fun onPauseClick() {}
        override fun onStopClick() {}
        override fun onQualityClick() {}
        override fun onSubtitlesButtonClick() {}
    }

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings. The scope itself is
     * cancelled only in onDestroy; onDestroyView cancels configJob and playerJob and, through
     * releasePlayer, the force-capping and buffering-timeout jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal var mValvoroTVPlayerListener: ValvoroTVPlayerListener = EmptyPlayerListener
    /**
     * Kept so that each player created later receives the same listener.
     */
    private var bufferingPlayerListener: BufferingPlayerListener = BufferingPlayerListener.Empty

    internal val playerConfiguration = PlayerConfiguration()
    /**
     * Shared by every URL substitution here (config, EPG, tracker and loader), so the CDN domain
     * and config checksum set on it affect all of them.
     */
    private val apiMustacheResolver = ApiMustacheResolver()

    internal var cafSender: String? = null
    internal var cafScannerJob: Job? = null
    private var castRouter: MediaRouter? = null
    /**
     * Routes waiting to be offered: filled by discovery and onRouteAdded, emptied when offered or
     * when discovery restarts.
     */
    private val castRoutes = mutableListOf<MediaRouter.RouteInfo>()
    /**
     * Each launcher cancels its previous job first, so at most one of each kind runs at a time.
     */
    internal var beforeForceCappingCheckJob: Job? = null
    private var forceCappingCheckJob: Job? = null
    private var bufferingTimeoutJob: Job? = null
    private var configJob: Job? = null
    private var playerJob: Job? = null

    internal var valvoroStatisticTracker: ValvoroStatisticTracker? = null
    internal var valvoroTVPlayer: ValvoroTVPlayer? = null
    internal var liveStreamInfoResolver: LiveStreamInfoResolver? = null
    private var epgProvider: EpgProvider? = null
    private var teleportSDK: TeleportSDK? = null

    private var liveStreamApiDataSource: LiveStreamApiDataSource? = null
    private var liveStreamInfo: LiveStreamInfo? = null

    /**
     * Passed to each new player and checked by the buffering timeout; retry sets it back to true.
     */
    internal var firstStart = true
    internal var mainVideoPlaybackCompleted = false
    internal var mainVideoWasStarted = false
    /**
     * Passed to every player data source built in playNextSource.
     */
    internal var needToShowPreRoll = true
    /**
     * True only between an onPause that found a player and the following onResume; each new player
     * is created with it.
     */
    private var isHidden = false
    /**
     * Stores a fill type set before the view exists, so onViewCreated can apply it later.
     */
    private var playerViewFillType: Int? = null

    /**
     * All the lateinit views are assigned in onViewCreated; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var largeProgressBar: ProgressBar
    internal lateinit var logoProgressBar: ProgressBar
    internal lateinit var liveStreamVideoPanel: LiveStreamControlsView
    private lateinit var playerView: StyledPlayerView
    private lateinit var adContainer: FrameLayout
    private lateinit var tvisContainer: TvisContainerView
    private lateinit var blackoutMessage: TextView
    private lateinit var controlsContainer: FrameLayout

    /**
     * These three default to no-op lambdas until the host sets them.
     */
    var epgListener: EpgListener = EpgListener { }
    var chromeCastIsAvailableListener: ChromeCastIsAvailableListener = ChromeCastIsAvailableListener { }
    var chromeCastStreamListener: ChromeCastStreamListener = ChromeCastStreamListener { }

    /**
     * Reads teleportSDK when the event arrives, so the log shows whether peer-to-peer delivery is
     * active at that moment.
     */
    private val teleportBufferingListener = object : TeleportBufferingListener {
        override fun bufferingStarted() {
            Loggi.d(TAG, "buffering while p2p is ${if (teleportSDK != null) "on" else "off"}")
        }
    }

    /**
     * Cast devices found for the config's receiver are kept until the stream plays; a device
     * picked from the list takes the stream (ChromeCastUnavailableAction).
     */
    private val castCallback = object : MediaRouter.Callback() {
        // Offering does nothing until the player has STARTED, so routes found earlier pile up in
        // castRoutes.
        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            castRoutes.add(route)
            offerCastDevices()
        }

        override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            ChromeCastUnavailableAction(this@ValvoroTVPlayerFragment).invoke()
        }
    }

    /**
     * Buffering updates are posted to the main thread before the view is touched; heartbeats are
     * ignored.
     */
    private val adEventsListener = object : AdEventsListener {
        override fun onBuffering(isBuffering: Boolean) {
            runInMainThread { largeProgressBar.visibility = if (isBuffering) View.VISIBLE else View.GONE }
        }

        override fun heartbeat(durationSec: Int) {}
    }

    // region host API

    fun setValvoroTVPlayerListener(listener: ValvoroTVPlayerListener?) {
        // Passing null restores the no-op listener instead of storing null.
        mValvoroTVPlayerListener = listener ?: EmptyPlayerListener
    }

    fun setBufferingPlayerListener(listener: BufferingPlayerListener?) {
        bufferingPlayerListener = listener ?: BufferingPlayerListener.Empty
        // The current player gets the new listener at once; later players receive it from the
        // field.
        valvoroTVPlayer?.setBufferingPlayerListener(bufferingPlayerListener)
    }

    /**
     * One of AspectRatioFrameLayout's resize modes.
     */
    fun setPlayerViewFillType(fillType: Int) {
        playerViewFillType = fillType
        // Before the view exists, only the field is set and onViewCreated applies it.
        if (this::playerView.isInitialized) playerView.resizeMode = fillType
    }

    // endregion

    // region fragment lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_valvoro_tv_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must be mapped first, because the background colour, logo visibility,
        // controls layout and TV flag are read just below.
        ConfigurationMapper.initOptionalPlayerBehaviour(arguments, playerConfiguration)
        ConfigurationMapper.initPlayerControls(arguments, playerConfiguration)
        ConfigurationMapper.initDeviceType(arguments, playerConfiguration)
        // Set before any URL is resolved, so the remote-config request already uses the custom
        // domain.
        playerConfiguration.customCdnDomain?.let { apiMustacheResolver.setCustomCdnDomain(it) }

        view.setBackgroundColor(playerConfiguration.backgroundColor)
        playerView = view.findViewById(R.id.valvoro_player_view)
        // ExoPlayer's own controller is turned off; the inflated controls panel is used instead.
        playerView.useController = false
        playerViewFillType?.let { playerView.resizeMode = it }
        adContainer = view.findViewById(R.id.valvoro_ad_container)
        blackoutMessage = view.findViewById(R.id.valvoro_blackout_message)
        largeProgressBar = view.findViewById(R.id.valvoro_large_progress_bar)
        logoProgressBar = view.findViewById(R.id.valvoro_logo_progress_bar)
        logoProgressBar.visibility = if (playerConfiguration.logoVisible) View.VISIBLE else View.GONE
        // Created in code and added to the placeholder frame from the layout.
        tvisContainer = TvisContainerView(view.context)
        view.findViewById<FrameLayout>(R.id.valvoro_tvis_container).addView(tvisContainer)

        controlsContainer = view.findViewById(R.id.valvoro_controls_container)
        val controls = layoutInflater.inflate(playerConfiguration.resLiveStreamControls, controlsContainer, false)
        controlsContainer.addView(controls)
        // The inflated root is used when it is the controls view itself; otherwise the view with
        // id live_stream_controls inside it is used.
        liveStreamVideoPanel = controls as? LiveStreamControlsView
            ?: controls.findViewById(R.id.live_stream_controls)
        liveStreamVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer)
        liveStreamVideoPanel.setProgramTitleIsVisible(playerConfiguration.programTitleVisible)
        liveStreamVideoPanel.setProgressBarVisibility(playerConfiguration.isProgressBarVisible)

        // Started last, because later steps use the views assigned above.
        loadRemoteConfigAndStart()
    }

    override fun onResume() {
        super.onResume()
        // Only undoes a pause that actually hid a player.
        if (isHidden) {
            isHidden = false
            valvoroTVPlayer?.setHiddenState(false)
            valvoroTVPlayer?.resumeFromBackground(playerConfiguration.isPlayingInBackground)
        }
    }

    override fun onPause() {
        super.onPause()
        // With no player yet, nothing is recorded, so the next onResume does nothing.
        val player = valvoroTVPlayer ?: return
        isHidden = true
        player.setHiddenState(true)
        player.hidePlayer(playerConfiguration.isPlayingInBackground)
    }

    override fun onDestroyView() {
        // The cast callback is removed and the jobs are cancelled before the player is released,
        // so no route event or pending load reaches a released player or a destroyed view.
        castRouter?.removeCallback(castCallback)
        configJob?.cancel()
        playerJob?.cancel()
        releasePlayer()
        epgProvider?.releaseEpgProvider()
        epgProvider = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Coroutines still pending at this point are cancelled with the scope.
        scope.cancel()
        super.onDestroy()
    }

    // endregion

    // region remote config

    private fun loadRemoteConfigAndStart() {
        val url = arguments?.getString(ARG_REMOTE_CONFIG_URL)
        // Cancels an earlier load, such as one still running when retry is pressed.
        configJob?.cancel()
        configJob = scope.launch {
            try {
                // A missing URL is thrown as an IOException so that it takes the same error path
                // as a failed download.
                val remoteConfig = loadRemoteConfig(url ?: throw IOException("No remote config URL"))
                applyRemoteConfig(remoteConfig, this@ValvoroTVPlayerFragment, url)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that cancelling the job (for example in
                // onDestroyView) does not show an error dialog.
                throw e
            } catch (e: Exception) {
                // Any other failure, whether HTTP, parsing or applyRemoteConfig, is logged and
                // shown with a newly generated error code.
                Loggi.e(TAG, "Remote config failed", e)
                removePlayerAndShowError(IdHelper.generateErrorCode())
            }
        }
    }

    /**
     * The config's SHA-256 goes to the API mustaches as its checksum.
     */
    private suspend fun loadRemoteConfig(url: String): RemoteConfig = withContext(Dispatchers.IO) {
        // Mustaches in the URL are replaced before the request is built.
        val request = Request.Builder().url(StringUtils.replaceMustachesInUrl(url, apiMustacheResolver)).build()
        // The blocking call runs on Dispatchers.IO, and use closes the response on every path.
        RetrofitSimpleClient.getOkHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw HttpRequestException(response.code)
            val body = response.body?.string() ?: throw IOException("Empty remote config")
            // The hash covers the body's UTF-8 bytes and is set before parsing, so even a body
            // that later fails to parse updates the checksum.
            val digest = MessageDigest.getInstance("SHA-256").digest(body.toByteArray())
            // Each byte becomes two lowercase hex digits (0x0a gives "0a", -1 gives "ff"), so the
            // 32-byte digest gives 64 characters.
            apiMustacheResolver.setConfigCheckSum(digest.joinToString("") { "%02x".format(it) })
            // A null parse result is treated as an empty config.
            Gson().fromJson(body, RemoteConfig::class.java) ?: throw IOException("Empty remote config")
        }
    }

    internal fun initValvoroTracker(tracking: Tracking?) {
        // The previous tracker is released before it is replaced, so only one remains.
        valvoroStatisticTracker?.releaseTracker()
        valvoroStatisticTracker = ValvoroStatisticTracker(
            TrackingConfigMapper.mapConfigToInfo(tracking),
            apiMustacheResolver,
            RetrofitSimpleClient.getOkHttpClient()
        )
    }

    /**
     * Peer-to-peer delivery is used when the config gives the engine a key.
     */
    internal fun initTeleport(teleportConfig: TeleportConfig) {
        // A non-empty value in any one of the three keys is enough.
        val hasKey = listOf(teleportConfig.apiKey, teleportConfig.hlsApiKey, teleportConfig.dashApiKey)
            .any { !it.isNullOrEmpty() }
        // Null otherwise; that null goes to LiveStreamLoader and is what the buffering log reports
        // as off.
        teleportSDK = if (hasKey) TeleportSDK.getInstance() else null
    }

    internal fun setupForceCappingCheckerJob(forcedCappingConfigUrl: String?, reloadAfterMsec: Long) {
        // Replaces an earlier checker instead of running two.
        forceCappingCheckJob?.cancel()
        forceCappingCheckJob = scope.launch {
            checkForceCapping(forcedCappingConfigUrl, this@ValvoroTVPlayerFragment, reloadAfterMsec)
        }
    }

    /**
     * Without a first frame or advert in time, the stream counts as failed.
     */
    internal fun setupBufferingTimeoutChecker(timeoutMsec: Int) {
        bufferingTimeoutJob?.cancel()
        bufferingTimeoutJob = scope.launch {
            // For example, 15000 waits 15 s on the main scope; releasePlayer or a new call cancels
            // the wait.
            delay(timeoutMsec.toLong())
            // Reports an error only if firstStart is still true when the delay ends.
            if (firstStart) {
                val errorCode = IdHelper.generateErrorCode()
                // The same code goes to the tracker and to the dialog, so the two can be matched.
                valvoroTVPlayer?.trackMainContentError("No first play or ad in $timeoutMsec ms", errorCode, ErrorId.LS)
                removePlayerAndShowError(errorCode)
            }
        }
    }

    /**
     * Scans for cast devices that can run the config's receiver application.
     */
    internal fun startCastDiscovery(sender: String?) {
        Loggi.d(TAG, "cast receiver: $sender")
        // Old callbacks and routes are dropped first, so a new discovery starts from an empty
        // list.
        castRouter?.removeCallback(castCallback)
        castRoutes.clear()
        val context = context ?: return
        // With no context or no receiver id, discovery stays off.
        if (sender.isNullOrEmpty()) return
        val selector = MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(sender))
            .build()
        castRouter = MediaRouter.getInstance(context).also {
            // Devices the router already knows are not reported again through onRouteAdded.
            castRoutes.addAll(it.routes.filter { route -> route.matchesSelector(selector) })
            // Active scanning is requested while the callback is registered.
            it.addCallback(selector, castCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)
        }
    }

    /**
     * Once the stream plays, the devices found so far are offered in the device list.
     */
    private fun offerCastDevices() {
        val router = castRouter ?: return
        val context = context ?: return
        // Routes stay queued until a router, a context and a STARTED player are all present.
        if (castRoutes.isEmpty() || valvoroTVPlayer?.state != VideoPlayer.State.STARTED) return
        val routes = castRoutes.toList()
        // A snapshot is taken and the list cleared, so each route is offered once and later routes
        // start a new list.
        castRoutes.clear()
        val dialog = SelectCafDeviceDialogBuilder(context)
            .setDevices(ArrayList(routes.map { ChromeCastDeviceViewModel(it.id, it.name) }))
            .setOnItemSelect { device -> routes.firstOrNull { it.id == device.id }?.let { router.selectRoute(it) } }
            .build()
        showDialogSafely(dialog)
    }

    // endregion

    // region playback

    /**
     * Asks the APIs for the stream, then plays the first URL; the others wait in the resolver's
     * queue for restartPlayer.
     */
    internal fun initializePlayer() {
        // A new load replaces an unfinished one.
        playerJob?.cancel()
        playerJob = scope.launch {
            try {
                val apiDataSource = LiveStreamApiDataSourceMapper.mapFromPlayerConfig(playerConfiguration)
                val info = LiveStreamLoader(apiDataSource, apiMustacheResolver, teleportSDK).load()
                val sources = LiveStreamLoader.mapSources(info, playerConfiguration.initialBitrate).toMutableList()
                // The reserve URL goes ahead of the API's sources, with VideoType.UNKNOWN and
                // timestamp 0; API sources [A, B] plus reserve R give [R, A, B].
                vLightReserveUrl()?.let { reserve ->
                    sources.add(0, SourceInfo(VideoType.UNKNOWN, StreamUrl(reserve), 0L, info.serverTimeZoneDelta, playerConfiguration.initialBitrate))
                }
                // These fields are only updated after a successful load, so a failed load leaves
                // earlier values in place.
                liveStreamApiDataSource = apiDataSource
                liveStreamInfo = info
                liveStreamInfoResolver = LiveStreamInfoResolver(info, sources)
                startEpg(apiDataSource.epgApiUrl)
                playNextSource()
            } catch (e: CancellationException) {
                throw e
            } catch (e: StreamFormatInfoException) {
                Loggi.e(TAG, "Streams API", e)
                removePlayerAndShowError(IdHelper.generateErrorCode(), e.errorId)
            } catch (e: Exception) {
                Loggi.e(TAG, "Streams API", e)
                removePlayerAndShowError(IdHelper.generateErrorCode())
            }
        }
    }

    private suspend fun vLightReserveUrl(): String? {
        // Without an access_token argument, decoding is skipped.
        if (arguments?.getString("access_token").isNullOrEmpty()) return null
        // A token that cannot be decoded also gives null, meaning no reserve URL.
        val vLightConfig = VLightUtils.getAndDecodeToken(arguments, apiMustacheResolver) ?: return null
        return VLightUtils.getActualUrl(vLightConfig).url
    }

    private fun startEpg(epgApiUrl: String?) {
        // The previous provider is released before it is replaced.
        epgProvider?.releaseEpgProvider()
        // A null or empty URL leaves the EPG off; otherwise this fragment serves as both its
        // API-error and program listener, with the default refresh periods.
        epgProvider = if (epgApiUrl.isNullOrEmpty()) null else EpgProvider(
            EpgInitialData(
                StringUtils.replaceMustachesInUrl(epgApiUrl, apiMustacheResolver),
                EpgProvider.DEFAULT_API_REFRESH_PERIOD,
                EpgProvider.DEFAULT_EPG_REFRESH_PERIOD
            ),
            this,
            this
        )
    }

    private fun playNextSource() {
        // Null when there is no resolver or its sources are used up, and either case ends in the
        // error dialog.
        val sourceInfo = liveStreamInfoResolver?.nextSource()
        if (sourceInfo == null) {
            removePlayerAndShowError(IdHelper.generateErrorCode())
            return
        }
        // If the fragment is detached or the load state is missing, it returns quietly without a
        // player.
        val context = context ?: return
        val info = liveStreamInfo ?: return
        val apiDataSource = liveStreamApiDataSource ?: return
        val completionCallbacks = CompletionCallbacksImpl(this)
        // A new player is built for every source; nothing is reused from the previous one.
        val player = ModernValvoroTVPlayer(
            context,
            liveStreamVideoPanel,
            Util.getUserAgent(context, USER_AGENT_APP),
            adContainer,
            tvisContainer,
            playerConfiguration.isTvPlayer,
            playerView,
            completionCallbacks,
            bufferingPlayerListener,
            teleportBufferingListener,
            adEventsListener,
            false,
            firstStart,
            createAdPlayerSettings(),
            arguments?.getBoolean(ARG_SOFTWARE_AD_RENDER, false) ?: false
        )
        // The field is set before start, so callbacks fired during start (such as
        // offerCastDevices) already see this player.
        valvoroTVPlayer = player
        player.setDisplay(playerView)
        // Carries a pause that happened before this player existed.
        player.setHiddenState(isHidden)
        player.onVideoResolutionChangedListener(object : VideoPlayer.OnVideoResolutionChangedListener {
            override fun onVideoResolutionChanged(width: Int, height: Int) {
                mValvoroTVPlayerListener.onVideoResolutionChanged(width, height)
            }
        })
        player.setOnStateChangedListener(object : VideoPlayer.OnStateChangedListener {
            override fun onStateChanged(state: VideoPlayer.State, contentType: VideoPlayer.ContentType) {
                if (state == VideoPlayer.State.STARTED) {
                    hideWelcomeProgressBar()
                    hideValvoroWelcomeMessage()
                }
            }
        })
        player.setOnChromeCastStateAvailableListener(object : ValvoroTVPlayer.OnChromeCastStateChangedListener {
            override fun onStateChanged(state: VideoPlayer.State) {
                // This is the path that offers the routes collected while the stream was still
                // loading.
                if (state == VideoPlayer.State.STARTED) offerCastDevices()
            }
        })
        // The quality saved by the quality dialog is applied before playback starts.
        player.setQuality(QualityUtils.getFromSharedPreferences(context))

        val playerDataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(
            liveStreamInfoResolver,
            sourceInfo,
            null,
            playerConfiguration,
            playerConfiguration.playAfterInit,
            GeoInfo(info.countryCode, info.geoZone),
            OrbitDependentlyDataSource(apiDataSource.adInjectionsApiUrl, apiDataSource.restrictionsApiUrl),
            this,
            needToShowPreRoll
        )
        // The host gets the player before start is called.
        mValvoroTVPlayerListener.onInitValvoroTVPlayer(player)
        player.start(playerDataSource, isHidden, valvoroStatisticTracker, epgProvider)
        // A stream that fails over to the next URL does not show the pre-roll again.
        completionCallbacks.onTryToShowPreRoll()
    }

    /**
     * "third" maps to AdQuartile.THIRD, while null or "fourth" falls back to SECOND; a missing
     * slot behaviour becomes END_SLOT.
     */
    private fun createAdPlayerSettings(): AdPlayerSettings = AdPlayerSettings(
        adQuartile = when (playerConfiguration.adQuartile) {
            "first" -> AdQuartile.FIRST
            "third" -> AdQuartile.THIRD
            else -> AdQuartile.SECOND
        },
        onURLClick = { url -> openUrl(url) },
        isMidrollSkippable = playerConfiguration.isMidrollSkippable,
        isUseMultiVast = playerConfiguration.isUseMultiVast,
        midrollSlotDurationBehaviour = playerConfiguration.midrollSlotDurationBehaviour
            ?: MidrollSlotDurationBehaviour.END_SLOT
    )

    private fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Loggi.e(TAG, "Cannot open $url", e)
        }
    }

    private fun releasePlayer() {
        // Cancels only the checkers tied to the current stream; configJob and playerJob are left
        // to their callers.
        forceCappingCheckJob?.cancel()
        bufferingTimeoutJob?.cancel()
        valvoroTVPlayer?.stop()
        valvoroTVPlayer = null
    }

    /**
     * The next stream URL, after the current one failed.
     */
    internal fun restartPlayer() {
        // Stops the current player on the main thread and tries the next source; when none is
        // left, playNextSource shows the error dialog. The buffering timeout keeps running across
        // the switch.
        runInMainThread {
            valvoroTVPlayer?.stop()
            valvoroTVPlayer = null
            playNextSource()
        }
    }

    internal fun removePlayerAndShowError(errorCode: String, errorId: ErrorId = ErrorId.LS) {
        runInMainThread {
            // The player is released even when the fragment has no context left for the dialog.
            releasePlayer()
            val context = context ?: return@runInMainThread
            val dialog = ErrorDialogBuilder(context, errorId, errorCode)
                .setOnRetryClickButton { retry() }
                .setOnExitClickButton {
                    // Otherwise the exit button only closes the dialog.
                    if (playerConfiguration.closeActivityWhenNegative) activity?.finish()
                }
                .build()
            showDialogSafely(dialog)
        }
    }

    /**
     * Starts over from the remote config, so a stream API that failed is asked again.
     */
    private fun retry() {
        // Shows the loader again and marks the next attempt as a first start for the buffering
        // timeout.
        largeProgressBar.visibility = View.VISIBLE
        firstStart = true
        loadRemoteConfigAndStart()
    }

    internal fun showQualitySelectDialog() {
        val context = context ?: return
        val player = valvoroTVPlayer ?: return
        // The dialog preselects the current quality.
        val dialog = SelectQualityDialogBuilder(context)
            .setSelectedQuality(player.getQuality())
            .setOnClickOkButton { quality ->
                QualityUtils.saveToSharedPreferences(context, quality)
                // The field is read again at click time, so the choice reaches whichever player is
                // current then.
                valvoroTVPlayer?.setQuality(quality)
            }
            .build()
        showDialogSafely(dialog)
    }

    // endregion

    // region views

    internal fun hideViewsForChromecast() {
        // Hides the video surface and controls, along with both loading indicators.
        playerView.visibility = View.GONE
        controlsContainer.visibility = View.GONE
        hideWelcomeProgressBar()
        hideValvoroWelcomeMessage()
    }

    internal fun showDefaultBlackoutMessage() {
        blackoutMessage.visibility = View.VISIBLE
    }

    internal fun hideDefaultBlackoutMessage() {
        blackoutMessage.visibility = View.GONE
    }

    internal fun hideWelcomeProgressBar() {
        largeProgressBar.visibility = View.GONE
    }

    internal fun hideValvoroWelcomeMessage() {
        logoProgressBar.visibility = View.GONE
    }

    // endregion

    // region EPG and secondary APIs

    override fun newProgramStarted(program: Program) {
        // EPG events are posted to the main thread before they touch the views.
        runInMainThread(ProgramStartedUpdate(this, program))
    }

    override fun onTvisUrlChanged() {
        // Asks the current player, if any, to start the tvis service on the main thread.
        runInMainThread { valvoroTVPlayer?.startTvisServiceIfNeed() }
    }

    override fun onEpgApiRequestHttpErrorCode(code: Int, url: String, exception: HttpRequestException) {
        // Each of the four API-error callbacks passes the URL and exception to the tracker, and
        // does nothing before a tracker exists.
        valvoroStatisticTracker?.apiError(url, exception)
    }

    override fun onEpgApiParseResponseError(url: String, exception: Exception) {
        valvoroStatisticTracker?.apiError(url, exception)
    }

    override fun onRequestHttpErrorCode(code: Int, url: String, exception: HttpRequestException) {
        valvoroStatisticTracker?.apiError(url, exception)
    }

    override fun onParseResponseError(url: String, exception: Exception) {
        valvoroStatisticTracker?.apiError(url, exception)
    }

    // endregion
}

/*
 * Wraps a parsed VAST document in a full-size frame and builds playable child views from it,
 * caching each stage as a shared deferred result. prepare must run first, since every stage reads
 * the document and settings it stores. unwrap follows wrapper ads over the network down to an
 * inline ad, reporting each step to the processing listener. Child views are built on the main
 * thread with this holder as their listener, so their events reach the holder's own listeners.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.core.getDelayed
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.ctc_android_adsdk.network.NetworkManager
import ru.valvoro.extensions.prepareUrl
import ru.valvoro.interfaces.AdView
import ru.valvoro.models.Ad
import ru.valvoro.models.Creative
import ru.valvoro.models.FileType
import ru.valvoro.models.MediaFile
import ru.valvoro.models.VAST
import ru.valvoro.models.VPaidModel
import ru.valvoro.models.VPaidParameters
import ru.valvoro.models.VPaidViewMode
import ru.valvoro.models.VastVideoModel

class VASTHolderView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdView, AdViewListener {
    /**
     * Null when prepare receives settings of another type; calls then fall back to empty strings
     * or false, and child views skip their prepare call.
     */
    internal var settings: VastSettings? = null
    /**
     * Set only by prepare; reading vastAds earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var vast: VAST
    /**
     * Fixed per holder and attached to every listener report.
     */
    internal val sessionId = UUID.randomUUID().toString()

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Computed once: when pods exist, the second element of each pair is used and the plain ad
     * list is ignored. A later prepare call does not change the cached list.
     */
    internal val vastAds by lazy {
        if (vast.pods.isNotEmpty()) {
            vast.pods.map { it.second }
        } else {
            vast.ads.toList()
        }.filterNotNull().getDelayed().map(adToInLine(this))
    }

    internal val vastMetas by lazy { vastAds.map(inLineToMeta(this)) }

    /**
     * Each lazy deferred starts in GlobalScope on first read, and later reads get the same
     * deferred, so the load runs at most once and callers share its result or failure.
     */
    private val metaPromise by lazy {
        GlobalScope.async {
            loadMeta(this@VASTHolderView)
        }
    }

    internal val prepareAd by lazy {
        GlobalScope.async {
            loadPrepareAd(this@VASTHolderView)
        }
    }

    private val playPromise by lazy {
        GlobalScope.async {
            loadPlay(this@VASTHolderView)
        }
    }

    /**
     * The child views are the keys of the map prepareAd yields; null answers are skipped and the
     * rest flattened.
     */
    override suspend fun getCreativeMimetype() = prepareAd.await().keys.mapNotNull {
        it.getCreativeMimetype()
    }.flatten()

    override suspend fun getVastURL() = prepareAd.await().keys.mapNotNull {
        it.getVastURL()
    }.flatten()

    override suspend fun getCreativeURL() = prepareAd.await().keys.mapNotNull {
        it.getCreativeURL()
    }.flatten()

    /**
     * Views reporting null are skipped; durations of 15 and 30 give 45.
     */
    override suspend fun getAdDuration(): Int = prepareAd.await().keys.mapNotNull {
        it.getAdDuration()
    }.sum()

    suspend fun getMeta() = metaPromise.await()

    internal fun fetchAdContentAsync(ad: Ad) = GlobalScope.async {
        unwrap(ad, 0)
    }

    /**
     * Возвращает первый видеофайл с битрейтом ниже bitrate.
     * Если такого нет — первый файл из списка с битрейтом не ниже bitrate, а если нет и его — первый из списка
     */
    private fun getPreferredBitrateFile(
        files: List<MediaFile>,
        bitrate: Double = Double.MAX_VALUE
    ): MediaFile {
        // Both selectors use a Boolean key. After the filter every key is true, so maxByOrNull
        // yields the first matching video file; in the fallback, false sorts before true. For
        // video files of 800 and 300 with the default limit, 800 is returned. An empty list makes
        // the !! throw NullPointerException.
        return files.filter { it.fileType == FileType.VIDEO }
            .filter { it.bitrate < bitrate }
            .maxByOrNull { it.bitrate < bitrate }
            ?: files.minByOrNull { it.bitrate < bitrate }!!
    }

    internal fun makeVastVideoModel(ad: Ad, currentCreative: Creative.Linear) =
        VastVideoModel(
            adId = ad.ID,
            contentType = getPreferredBitrateFile(currentCreative.mediaFiles).mimeType,
            videoUrl = getPreferredBitrateFile(currentCreative.mediaFiles).url,
            vastUrl = currentCreative.vastUrl,
            trackingEvents = currentCreative.trackingEvents,
            extensions = ad.extensions,
            impression = ad.impression,
            creativeDuration = currentCreative.duration,
            skipOffset = currentCreative.skipOffset,
            videoClicks = currentCreative.videoClicks,
            errors = ad.errors
        )

    /**
     * A creative without a VPAID file makes first throw NoSuchElementException.
     */
    internal fun makeVpaidModel(ad: Ad.InLine, currentCreative: Creative.Linear): VPaidModel {
        return VPaidModel(
            url = currentCreative.mediaFiles.first { it.fileType == FileType.VPAID }.url,
            mime = currentCreative.mediaFiles.first { it.fileType == FileType.VPAID }.mimeType,
            adParameter = currentCreative.vastUrl,
            parameters = currentCreative.mediaFiles.first { it.fileType == FileType.VPAID }.let {
                VPaidParameters(
                    width = it.width.toInt(),
                    height = it.height.toInt(),
                    bitrate = it.bitrate,
                    viewMode = VPaidViewMode.FULLSCREEN,
                    desiredBitrate = currentCreative.adParameters
                )
            },
            adExtension = ad.extensions,
            videoClicks = currentCreative.videoClicks.toList(),
            impression = ad.impression,
            trackingEvents = currentCreative.trackingEvents
        )
    }

    internal suspend fun prepareMraid(
        url: String,
        htmlLink: String
    ): MraidView {
        // The download is awaited off the main thread; only building the view switches to
        // Dispatchers.Main.
        val html = NetworkManager.getData(
            htmlLink, true, settings?.userAgent ?: ""
        ).await()
        return withContext(Dispatchers.Main) {
            buildMraid(
                this@VASTHolderView,
                html
            )
        }
    }

    internal suspend fun prepareVPaidView(vpaidModel: VPaidModel): VPaidView =
        withContext(Dispatchers.Main) {
            VPaidView(context).apply {
                // Registering the holder sends the child's quartile, finish and error events
                // through the onAd methods below.
                multicast.addDelegate(this@VASTHolderView)
                settings?.let { prepare(vpaidModel, it) }
            }
        }

    internal suspend fun prepareVideoView(model: VastVideoModel): VASTVideoView =
        withContext(Dispatchers.Main) {
            VASTVideoView(context).apply {
                multicast.addDelegate(this@VASTHolderView)
                this@VASTHolderView.settings?.let { prepare(model, it) }
            }
        }

    override fun beginCaching() {
    }

    /**
     * A second call waits on the same deferred instead of starting playback again.
     */
    override suspend fun play() {
        playPromise.await()
    }

    override fun release() {
        GlobalScope.launch(Dispatchers.Main) {
            // Views are released once preparation has finished, so those it is still making are
            // released too; a failed preparation made none. The work runs on the main thread
            // because it touches views.
            runCatching { prepareAd.await() }.getOrNull()?.forEach { it.key.release() }
        }
    }

    override suspend fun prepare(data: Any?, adSettings: AdSettings?) {
        // A non-VAST argument throws ClassCastException, while settings of another type just leave
        // settings null.
        vast = data as VAST
        settings = adSettings as? VastSettings
    }

    /**
     * Работа с рекурсией: передаем в unwrap текущую глубину nestingCount. При достижении 5 — рекурсия будет завершена с exception
     */
    private suspend fun unwrap(wrapper: Ad?, nestingCount: Int): Ad.InLine? {
        // A chain of five wrappers reaches depth five inside the fifth wrapper's try block, so the
        // exception below is caught there: that wrapper reports an error, fires its error URLs and
        // returns null, which outer levels simply return.
        if (nestingCount < 5) {
            when (wrapper) {
                is Ad.InLine -> return wrapper.apply {
                    settings?.vastProcessingListener?.endProcessingAd(
                        mapAdToAdData(
                            this,
                            sessionId
                        )
                    )
                }
                is Ad.Wrapper -> {
                    settings?.vastProcessingListener?.gotWrapperAd(
                        mapAdToAdData(
                            wrapper,
                            sessionId
                        )
                    )
                    try {
                        // Placeholders are filled before fetching, but the parser receives the
                        // unfilled URI.
                        wrapper.referenceUri
                            .prepareUrl(settings?.valuesForMustaches, settings?.valuesForBrackets)
                            .let {
                                // Only the first fetched ad is followed, with the wrapper merged
                                // into it. With no ads, null is passed down and returned through
                                // the else branch.
                                return unwrap(
                                    VAST.createFromXml(
                                        wrapper.referenceUri, NetworkManager.getData(
                                            it,
                                            settings?.forceHttps ?: false,
                                            settings?.userAgent ?: ""
                                        ).await()
                                    ).ads.firstOrNull()
                                        ?.apply { plusAssign(wrapper) } ?: run {
                                        settings?.vastProcessingListener?.gotNoBannerWhileUnwrap(
                                            mapAdToAdData(wrapper, sessionId)
                                        )
                                        null
                                    },
                                    nestingCount + 1
                                )
                            }
                    } catch (e: Exception) {
                        settings?.vastProcessingListener?.gotErrorWhileUnwrap(
                            mapAdToAdData(wrapper, sessionId),
                            e
                        )
                        wrapper.errors.map {
                            Uri.parse(
                                it.prepareUrl(
                                    settings?.valuesForMustaches,
                                    settings?.valuesForBrackets
                                )
                            )
                        }.forEach {
                            // Each error URL goes out in its own IO coroutine without waiting, so
                            // null is returned before the pings finish.
                            GlobalScope.launch(Dispatchers.IO) {
                                sendErrorUrl(it, this@VASTHolderView)
                            }
                        }
                        return null
                    }
                }
                else -> return null
            }
        } else {
            throw Exception("Vast loading recursion")
        }
    }

    override val multicast = MulticastDelegate<AdViewListener>()

    /**
     * Each handler rebroadcasts a child's event to the holder's listeners, passing the child as
     * the view.
     */
    override fun onAdFirstQuartile(view: AdView) {
        multicast(VASTHolderViewOnAdFirstQuartileLambda(view))
    }

    override fun onAdMidpoint(view: AdView) {
        multicast(VASTHolderViewOnAdMidpointLambda(view))
    }

    override fun onAdThirdQuartile(view: AdView) {
        multicast(VASTHolderViewOnAdThirdQuartileLambda(view))
    }

    override fun onAdFinished(view: AdView) {
        multicast { it.onAdFinished(view) }
    }

    override fun onAdError(view: AdView) {
        multicast { it.onAdError(view) }
    }

    /**
     * Suspends until preparation ends and rethrows its failure.
     */
    override suspend fun getAllViews(): List<AdView> = prepareAd.await().keys.toList()
}

package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.view.View
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdView

/**
 * One advert of a slot: a VAST URL, or a Yandex instream page. prepareAd loads it and readies its
 * view, playAd shows the view in the player's ad container until the advert ends.
 */
class AdViewer private constructor(
    private val settings: ComplexSettings,
    private val vastUrl: String?,
    private val loadProvider: suspend AdViewer.() -> AdContentProvider<*>?
) : CoroutineScope {

    constructor(settings: ComplexSettings, vastUrl: String) :
        this(settings, vastUrl, { loadAdContentProvider(vastUrl, settings) })

    constructor(settings: ComplexSettings, pageId: String, categoryId: String?, params: Map<String, String>) :
        this(settings, null, { loadYandexContentProvider(pageId, categoryId, params) })

    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    val context: Context
        get() = settings.context()

    /** Held here as well, because a view's multicast keeps its listeners only weakly. */
    private var adViewListener: AdViewListener? = null
    private var adView: AdView? = null
    private var preparedView: AdView? = null

    private val preparation: Deferred<AdView> by lazy {
        async(start = CoroutineStart.LAZY) { prepare() }
    }

    private suspend fun prepare(): AdView {
        val provider = loadProvider()
            ?: throw IllegalStateException("No advert could be loaded from ${vastUrl ?: "the ad network"}")
        val view = provider.adView()
        adView = view
        adViewListener?.let { view.multicast.addDelegate(it) }
        view.prepare(provider.getData().await(), settings)
        // Waits until every creative of the advert is ready to play.
        view.getAllViews()
        preparedView = view
        return view
    }

    /**
     * Loads the advert once; later calls wait for the same load. A load that fails or takes too
     * long throws.
     */
    suspend fun prepareAd() {
        preparation.await()
    }

    /**
     * Prepares the advert if that has not been done, then plays it to its end in the player's ad
     * container and takes its view out again.
     */
    suspend fun playAd() {
        val view = preparation.await()
        try {
            playAdInContainer(settings.adCallbacks?.getAdContainer(), view)
        } finally {
            removeAdView()
            view.release()
        }
    }

    fun setAdViewListener(listener: AdViewListener) {
        adViewListener = listener
        adView?.multicast?.addDelegate(listener)
    }

    fun removeView() {
        (adView as? View).removeViewFromParent()
    }

    /**
     * Stops loading or playing: the view is released and taken out of its container.
     */
    fun cancel() {
        job.cancel()
        adView?.release()
        removeView()
    }

    suspend fun getAllViews(): List<AdView> = preparedView?.getAllViews() ?: emptyList()

    /** The advert's length in milliseconds; 0 until it is prepared. */
    suspend fun getAdDuration(): Int = preparedView?.getAdDuration() ?: 0

    suspend fun getVastURL(): String? = preparedView?.getVastURL()?.firstOrNull() ?: vastUrl

    suspend fun getCreativeURL(): String? = preparedView?.getCreativeURL()?.firstOrNull()

    suspend fun getCreativeMimetype(): String? = preparedView?.getCreativeMimetype()?.firstOrNull()
}

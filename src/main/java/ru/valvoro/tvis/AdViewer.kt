/*
 * The advert runs on the main thread. prepareAd starts a lazy IO coroutine that fetches and
 * unwraps the VAST once. playAd awaits that same Deferred, so calling playAd alone also starts the
 * fetch. Every tracking URL goes through hit, which fills mustaches and then bracket macros.
 * setMediaPlayHead feeds the stream time to the resolver and the shown view.
 */
package ru.valvoro.tvis

import android.net.Uri
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withTimeoutOrNull
import ru.valvoro.ctc_android_adsdk.network.NetworkManager
import ru.valvoro.extensions.processMustaches
import ru.valvoro.extensions.toXml
import ru.valvoro.tvis.brackets.AdBracketsResolver
import ru.valvoro.tvis.extensions.xpath
import ru.valvoro.tvis.models.Ad
import ru.valvoro.tvis.models.Creative
import ru.valvoro.tvis.models.Extension
import ru.valvoro.models.TrackingEvent.EventType
import ru.valvoro.tvis.settings.ComplexSettings
import ru.valvoro.tvis.views.NonLinearView

/**
 * One interactive advert: prepareAd fetches its VAST and unwraps it to the InLine, playAd shows
 * the InLine's NonLinear creative over the stream, where the advert places it, for its suggested
 * duration, and tracks it.
 */
class AdViewer(private val settings: ComplexSettings, private val url: String) : CoroutineScope {

    /**
     * With a SupervisorJob, one failing coroutine does not cancel the others.
     */
    private val job = SupervisorJob()
    /**
     * Main dispatcher, because show adds and removes Android views.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job
    /**
     * One id per AdViewer, passed with every listener callback.
     */
    private val sessionId = UUID.randomUUID().toString()
    /**
     * The resolver is built on first use, by setMediaPlayHead or by hit.
     */
    private val brackets by lazy { AdBracketsResolver(settings.activityContext()) }
    private var view: NonLinearView? = null

    /**
     * The lazy property and the lazy start work together, so process runs at most once however
     * often prepareAd or playAd is called.
     */
    private val preparation: Deferred<Ad.InLine?> by lazy {
        async(Dispatchers.IO, start = CoroutineStart.LAZY) { process() }
    }

    /** Completes with the InLine the advert unwraps to, or null; a failed fetch throws. */
    fun prepareAd(): Deferred<Ad.InLine?> = preparation.also { it.start() }

    /**
     * A failed preparation rethrows here, so the returned Deferred fails too.
     */
    fun playAd(): Deferred<Unit> = async { show(preparation.await()) }

    suspend fun setMediaPlayHead(mediaPlayHead: Long) {
        brackets.setFrameTimestamp(mediaPlayHead)
        view?.setMediaPlayHead(mediaPlayHead)
    }

    /**
     * The cancelled show would remove its view only when it resumes, so removeView here takes it
     * off the screen at once.
     */
    fun cancel() {
        job.cancel()
        view?.let { removeView(it) }
    }

    /**
     * Only the first Ad element that parses to a non-null Ad is used, and null comes back when
     * none does. A network failure propagates from await.
     */
    private suspend fun fetchFirstAd(url: String): Ad? {
        val xml = NetworkManager.getData(url, settings.forceHttps, settings.userAgent).await()
        return xml.toXml().xpath("Ad").firstNotNullOfOrNull { Ad.createFromXml(it) }
    }

    /**
     * Follows wrappers, at most MAX_WRAPPERS deep, merging each into the ad it points to. The
     * listener hears endProcessingAd once, with null when no InLine was reached.
     */
    private suspend fun process(): Ad.InLine? {
        val listener = settings.vastProcessingListener
        var ad = fetchFirstAd(url)
        var depth = 0
        while (ad is Ad.Wrapper) {
            val wrapper: Ad.Wrapper = ad
            listener?.gotWrapperAd(wrapper, sessionId)
            ad = try {
                // This is checked before fetching. After five wrappers have been followed, the
                // next one makes depth 6 and throws, and the catch turns that into a null ad.
                if (++depth > MAX_WRAPPERS) throw IllegalStateException("Vast loading recursion")
                // The fetched ad takes in the wrapper through plusAssign before the loop tests it
                // again. An empty result ends the loop with null.
                fetchFirstAd(wrapper.referenceUri.processMustaches(settings.valuesForMustaches))
                    ?.apply { plusAssign(wrapper) }
                    ?: null.also { listener?.gotNoBannerWhileUnwrap(wrapper, sessionId) }
            } catch (e: Exception) {
                // Any failure, whether a fetch error or the depth limit, is reported, and the
                // wrapper's error URLs are hit.
                listener?.gotErrorWhileUnwrap(wrapper, e, sessionId)
                wrapper.errors.forEach { hit(it) }
                null
            }
        }
        // Null, or any ad that is not InLine, gives null.
        val inLine = ad as? Ad.InLine
        listener?.endProcessingAd(inLine, sessionId)
        return inLine
    }

    private suspend fun show(inLine: Ad.InLine?) {
        // Only the first NonLinear creative is shown. Without one, nothing is tracked or reported.
        val creative = inLine?.creatives?.filterIsInstance<Creative.NonLinear>()?.firstOrNull() ?: return
        val listener = settings.vastProcessingListener
        // Reads the first extension of the given class. With no such extension the defaults give
        // the whole player, so a width of 40 alone yields 0, 0, 40, 100.
        fun percents(type: Class<out Extension>, fallback: Double): Double =
            inLine.extensions.firstOrNull { type.isInstance(it) }?.let {
                when (it) {
                    is Extension.TVISIFrameLeftInPlayerPercents -> it.value
                    is Extension.TVISIFrameTopInPlayerPercents -> it.value
                    is Extension.TVISIFrameWidthInPlayerPercents -> it.value
                    is Extension.TVISIFrameHeightInPlayerPercents -> it.value
                    else -> null
                }
            } ?: fallback
        settings.vastTrackingListener?.onSizeChanged(
            percents(Extension.TVISIFrameLeftInPlayerPercents::class.java, 0.0),
            percents(Extension.TVISIFrameTopInPlayerPercents::class.java, 0.0),
            percents(Extension.TVISIFrameWidthInPlayerPercents::class.java, 100.0),
            percents(Extension.TVISIFrameHeightInPlayerPercents::class.java, 100.0)
        )
        val adView = NonLinearView(settings.activityContext())
        adView.prepare(creative, settings) {
            creative.videoClicksTracking.forEach { hit(it.toString()) }
        }
        view = adView
        val container = settings.inlineView()
        container.addView(adView)
        listener?.startPlayingAd(inLine, sessionId)
        inLine.impression.forEach { hit(it) }
        track(creative, EventType.creativeView)
        track(creative, EventType.start)
        try {
            // Seconds become milliseconds, so 15 becomes 15000. A timeout returns null, which
            // tracks complete. A close within the time returns Unit, which tracks close.
            val closedEarly = withTimeoutOrNull(creative.minSuggestedDuration * 1000L) { adView.closed.await() }
            track(creative, if (closedEarly == null) EventType.complete else EventType.close)
        } finally {
            // This also runs on cancellation or a failed track, so the view is still removed and
            // endPlayingAd is still heard.
            removeView(adView)
            listener?.endPlayingAd(inLine, sessionId)
        }
    }

    private fun removeView(adView: NonLinearView) {
        (adView.parent as? android.view.ViewGroup)?.removeView(adView)
        adView.release()
        // The view is cleared only if it still refers to this one.
        if (view === adView) view = null
    }

    private fun track(creative: Creative.NonLinear, type: EventType) {
        creative.trackingEvents.filter { it.type == type }.forEach { hit(it.trackUrl) }
    }

    /**
     * Mustaches are filled first, so a bracket macro inside a mustache value is filled as well.
     */
    private fun hit(url: String) {
        val ready = brackets.prepareUrl(url.processMustaches(settings.valuesForMustaches))
        NetworkManager.touch(Uri.parse(ready), settings.forceHttps, settings.userAgent)
    }

    private companion object {
        /**
         * This counts wrapper fetches; the first request is not included.
         */
        const val MAX_WRAPPERS = 5
    }
}

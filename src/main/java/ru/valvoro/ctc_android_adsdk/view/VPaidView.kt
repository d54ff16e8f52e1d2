/*
 * Hosts a VPAID ad unit in a WebView. prepare() builds a page that loads the unit's script into
 * vpaidAd. When the page finishes, the client registers the event controller and calls initAd with
 * the model's size, view mode, bitrate and parameters. play() waits for AdLoaded, calls startAd,
 * then suspends until the unit stops, is skipped, closed or fails, or until release() runs. Events
 * hit the model's tracking URLs of the matching type, and some are passed on to the listeners.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.network.NetworkManager
import ru.valvoro.extensions.executeJs
import ru.valvoro.extensions.prepareUrl
import ru.valvoro.interfaces.AdView
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VPaidModel
import ru.valvoro.models.VideoClick

/**
 * Runs a VPAID ad unit in a WebView: the page loads the unit's script, the unit is initialised
 * once the page is ready, and play() starts it and waits until it stops, is skipped, closed or
 * fails. Its events are tracked and passed on to the listeners.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class VPaidView(context: Context) : FrameLayout(context), AdView, VPaidEventListener {

    override val multicast = MulticastDelegate<AdViewListener>()

    private val webView = WebView(context)
    private var model: VPaidModel? = null
    private var settings: VastSettings? = null
    /**
     * Completed by onAdLoaded; play() waits on it so startAd is never sent before the unit reports
     * loaded.
     */
    private val loaded = CompletableDeferred<Unit>()
    /**
     * Completed by a stop, skip, user close, error or release; later completions are ignored.
     */
    private val finished = CompletableDeferred<Unit>()

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView.settings.javaScriptEnabled = true
        val controller = VPaidEventController(webView, this)
        webView.addJavascriptInterface(controller, jsNsVpaidEvents)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                val model = model ?: return
                controller.registerEvents()
                val parameters = model.parameters
                // Wrapping AdParameters in a JSONObject escapes quotes in its text, so the value
                // can be put into the script as an object literal.
                val creativeData = JSONObject().put("AdParameters", model.adParameter)
                // The environment object hands the unit the page's slot div and video element,
                // which prepare() put in the page.
                webView.executeJs(
                    "$vpaidJsVar.initAd(${parameters.width}, ${parameters.height}, " +
                        "'${parameters.viewMode.value}', ${parameters.bitrate}, $creativeData, " +
                        "{slot: document.getElementById('slot'), videoSlot: document.getElementById('video')})"
                )
            }
        }
    }

    override suspend fun prepare(data: Any?, adSettings: AdSettings?) {
        val model = data as VPaidModel
        this.model = model
        settings = adSettings as? VastSettings
        // The script at model.url must define getVPAIDAd(); the page stores its result in vpaidAd,
        // the variable that initAd and startAd are called on.
        val page = "<html><body style=\"margin:0\"><div id=\"slot\"></div>" +
            "<video id=\"video\" style=\"width:100%;height:100%\"></video>" +
            "<script src=\"${model.url}\"></script>" +
            "<script>var $vpaidJsVar = getVPAIDAd();</script></body></html>"
        withContext(Dispatchers.Main) {
            // With the unit's URL as base URL, relative references in the page resolve against it.
            webView.loadDataWithBaseURL(model.url, page, "text/html", "utf-8", null)
        }
    }

    override suspend fun play() {
        loaded.await()
        webView.executeJs("$vpaidJsVar.startAd()")
        // This returns without telling the listeners the ad finished; only onAdVideoComplete does
        // that.
        finished.await()
    }

    override fun beginCaching() {
    }

    override fun release() {
        finished.complete(Unit)
        webView.post { webView.destroy() }
    }

    override suspend fun getAllViews(): List<AdView> = listOf(this)

    override suspend fun getVastURL(): List<String> = listOfNotNull(model?.url)

    override suspend fun getCreativeURL(): List<String> = listOfNotNull(model?.url)

    override suspend fun getCreativeMimetype(): List<String> = listOfNotNull(model?.mime)

    override suspend fun getAdDuration(): Int = 0

    private fun hit(url: String) {
        // Fills macros from the settings' mustache and bracket maps, then requests the URL;
        // without settings the https rewrite is off and the user agent is empty.
        val ready = url.prepareUrl(settings?.valuesForMustaches, settings?.valuesForBrackets)
        NetworkManager.touch(Uri.parse(ready), settings?.forceHttps ?: false, settings?.userAgent ?: "")
    }

    private fun track(type: TrackingEvent.EventType) {
        // Hits every tracking URL of the type, so a URL listed twice is requested twice; with no
        // model nothing is sent.
        model?.trackingEvents?.filter { it.type == type }?.forEach { hit(it.trackUrl) }
    }

    override fun onAdLoaded() {
        // Lets play() go on to startAd.
        loaded.complete(Unit)
    }

    override fun onAdStopped() {
        finished.complete(Unit)
    }

    override fun onAdSkipped() {
        track(TrackingEvent.EventType.skip)
        multicast { it.onAdSkipped(this) }
        finished.complete(Unit)
    }

    /**
     * Resume is tracked each time the unit reports playing.
     */
    override fun onAdPaused() = track(TrackingEvent.EventType.pause)

    override fun onAdPlaying() = track(TrackingEvent.EventType.resume)

    override fun onAdStarted() {
        track(TrackingEvent.EventType.start)
        track(TrackingEvent.EventType.creativeView)
        multicast { it.onAdStart(this) }
    }

    override fun onAdUserClose() {
        track(TrackingEvent.EventType.close)
        // Tracked as close, but not passed to the listeners as a skip is.
        finished.complete(Unit)
    }

    override fun onAdVideoFirstQuartile() {
        track(TrackingEvent.EventType.firstQuartile)
        multicast { it.onAdFirstQuartile(this) }
    }

    override fun onAdVideoMidPoint() {
        track(TrackingEvent.EventType.midpoint)
        multicast { it.onAdMidpoint(this) }
    }

    override fun onAdVideoThirdQuartile() {
        track(TrackingEvent.EventType.thirdQuartile)
        multicast { it.onAdThirdQuartile(this) }
    }

    override fun onAdVideoComplete() {
        track(TrackingEvent.EventType.complete)
        multicast { it.onAdFinished(this) }
    }

    override fun onAdUserAcceptInvitation() = track(TrackingEvent.EventType.acceptInvitation)

    override fun onAdUserMinimize() {
    }

    override fun onAdExpandedChange() {
        // Passed only to the tracking listener; no URL is hit.
        settings?.vastTrackingListener?.onExpanded()
    }

    override fun onAdDurationChange() {
    }

    override fun onAdImpression() {
        // Each impression URL goes through the macro filling in hit().
        model?.impression?.forEach { hit(it) }
    }

    override fun onAdVolumeChange() {
    }

    /**
     * With playerHandles the player opens the page: the unit's URL, or else the creative's
     * click-through.
     */
    override fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        // Every click URL except through-clicks is hit on each click, whether or not the player
        // opens the page.
        model?.videoClicks?.filter { it.type != VideoClick.ClickType.through }
            ?.mapNotNull { it.clickUrl }?.forEach { hit(it.toString()) }
        multicast { it.onAdClicked(this) }
        if (!playerHandles) return
        // A blank or null URL from the unit falls back to the first through-click; with neither,
        // no page opens and goTo is not reported.
        val target = url?.takeIf { it.isNotBlank() }
            ?: model?.videoClicks?.firstOrNull { it.type == VideoClick.ClickType.through }?.clickUrl?.toString()
            ?: return
        settings?.vastTrackingListener?.goTo()
        // Posted so the URL handler runs on the view's UI thread.
        post { settings?.showUrlHandler?.invoke(target) }
    }

    override fun onAdError() {
        multicast { it.onAdError(this) }
        // An error ends play() as well as telling the listeners.
        finished.complete(Unit)
    }
}

/*
 * Plays an HTML creative in a WebView. prepare() stores the page and the settings, and play()
 * loads the page behind a small injected mraid script, suspends until the page calls close() or
 * release() runs, then tells the listeners the ad finished. The page reaches this view through a
 * JavaScript bridge object.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.AdView

/**
 * Shows an MRAID creative in a WebView. The page gets a minimal mraid object: close() ends play(),
 * open(url) goes to the advertiser's site.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class MraidView(context: Context) : FrameLayout(context), AdView {

    override val multicast = MulticastDelegate<AdViewListener>()

    private val webView = WebView(context)
    private var html = ""
    private var settings: VastSettings? = null
    /**
     * Completed by the page's close() or by release(); a second complete() is ignored, so either
     * may come first.
     */
    private val closed = CompletableDeferred<Unit>()

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(Bridge(), BRIDGE)
    }

    override suspend fun prepare(data: Any?, adSettings: AdSettings?) {
        // The data must be the HTML string; any other type throws ClassCastException.
        html = data as String
        settings = adSettings as? VastSettings
    }

    override suspend fun play() {
        withContext(Dispatchers.Main) {
            // The script goes before the page so window.mraid exists before the creative's own
            // scripts run; a null base URL gives the page about:blank as its origin.
            webView.loadDataWithBaseURL(null, MRAID_SCRIPT + html, "text/html", "utf-8", null)
        }
        closed.await()
        // This also runs after release(), since release() completes closed too.
        multicast { it.onAdFinished(this) }
    }

    override fun beginCaching() {
    }

    override fun release() {
        closed.complete(Unit)
        // Posted, because WebView calls must run on its own thread.
        webView.post { webView.destroy() }
    }

    override suspend fun getAllViews(): List<AdView> = listOf(this)

    override suspend fun getVastURL(): List<String> = emptyList()

    override suspend fun getCreativeURL(): List<String> = emptyList()

    override suspend fun getCreativeMimetype(): List<String> = listOf("text/html")

    override suspend fun getAdDuration(): Int = 0

    /**
     * Its methods run on a WebView thread, not the main thread, so open() posts the URL handler to
     * the view's thread.
     */
    private inner class Bridge {
        @JavascriptInterface
        fun close() {
            settings?.vastTrackingListener?.onClose()
            closed.complete(Unit)
        }

        @JavascriptInterface
        fun open(url: String) {
            settings?.vastTrackingListener?.goTo()
            post { settings?.showUrlHandler?.invoke(url) }
        }
    }

    private companion object {
        const val BRIDGE = "mraidBridge"
        const val MRAID_SCRIPT = "<script>window.mraid={" +
            "getVersion:function(){return '2.0';}," +
            "getState:function(){return 'default';}," +
            "isViewable:function(){return true;}," +
            "addEventListener:function(){},removeEventListener:function(){}," +
            "close:function(){$BRIDGE.close();}," +
            "open:function(u){$BRIDGE.open(u);}};</script>"
    }
}

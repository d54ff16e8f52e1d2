/*
 * The touch area is laid over the WebView, so taps reach onClick and not the page. The
 * three-argument prepare wraps the click-through, so the click callback runs first. Calling the
 * two-argument prepare later would drop that callback.
 */
package ru.valvoro.tvis.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import kotlinx.coroutines.CompletableDeferred
import ru.valvoro.tvis.extensions.MulticastDelegate
import ru.valvoro.tvis.interfaces.AdView
import ru.valvoro.tvis.models.Creative
import ru.valvoro.models.VideoClick.ClickType
import ru.valvoro.tvis.settings.ComplexSettings

/**
 * Shows a NonLinear creative's first resource in a WebView: a URL is loaded, markup is shown as
 * it is. A tap opens the creative's click-through.
 */
@SuppressLint("ViewConstructor")
class NonLinearView(context: Context) : FrameLayout(context), AdView {

    /**
     * Listeners registered here hear onAdFinished from release.
     */
    override val multicast = MulticastDelegate<AdViewListener>()

    /** Completes when the view is released. */
    val closed = CompletableDeferred<Unit>()

    private val webView = WebView(context)
    /**
     * It is added after the WebView, so it is drawn on top and takes the clicks.
     */
    private val touchArea = View(context)
    private var onClick: (() -> Unit)? = null

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(touchArea, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        touchArea.setOnClickListener { onClick?.invoke() }
    }

    /**
     * @param data the Creative.NonLinear to show
     * @param onClickTracking told when the viewer taps the advert
     */
    fun prepare(data: Any, adSettings: ComplexSettings, onClickTracking: () -> Unit) {
        // This must run first, because it overwrites onClick. Without a click-through, show is
        // null and a tap only tracks.
        prepare(data, adSettings)
        val show = onClick
        onClick = {
            onClickTracking()
            show?.invoke()
        }
    }

    override fun prepare(data: Any, adSettings: ComplexSettings) {
        // Any other type of argument throws ClassCastException.
        val creative = data as Creative.NonLinear
        val resource = creative.resources.firstOrNull()
        if (resource != null) {
            val value = resource.value.trim()
            // Only an http or https value is loaded as a URL. Anything else, such as an HTML
            // snippet, is shown as markup with no base URL.
            if (value.startsWith("http://") || value.startsWith("https://")) {
                webView.loadUrl(value)
            } else {
                webView.loadDataWithBaseURL(null, value, "text/html", "utf-8", null)
            }
        }
        // The first through-type click decides. If its URL is null, onClick stays null even when a
        // later one has a URL.
        val clickThrough = creative.videoClicks.firstOrNull { it.type == ClickType.through }?.clickUrl
        onClick = clickThrough?.let { url -> { adSettings.showUrlHandler(url.toString()) } }
    }

    /**
     * Does nothing, because this view does not follow the stream time.
     */
    override suspend fun setMediaPlayHead(mediaPlayHead: Long) {
    }

    override fun release() {
        // complete returns false once the Deferred has completed, so listeners hear the end only
        // once.
        if (closed.complete(Unit)) {
            multicast { it.onAdFinished(this) }
        }
        webView.destroy()
    }
}

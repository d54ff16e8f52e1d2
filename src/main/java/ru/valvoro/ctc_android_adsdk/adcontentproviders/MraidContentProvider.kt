/*
 * Wraps an HTML creative for an MraidView. create() screens the text, the view is built on first
 * use, and the data and meta are ready at once.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta

/**
 * An MRAID page and the MraidView that shows it.
 */
class MraidContentProvider(val html: String, val context: Context) : AdContentProvider<MraidView> {

    /**
     * Built on the first adView() call, so every later call returns the same view.
     */
    private val view: MraidView by lazy { MraidView(context) }

    override fun adView(): MraidView = view

    override suspend fun getData(): Deferred<String> = CompletableDeferred(html)

    override suspend fun getMeta(): Deferred<AdMeta> = CompletableDeferred(VastAdMeta(true))

    companion object {
        /**
         * Null unless the text is an HTML page or fragment.
         */
        fun create(html: String, context: Context): MraidContentProvider? {
            val text = html.trim()
            // Rejects text that does not start with '<', and text with neither an <html nor a
            // <script tag, ignoring case; e.g. "<div>hi</div>" gives null.
            if (!text.startsWith("<") || !text.contains("<html", true) && !text.contains("<script", true)) {
                return null
            }
            return MraidContentProvider(text, context)
        }
    }
}

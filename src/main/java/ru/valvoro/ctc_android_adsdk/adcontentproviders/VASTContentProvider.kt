/*
 * Wraps a parsed VAST document for playback. create() parses the XML root, the holder view is
 * built lazily, the data is ready at once, and the meta waits on the holder view's own loading.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.w3c.dom.Node
import ru.valvoro.ctc_android_adsdk.view.VASTHolderView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.VAST

/**
 * A parsed VAST document and the VASTHolderView that unwraps and plays its ads.
 */
class VASTContentProvider(val vast: VAST, val context: Context) : AdContentProvider<VASTHolderView> {

    private val view: VASTHolderView by lazy { VASTHolderView(context) }

    override fun adView(): VASTHolderView = view

    override suspend fun getData(): Deferred<VAST> = CompletableDeferred(vast)

    /**
     * Runs on the main thread, so a holder view not yet made is built there; under GlobalScope the
     * job outlives any caller's scope.
     */
    override suspend fun getMeta(): Deferred<AdMeta> = GlobalScope.async(Dispatchers.Main) {
        adView().getMeta()
    }

    companion object {
        /**
         * Null when the document's root is not a VAST element.
         */
        fun create(url: String, node: Node, context: Context): VASTContentProvider? {
            // Only the root's node name is checked, with case; a "vast" root gives null.
            if (node.nodeName != "VAST") return null
            return VASTContentProvider(VAST.createFromXml(url, node), context)
        }
    }
}

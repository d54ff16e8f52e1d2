/*
 * Downloads ad markup from a URL and builds a content provider from it, trying VAST first and
 * falling back to MRAID.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.withTimeoutOrNull
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.MraidContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.VASTContentProvider
import ru.valvoro.ctc_android_adsdk.network.NetworkManager
import ru.valvoro.extensions.toXml
import ru.valvoro.interfaces.AdContentProvider

internal suspend fun AdViewer.loadAdContentProvider(url: String, adSettings: AdSettings): AdContentProvider<*>? {
    // Download and parsing together are bounded by 5000 ms; on timeout the result is null.
    return withTimeoutOrNull(5000) {
        val data = NetworkManager.getData(url, adSettings.forceHttps, adSettings.userAgent)
        val dataString = data.await()

        // If VAST creation returns null, the raw string goes to MRAID; null if neither accepts it.
        VASTContentProvider.create(url, dataString.toXml(), context)
                ?: MraidContentProvider.create(dataString, context)
    }
}

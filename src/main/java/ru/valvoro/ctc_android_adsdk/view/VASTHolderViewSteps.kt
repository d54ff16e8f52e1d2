package ru.valvoro.ctc_android_adsdk.view

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import ru.valvoro.ctc_android_adsdk.adSettings.AdData
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.ctc_android_adsdk.network.NetworkManager
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Ad
import ru.valvoro.models.Extension

/** Starts unwrapping each ad of the document down to its InLine. */
internal fun adToInLine(holder: VASTHolderView): (Ad) -> Deferred<Ad.InLine?> =
    { ad -> holder.fetchAdContentAsync(ad) }

/** An ad that unwraps to nothing has no banner. */
internal fun inLineToMeta(holder: VASTHolderView): (Deferred<Ad.InLine?>) -> Deferred<AdMeta> =
    { deferred ->
        GlobalScope.async {
            val ad = deferred.await() ?: return@async NoBannerMeta
            VastAdMeta(ad.extensions.filterIsInstance<Extension.IsClickable>().firstOrNull()?.value ?: false)
        }
    }

internal suspend fun CoroutineScope.loadMeta(holder: VASTHolderView): AdMeta =
    VASTHolderViewMetaPromiseLambda(holder)(this)

internal suspend fun CoroutineScope.loadPrepareAd(holder: VASTHolderView): HashMap<AdView, Ad.InLine> =
    VASTHolderViewPrepareAdLambda(holder)(this)

internal suspend fun CoroutineScope.loadPlay(holder: VASTHolderView) =
    VASTHolderViewPlayPromiseLambda(holder)(this)

/** Shows the view in the holder and plays it to its end; views are touched on the main thread. */
internal suspend fun VASTHolderView.launchVideo(ad: Ad.InLine, adView: AdView) =
    withContext(Dispatchers.Main) {
        VASTHolderViewLaunchVideoLambda(adView, this@launchVideo, ad)(this)
    }

/**
 * The document's URL is the one its creatives were parsed from; a wrapper without creatives gives
 * the URL it points to.
 */
internal fun mapAdToAdData(ad: Ad, sessionId: String): AdData {
    val creative = ad.creatives.firstOrNull()
    val mediaFile = creative?.mediaFiles?.firstOrNull()
    return AdData(
        vastUrl = creative?.vastUrl ?: (ad as? Ad.Wrapper)?.referenceUri,
        contentUrl = mediaFile?.url,
        contentType = mediaFile?.mimeType,
        vastSessionId = sessionId,
        id = ad.ID ?: ""
    )
}

internal fun sendErrorUrl(uri: Uri, holder: VASTHolderView) {
    NetworkManager.touch(uri, holder.settings?.forceHttps ?: false, holder.settings?.userAgent ?: "")
}

internal suspend fun buildMraid(holder: VASTHolderView, html: String): MraidView =
    MraidView(holder.context).apply {
        multicast.addDelegate(holder)
        prepare(html, holder.settings)
    }

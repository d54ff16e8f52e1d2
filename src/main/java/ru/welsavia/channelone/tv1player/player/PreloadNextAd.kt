/*
 * Caches upcoming ad content in the background, running in the player's coroutine scope. It caches
 * the next view of the same ad if there is one; otherwise it prepares the ad at the head of the
 * queue and caches that ad's first view. Any failure is tracked as a creative error for the
 * current ad.
 */
package ru.welsavia.channelone.tv1player.player

import java.util.Queue
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer
import ru.valvoro.interfaces.AdView

internal fun ModernValvoroTVPlayer.preloadNextAd(
    ad: AdViewer,
    adView: AdView,
    adQueue: Queue<AdViewer>,
    adType: AdType,
) {
    launch {
    try {
        val viewsBlocks = ad.getAllViews()
        val currentIndex = viewsBlocks.indexOf(adView)
        // With views [A, B, C], passing B (index 1) caches C; passing C, or a view not in the
        // list, falls through to the queue.
        if (currentIndex != -1 && currentIndex != viewsBlocks.lastIndex) {
            val nextAdView = viewsBlocks[currentIndex + 1]
            nextAdView.beginCaching()
        } else {
            // Last block (or block not found), preload the next ad in the queue
            val nextAd = adQueue.peek()
            measureAdLoadingTime {
                nextAd?.prepareAd()
            }
            val nextAdViews = nextAd?.getAllViews()
            val nextAdFirstView = nextAdViews?.firstOrNull() ?: return@launch
            nextAdFirstView.beginCaching()
        }
    } catch (ex: Exception) {
        trackCreativeError(mapAdViewerToAdData(ad, adType), ex)
    }
}
}

/*
 * Puts one prepared ad view into the holder, plays it, then releases it. The holder's processing
 * listener is told when playback starts and when it ends.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope
import ru.valvoro.ctc_android_adsdk.mraid.MraidView
import ru.valvoro.interfaces.AdView
import ru.valvoro.models.Ad

internal class VASTHolderViewLaunchVideoLambda(private val adView: AdView, private val holder: VASTHolderView, private val ad: Ad.InLine) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only these three view types replace the holder's current children. Any other AdView is
        // still played but is not attached.
        when (adView) {
            is VASTVideoView -> {
                holder.removeAllViews()
                holder.addView(adView)
            }
            is MraidView -> {
                holder.removeAllViews()
                holder.addView(adView)
            }
            is VPaidView -> {
                holder.removeAllViews()
                holder.addView(adView)
            }
        }
        holder.settings?.vastProcessingListener?.startPlayingAd(mapAdToAdData(ad, holder.sessionId))
        // endPlayingAd and release run only after play returns, so they always follow the start
        // notification in that order.
        adView.play()
        holder.settings?.vastProcessingListener?.endPlayingAd(mapAdToAdData(ad, holder.sessionId))
        adView.release()
    }
}

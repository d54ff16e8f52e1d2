/*
 * Only an unwrap error, an advert's start and its end reach the player and the app; wrapper,
 * no-banner and processing-end notices are just logged. Every tracked event maps the SDK's AdData
 * through player.mapAdToAdData as MIDROLL.
 */
package ru.welsavia.channelone.tv1player.player

import ru.valvoro.ctc_android_adsdk.adSettings.AdData
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Tracks each mid-roll advert and tells the app when it starts, ends or fails, as the pre-roll and
 * pause-roll listeners of ModernValvoroTVPlayer do for theirs.
 */
internal class MidRollVastProcessingListener(
    private val completionCallbacksListener: CompletionCallbacks,
    private val player: ModernValvoroTVPlayer
) : VastProcessingListener {

    override fun gotWrapperAd(ad: AdData) {
        Loggi.d("MIDROLL $ad has wrapper")
    }

    override fun gotErrorWhileUnwrap(ad: AdData, error: Throwable) {
        Loggi.w("MIDROLL $ad has wrapping error")
        player.trackCreativeError(player.mapAdToAdData(ad, AdType.MIDROLL), error)
        completionCallbacksListener.onMidRollError()
    }

    /**
     * A wrapper with no banner is only logged: no creative error is tracked and onMidRollError is
     * not called.
     */
    override fun gotNoBannerWhileUnwrap(ad: AdData) {
        Loggi.w("MIDROLL wrapper $ad has nobanner")
    }

    override fun startPlayingAd(ad: AdData) {
        Loggi.w("MIDROLL $ad is start playing")
        // The player's state switches for the advert before its start is tracked and before the
        // app is told.
        player.changeStatePlayerForStartAd()
        player.trackCreativeStart(player.mapAdToAdData(ad, AdType.MIDROLL))
        // A missing id reaches the app as an empty string.
        completionCallbacksListener.onMidRollStarted(ad.id.orEmpty())
    }

    override fun endPlayingAd(ad: AdData) {
        Loggi.d("MIDROLL $ad playing is finished")
        player.trackCreativeEnd(player.mapAdToAdData(ad, AdType.MIDROLL))
        completionCallbacksListener.onMidRollCompleted()
    }

    override fun endProcessingAd(ad: AdData) {
        Loggi.d("MIDROLL $ad processing is finished")
    }
}

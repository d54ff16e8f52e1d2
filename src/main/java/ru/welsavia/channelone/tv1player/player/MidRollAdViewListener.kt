/*
 * Tells the player when to preload the next mid-roll ad, based on the current ad's progress. Each
 * of the three progress callbacks compares the player's adQuartile setting with its own quartile,
 * and only the matching one calls preloadNextAd with the mid-roll queue.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdQuartile
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.AdView

internal class MidRollAdViewListener(
    private val player: ModernValvoroTVPlayer,
    private val currentAd: AdViewer,
) : AdViewListener {

    override fun onAdFirstQuartile(view: AdView) {
        // With adQuartile FIRST, preloading starts at the first quartile, and the midpoint and
        // third-quartile callbacks do nothing.
        if (player.adPlayerSettings.adQuartile == AdQuartile.FIRST) {
            player.preloadNextAd(currentAd, view, player.midRollAdViewers, AdType.MIDROLL)
        }
    }

    override fun onAdMidpoint(view: AdView) {
        if (player.adPlayerSettings.adQuartile == AdQuartile.SECOND) {
            player.preloadNextAd(currentAd, view, player.midRollAdViewers, AdType.MIDROLL)
        }
    }

    override fun onAdThirdQuartile(view: AdView) {
        if (player.adPlayerSettings.adQuartile == AdQuartile.THIRD) {
            player.preloadNextAd(currentAd, view, player.midRollAdViewers, AdType.MIDROLL)
        }
    }
}

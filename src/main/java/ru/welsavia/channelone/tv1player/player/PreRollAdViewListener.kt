/*
 * Watches a pre-roll ad's quartile progress and asks the player to preload the pre-roll ad that
 * follows currentAd in the player's pre-roll viewer list. The preload happens at the quartile set
 * in the player's ad settings. Each of the three callbacks matches one AdQuartile value, so only
 * the callback for the configured quartile triggers preloading. A setting other than FIRST, SECOND
 * or THIRD triggers none.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdQuartile
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.interfaces.AdView

internal class PreRollAdViewListener(
    private val player: ModernValvoroTVPlayer,
    private val currentAd: AdViewer,
) : AdViewListener {

    override fun onAdFirstQuartile(view: AdView) {
        if (player.adPlayerSettings.adQuartile == AdQuartile.FIRST) {
            player.preloadNextAd(currentAd, view, player.preRollAdViewers, AdType.PREROLL)
        }
    }

    override fun onAdMidpoint(view: AdView) {
        if (player.adPlayerSettings.adQuartile == AdQuartile.SECOND) {
            player.preloadNextAd(currentAd, view, player.preRollAdViewers, AdType.PREROLL)
        }
    }

    override fun onAdThirdQuartile(view: AdView) {
        if (player.adPlayerSettings.adQuartile == AdQuartile.THIRD) {
            player.preloadNextAd(currentAd, view, player.preRollAdViewers, AdType.PREROLL)
        }
    }
}

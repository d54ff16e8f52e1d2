/*
 * Tracks a pre-roll skip by mapping the ad to PREROLL ad data and reporting it.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer

internal suspend fun ModernValvoroTVPlayer.trackPreRollSkip(ad: AdViewer) {
    trackCreativeSkip(mapAdViewerToAdData(ad, AdType.PREROLL))
}

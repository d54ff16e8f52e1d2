/*
 * Reports a skipped mid-roll ad by mapping the AdViewer to MIDROLL ad data for trackCreativeSkip.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer

internal suspend fun ModernValvoroTVPlayer.midRollOnSkip(currentAd: AdViewer) {
    trackCreativeSkip(mapAdViewerToAdData(currentAd, AdType.MIDROLL))
}

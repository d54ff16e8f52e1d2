/*
 * Closing a mid-roll ad is tracked as a creative skip, with the AdViewer mapped to MIDROLL data.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer

internal suspend fun ModernValvoroTVPlayer.midRollOnClose(currentAd: AdViewer) {
    trackCreativeSkip(mapAdViewerToAdData(currentAd, AdType.MIDROLL))
}

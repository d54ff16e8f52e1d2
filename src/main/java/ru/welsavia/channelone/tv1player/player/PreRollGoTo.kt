/*
 * Reports a click on a pre-roll ad by mapping the AdViewer to PREROLL ad data for
 * trackAdvertClick.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer

internal suspend fun ModernValvoroTVPlayer.preRollGoTo(currentAd: AdViewer) {
    trackAdvertClick(mapAdViewerToAdData(currentAd, AdType.PREROLL))
}

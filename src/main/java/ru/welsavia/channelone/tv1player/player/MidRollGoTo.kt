/*
 * Reports a click on a mid-roll ad by mapping the AdViewer to MIDROLL ad data for
 * trackAdvertClick.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer

internal suspend fun ModernValvoroTVPlayer.midRollGoTo(currentAd: AdViewer) {
    trackAdvertClick(mapAdViewerToAdData(currentAd, AdType.MIDROLL))
}

/*
 * Reports a click on a pause-roll ad by mapping the AdViewer to PAUSEROLL ad data for
 * trackAdvertClick.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer

internal suspend fun ModernValvoroTVPlayer.pauseRollGoTo(currentAd: AdViewer) {
    trackAdvertClick(mapAdViewerToAdData(currentAd, AdType.PAUSEROLL))
}

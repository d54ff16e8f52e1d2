/*
 * Prepares a pause-roll ad by suspending on its prepareAd call.
 */
package ru.welsavia.channelone.tv1player.player

import ru.valvoro.ctc_android_adsdk.AdViewer

internal suspend fun preparePauseRollAd(currentAd: AdViewer) {
    currentAd.prepareAd()
}

/*
 * Reports a close-skip of a pre-roll ad: maps the ad to PREROLL ad data and tracks a creative
 * skip.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.valvoro.ctc_android_adsdk.AdViewer

internal suspend fun ModernValvoroTVPlayer.trackPreRollCloseSkip(ad: AdViewer) {
    trackCreativeSkip(mapAdViewerToAdData(ad, AdType.PREROLL))
}

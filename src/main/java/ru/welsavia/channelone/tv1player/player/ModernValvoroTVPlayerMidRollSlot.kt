/*
 * Suspending extension that reads the current value of the mutable long reference and passes it,
 * with the slot start time, to showMidRollIfNeed.
 */
package ru.welsavia.channelone.tv1player.player

import kotlin.jvm.internal.Ref
import ru.valvoro.ctc_android_adsdk.AdViewer

/**
 * Показываем слот Midroll из слота
 *
 */
internal suspend fun ModernValvoroTVPlayer.showMidRollSlot(
    adViewer: AdViewer,
    initialTimeForAdSec: Ref.LongRef,
    startMidRollSlotTime: Long,
) {
    showMidRollIfNeed(adViewer, initialTimeForAdSec.element, startMidRollSlotTime)
}

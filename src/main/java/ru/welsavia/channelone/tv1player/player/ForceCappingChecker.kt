/*
 * Fetches the forced-capping config again and again and applies its maximum bitrate to the player
 * until the coroutine scope is no longer active.
 */
package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ru.welsavia.channelone.tv1player.util.CappingUtils

internal suspend fun CoroutineScope.checkForceCapping(
    forcedCappingConfigUrl: String?,
    fragment: ValvoroTVPlayerFragment,
    forcedCappingConfigReloadAfterMsec: Long
) {
    while (isActive) {
        val forceCappingResult =
            CappingUtils.fetchForceCapping(forcedCappingConfigUrl ?: return)

        if (forceCappingResult != null) {
            fragment.valvoroTVPlayer?.setForceCappingBitrate(
                forceCappingResult.forcedCappingMaxBitrateKbps
            )
        }
        // The wait between fetches is also where cancellation takes effect.
        delay(forcedCappingConfigReloadAfterMsec)
    }
}

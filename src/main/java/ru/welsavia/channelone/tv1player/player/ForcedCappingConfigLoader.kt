/*
 * Waits the configured time after player start, then has the fragment start the forced-capping
 * checker with the config's URL and reload interval.
 */
package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.delay
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig

internal suspend fun loadForcedCappingConfig(
    remoteConfig: RemoteConfig,
    fragment: ValvoroTVPlayerFragment
) {
    // If the job is cancelled during this wait, the checker is never started.
    delay(remoteConfig.forcedCappingConfigLoadAfterPlayerStartMsec)
    fragment.setupForceCappingCheckerJob(
        remoteConfig.forcedCappingConfigUrl,
        remoteConfig.forcedCappingConfigReloadAfterMsec
    )
}

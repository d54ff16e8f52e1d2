/*
 * Applies a loaded remote config to the fragment and its player configuration, sets up tracking,
 * teleport and cast discovery, refreshes the AdFox id, then initializes the player.
 */
package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.util.Loggi

internal suspend fun CoroutineScope.applyRemoteConfig(
    remoteConfig: RemoteConfig,
    fragment: ValvoroTVPlayerFragment,
    rawRemoteConfigUrl: String?,
) {
    if (remoteConfig.isForcedCappingEnabled) {
        // Cancels a loader still pending from an earlier config, so applying a config again does
        // not start a second one.
        fragment.beforeForceCappingCheckJob?.cancel()
        fragment.beforeForceCappingCheckJob = launch {
            loadForcedCappingConfig(remoteConfig, fragment)
        }
    }
    fragment.playerConfiguration.populateWithRemoteConfig(remoteConfig)
    Loggi.d(remoteConfig.toString())
    // Marked complete only after populating, before the tracker and teleport read the
    // configuration.
    fragment.playerConfiguration.setConfigurationComplete()
    fragment.initValvoroTracker(fragment.playerConfiguration.tracking)
    val teleportConfig = fragment.playerConfiguration.teleportConfig
    if (teleportConfig != null) {
        fragment.initTeleport(teleportConfig)
    }
    fragment.valvoroStatisticTracker?.sdkConfigUrl = rawRemoteConfigUrl
    fragment.valvoroStatisticTracker?.epgId = fragment.playerConfiguration.epgId
    fragment.cafSender = remoteConfig.cafSender
    fragment.cafScannerJob?.cancel()
    fragment.cafScannerJob = launch(Dispatchers.Main) { startCafDiscovery(fragment) }
    // withContext suspends until the AdFox id update finishes, so the player is initialized only
    // after it.
    withContext(Dispatchers.IO) { updateAdFoxId(fragment) }
    fragment.playerConfiguration.errorIfNoFirstPlayOrAdAfterMsec?.let {
        // The millisecond timeout is narrowed to Int here.
        fragment.setupBufferingTimeoutChecker(it.toInt())
    }
    fragment.initializePlayer()
}

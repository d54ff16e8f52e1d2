package ru.welsavia.channelone.tv1player.p2p.teleport

import com.dorsaren.sdk.TeleportSDK
import ru.welsavia.channelone.tv1player.p2p.PeerToPeerStats
import ru.welsavia.channelone.tv1player.p2p.StatType

/**
 * Asks the SDK for its stats and hands them on as PeerToPeerStats; without an SDK, or when it
 * reports null, the callback gets the matching error stats.
 */
internal fun TeleportSDK?.getPeerToPeerStats(statType: StatType, callback: (PeerToPeerStats) -> Unit) {
    if (this == null) {
        callback(PeerToPeerStats.disabledTeleportStats())
        return
    }
    getStats(getStatTypeByValvoroStatType(statType)) { stats ->
        callback(stats?.toValvoroStats() ?: PeerToPeerStats.wrongTeleportStats())
    }
}

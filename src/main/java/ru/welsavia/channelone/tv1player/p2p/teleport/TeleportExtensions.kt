/*
 * Converts SDK model values (stat type, per-segment stats, peering mode, source, traffic totals)
 * into the app's p2p types, and converts the app's StatType into the SDK's. Each enum mapping is a
 * when with no else branch, so a constant added to the mapped enum needs a matching branch here.
 * Nested nulls fall back to UNKNOWN or to an empty Traffic object.
 */
package ru.welsavia.channelone.tv1player.p2p.teleport

import com.dorsaren.sdk.model.StatType
import com.dorsaren.sdk.model.Stats
import com.dorsaren.sdk.model.stat.DownloadStatSegment
import com.dorsaren.sdk.model.stat.UploadStatSegment
import ru.welsavia.channelone.tv1player.p2p.PeerToPeerStats
import ru.welsavia.channelone.tv1player.p2p.PeeringMode
import ru.welsavia.channelone.tv1player.p2p.SegmentStat
import ru.welsavia.channelone.tv1player.p2p.Source
import ru.welsavia.channelone.tv1player.p2p.Traffic

/**
 * Runs in the opposite direction to the other mappers, turning the app's stat type into the SDK's
 * for requests.
 */
internal fun getStatTypeByValvoroStatType(valvoroStatType: ru.welsavia.channelone.tv1player.p2p.StatType): StatType {
    return when (valvoroStatType) {
        ru.welsavia.channelone.tv1player.p2p.StatType.FROM_LAST_CHECKPOINT -> StatType.FROM_LAST_CHECKPOINT
        ru.welsavia.channelone.tv1player.p2p.StatType.FULL -> StatType.FULL
    }
}

/**
 * A null source or mode falls back to UNKNOWN, so a result whose mode is null yields
 * PeeringMode.UNKNOWN.
 */
internal fun DownloadStatSegment.toSegmentStat(): SegmentStat {
    return SegmentStat(
        segmentId = result.segmentId,
        source = result?.sourceId?.toValvoroSource() ?: Source.UNKNOWN,
        peeringMode = result?.mode?.toValvoroPeeringMode() ?: PeeringMode.UNKNOWN
    )
}

/**
 * Uses the same field mapping and fallbacks as the download variant.
 */
internal fun UploadStatSegment.toSegmentStat(): SegmentStat {
    return SegmentStat(
        segmentId = result.segmentId,
        source = result?.sourceId?.toValvoroSource() ?: Source.UNKNOWN,
        peeringMode = result?.mode?.toValvoroPeeringMode() ?: PeeringMode.UNKNOWN
    )
}

/**
 * The SDK constants have no unknown value, so the app's UNKNOWN only appears when a caller
 * substitutes it for null.
 */
internal fun com.dorsaren.sdk.model.PeeringMode.toValvoroPeeringMode(): PeeringMode {
    return when (this) {
        com.dorsaren.sdk.model.PeeringMode.DOWNLOAD -> PeeringMode.DOWNLOAD
        com.dorsaren.sdk.model.PeeringMode.FULL -> PeeringMode.FULL
        com.dorsaren.sdk.model.PeeringMode.OFF -> PeeringMode.OFF
        com.dorsaren.sdk.model.PeeringMode.UPLOAD -> PeeringMode.UPLOAD
    }
}

/**
 * It is private and used only by the two segment mappers above.
 */
private fun com.dorsaren.sdk.events.Source.toValvoroSource(): Source {
    return when (this) {
        com.dorsaren.sdk.events.Source.CDN -> Source.CDN
        com.dorsaren.sdk.events.Source.PDN -> Source.PDN
    }
}

/**
 * Duration is copied unchanged, and each missing traffic bucket becomes
 * Traffic.createEmptyObject().
 */
internal fun Stats.toValvoroStats(): PeerToPeerStats {
    return PeerToPeerStats(
        duration = duration,
        cdn = cdn?.toValvoroTraffic() ?: Traffic.createEmptyObject(),
        pdn = pdn?.toValvoroTraffic() ?: Traffic.createEmptyObject(),
        upload = upload?.toValvoroTraffic() ?: Traffic.createEmptyObject()
    )
}

/**
 * Copies the fields one for one with no unit conversion.
 */
internal fun com.dorsaren.sdk.model.stat.Traffic.toValvoroTraffic(): Traffic {
    return Traffic(
        size = size,
        count = count,
        time = time,
        speed = speed
    )
}

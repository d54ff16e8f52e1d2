/*
 * Forwards each SDK TeleportEvents callback to the app's PeerToPeerEventsListener, turning
 * nullable SDK arguments into non-null app values first. Null ids become empty strings, null modes
 * and stats become the app's UNKNOWN or empty values, and a null error becomes a generic
 * exception. The model conversions come from the extension functions in TeleportExtensions.
 */
package ru.welsavia.channelone.tv1player.p2p.teleport

import com.dorsaren.sdk.events.TeleportEvents
import com.dorsaren.sdk.model.PeeringMode
import com.dorsaren.sdk.model.stat.DownloadStatSegment
import com.dorsaren.sdk.model.stat.UploadStatSegment
import ru.welsavia.channelone.tv1player.p2p.PeerToPeerEventsListener
import ru.welsavia.channelone.tv1player.p2p.SegmentStat

/**
 * The listener is a var, so each event goes to whichever listener is assigned when the callback
 * fires.
 */
internal class TeleportEventsImpl(
    var peerToPeerEventsListener: PeerToPeerEventsListener
) : TeleportEvents {
    override fun onPeerConnected(userId: String?) {
        peerToPeerEventsListener.onPeerConnected(userId.orEmpty())
    }

    override fun onPeerDisconnected(userId: String?) {
        peerToPeerEventsListener.onPeerDisconnected(userId.orEmpty())
    }

    override fun onPeeringModeChanged(peeringMode: PeeringMode?) {
        // A null SDK mode maps to the app's UNKNOWN; the app enum is fully qualified because the
        // SDK PeeringMode is imported.
        val valvoroPeeringMode = peeringMode?.toValvoroPeeringMode()
            ?: ru.welsavia.channelone.tv1player.p2p.PeeringMode.UNKNOWN
        peerToPeerEventsListener.onPeeringModeChanged(valvoroPeeringMode)
    }

    override fun onServerConnected(peerId: String?) {
        peerToPeerEventsListener.onServerConnected(peerId.orEmpty())
    }

    override fun onSegmentLoaded(stat: DownloadStatSegment?) {
        // A null stat still produces a call, carrying an empty segment state.
        val valvoroDownloadStatSegment = stat?.toSegmentStat() ?: SegmentStat.createEmptySegmentState()
        peerToPeerEventsListener.onSegmentLoaded(valvoroDownloadStatSegment)
    }

    override fun onSegmentUploaded(stat: UploadStatSegment?) {
        val valvoroUploadStatSegment = stat?.toSegmentStat() ?: SegmentStat.createEmptySegmentState()
        peerToPeerEventsListener.onSegmentUploaded(valvoroUploadStatSegment)
    }

    override fun onError(error: Throwable?) {
        // The listener always receives a Throwable; a null error becomes a RuntimeException with a
        // fixed message.
        peerToPeerEventsListener.onError(error ?: RuntimeException("Unknown teleport error"))
    }
}

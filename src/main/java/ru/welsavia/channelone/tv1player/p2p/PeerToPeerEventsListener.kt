package ru.welsavia.channelone.tv1player.p2p

/**
 * The peer-to-peer engine's events, as TeleportEventsImpl hands them on: never null.
 */
interface PeerToPeerEventsListener {
    fun onPeerConnected(userId: String)

    fun onPeerDisconnected(userId: String)

    fun onPeeringModeChanged(peeringMode: PeeringMode)

    fun onServerConnected(peerId: String)

    fun onSegmentLoaded(segmentStat: SegmentStat)

    fun onSegmentUploaded(segmentStat: SegmentStat)

    fun onError(error: Throwable)
}

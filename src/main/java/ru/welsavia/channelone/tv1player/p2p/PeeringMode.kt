/*
 * Peering modes reported through PeerToPeerEventsListener, UNKNOWN among them.
 */
package ru.welsavia.channelone.tv1player.p2p

enum class PeeringMode {
    DOWNLOAD,
    FULL,
    OFF,
    UPLOAD,
    UNKNOWN
}

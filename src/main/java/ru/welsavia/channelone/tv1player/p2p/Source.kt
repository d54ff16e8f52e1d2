/*
 * Peer-to-peer source kinds: CDN, PDN or UNKNOWN.
 */
package ru.welsavia.channelone.tv1player.p2p

enum class Source {
    CDN,
    PDN,
    UNKNOWN
}

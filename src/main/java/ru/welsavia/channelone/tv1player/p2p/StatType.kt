/*
 * Which stats getPeerToPeerStats asks for; it is mapped to the SDK's own stat type before the
 * request.
 */
package ru.welsavia.channelone.tv1player.p2p

enum class StatType {
    FROM_LAST_CHECKPOINT,
    FULL
}

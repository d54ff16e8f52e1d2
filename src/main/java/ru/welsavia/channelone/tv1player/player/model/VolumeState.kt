/*
 * Two sound states of the player: muted or enabled.
 */
package ru.welsavia.channelone.tv1player.player.model

enum class VolumeState {
    MUTED,
    ENABLED
}

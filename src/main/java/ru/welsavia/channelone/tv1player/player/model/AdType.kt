/*
 * Names the three advert slot kinds the player tells apart.
 */
package ru.welsavia.channelone.tv1player.player.model

enum class AdType {
    PREROLL,
    MIDROLL,
    PAUSEROLL
}

package ru.welsavia.channelone.tv1player.player.model

/**
 * The point of an advert at which the next one starts caching.
 */
enum class AdQuartile {
    FIRST,
    SECOND,
    THIRD
}

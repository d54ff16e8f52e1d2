/*
 * Mutable traffic counter of size, count, time and speed; createEmptyObject zeroes all four.
 */
package ru.welsavia.channelone.tv1player.p2p

data class Traffic(
    var size: Long,
    var count: Int,
    var time: Long,
    var speed: Float
) {
    companion object {
        fun createEmptyObject() = Traffic(0, 0, 0, 0f)
    }
}

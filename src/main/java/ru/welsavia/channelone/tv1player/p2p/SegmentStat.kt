/*
 * Records one segment's id, its Source and its PeeringMode; the companion builds an instance with
 * UNKNOWN for both.
 */
package ru.welsavia.channelone.tv1player.p2p

data class SegmentStat(
    val segmentId: String,
    val source: Source,
    val peeringMode: PeeringMode
) {
    companion object {
        fun createEmptySegmentState(): SegmentStat {
            return SegmentStat("", Source.UNKNOWN, PeeringMode.UNKNOWN)
        }
    }
}

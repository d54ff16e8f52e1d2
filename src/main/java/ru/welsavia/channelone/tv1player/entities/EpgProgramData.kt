package ru.welsavia.channelone.tv1player.entities

import ru.welsavia.channelone.tv1player.api.entries.AdPositionEntry
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.entries.TvisEntry
import ru.welsavia.channelone.tv1player.epg.model.Program

/**
 * A programme with what the EPG gives for it alone; a null list means the EPG-wide one applies.
 */
data class EpgProgramData(
    val program: Program,
    val adPositions: List<AdPositionEntry>?,
    val tracking: Tracking?,
    val tvisEntries: List<TvisEntry>?
)

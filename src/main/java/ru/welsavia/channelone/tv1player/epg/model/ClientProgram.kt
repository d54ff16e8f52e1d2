package ru.welsavia.channelone.tv1player.epg.model

/**
 * The programme as the host app sees it; start and end in epoch seconds.
 */
data class ClientProgram(
    val title: String,
    val startTime: Long,
    val endTime: Long
)

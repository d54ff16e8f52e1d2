package ru.welsavia.channelone.tv1player.epg.model

/**
 * The EPG URL and the two periods, in milliseconds: how often the EPG is fetched and how often the
 * current programme is looked up in it.
 */
data class EpgInitialData(
    val url: String,
    val epgApiRequestRepeatMs: Long,
    val epgRefreshRepeatMs: Long
)

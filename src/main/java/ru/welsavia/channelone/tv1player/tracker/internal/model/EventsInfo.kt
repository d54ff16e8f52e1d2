/*
 * Per-event lists of tracking URLs read by ValvoroStatisticTracker, which sends nothing for an
 * event whose list is empty.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * Arguments are positional; adding an event means adding a list in createEmptyEventsInfo too.
 */
class EventsInfo(
    val adsError: List<String>,
    val advertClick: List<String>,
    val adBlockEnd: List<String>,
    val adBlockSkip: List<String>,
    val creativeEnd: List<String>,
    val adRequestNoWrapper: List<String>,
    val contentEnd: List<String>,
    val error: List<String>,
    val heartbeat: List<String>,
    val heartbeatTns: List<String>,
    val initComplete: List<String>,
    val pauseStart: List<String>,
    val pauseEnd: List<String>,
    val creativeStart: List<String>,
    val tvisRequest: List<String>,
    val tvisCreativeStart: List<String>,
    val tvisCreativeEnd: List<String>,
    val tvisError: List<String>,
    val tvisCreativeExpanded: List<String>,
    val blackoutStart: List<String>,
    val firstPlayOrAd: List<String>,
    val streamFail: List<String>,
    val apiError: List<String>
) {
    companion object {
        /**
         * Every list is empty, so a tracker built with this sends no requests.
         */
        @JvmStatic
        fun createEmptyEventsInfo() = EventsInfo(
            emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList()
        )
    }
}

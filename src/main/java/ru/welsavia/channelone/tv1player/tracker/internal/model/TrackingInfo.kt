package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * The tracking URLs per event, and the two heartbeat periods in milliseconds (-1 for the
 * default).
 */
class TrackingInfo(
    val eventsInfo: EventsInfo,
    val heartbeatPeriodMs: Long,
    val heartbeatTnsPeriodMs: Long
)

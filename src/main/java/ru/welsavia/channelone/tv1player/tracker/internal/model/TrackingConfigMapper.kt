/*
 * Converts the API's tracking configuration into TrackingInfo: each event's URL list is cleaned of
 * null and empty entries, and the two heartbeat periods are turned from seconds into milliseconds.
 * A missing config or missing events map to an empty EventsInfo, and missing or non-positive
 * periods map to -1. Callers therefore get non-null lists and a single sentinel for no period.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.entries.Events
import ru.welsavia.channelone.tv1player.api.entries.Tracking

/**
 * Object for mapping Tracking to TrackingInfo.
 */
object TrackingConfigMapper {

    @JvmStatic
    fun mapConfigToInfo(trackingConfig: Tracking?): TrackingInfo {
        if (trackingConfig == null) {
            // With no config, both heartbeat periods are -1, the same value mapPeriod gives for a
            // non-positive period.
            return TrackingInfo(EventsInfo.createEmptyEventsInfo(), -1, -1)
        }

        return TrackingInfo(
            mapEvents(trackingConfig.events),
            mapPeriod(trackingConfig.heartbeatPeriodSec),
            mapPeriod(trackingConfig.heartbeatTnsPeriodSec)
        )
    }

    /**
     * Each Events field is normalized one by one into the matching EventsInfo field.
     */
    fun mapEvents(events: Events?): EventsInfo {
        if (events == null) return EventsInfo.createEmptyEventsInfo()

        return EventsInfo(
            adsError = normalizeUrls(events.adsError),
            advertClick = normalizeUrls(events.advertClick),
            adBlockEnd = normalizeUrls(events.adBlockEnd),
            adBlockSkip = normalizeUrls(events.adBlockSkip),
            creativeEnd = normalizeUrls(events.creativeEnd),
            adRequestNoWrapper = normalizeUrls(events.adRequestNoWrapper),
            contentEnd = normalizeUrls(events.contentEnd),
            error = normalizeUrls(events.error),
            heartbeat = normalizeUrls(events.heartbeat),
            heartbeatTns = normalizeUrls(events.heartbeatTns),
            initComplete = normalizeUrls(events.initComplete),
            pauseStart = normalizeUrls(events.pauseStart),
            pauseEnd = normalizeUrls(events.pauseEnd),
            creativeStart = normalizeUrls(events.creativeStart),
            tvisRequest = normalizeUrls(events.tvisRequest),
            tvisCreativeStart = normalizeUrls(events.tvisCreativeStart),
            tvisCreativeEnd = normalizeUrls(events.tvisCreativeEnd),
            tvisError = normalizeUrls(events.tvisError),
            tvisCreativeExpanded = normalizeUrls(events.tvisCreativeExpanded),
            blackoutStart = normalizeUrls(events.blackoutStart),
            firstPlayOrAd = normalizeUrls(events.firstPlayOrAd),
            streamFail = normalizeUrls(events.streamFail),
            apiError = normalizeUrls(events.apiError)
        )
    }

    private fun normalizeUrls(eventUrls: List<String?>?): List<String> {
        // A null list yields an empty list, and [a, null, empty, b] yields [a, b], keeping the
        // original order.
        return buildList {
            eventUrls?.forEach {
                if (!it.isNullOrEmpty()) {
                    add(it)
                }
            }
        }
    }

    private fun mapPeriod(periodInSec: Int): Long {
        // For example, 30 gives 30000, while 0 or -5 gives -1. Multiplying by 1000L does the
        // arithmetic in Long, so large second counts do not overflow Int.
        return if (periodInSec <= 0) -1 else periodInSec * 1000L
    }
}

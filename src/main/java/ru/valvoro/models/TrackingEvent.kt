package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.text

/**
 * A Tracking element: the URL to request when its event happens.
 */
class TrackingEvent(
    val type: EventType,
    val trackUrl: String
) {
    @Suppress("EnumEntryName")
    enum class EventType {
        start,
        creativeView,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        close,
        pause,
        resume,
        skip,
        acceptInvitation
    }

    companion object {
        /**
         * Null for an event this SDK does not track or an element without a URL.
         */
        fun createFromXml(node: Node): TrackingEvent? {
            val event = node.attributes?.getNamedItem("event")?.nodeValue?.trim() ?: return null
            val type = EventType.values().firstOrNull { it.name == event } ?: return null
            val url = node.text()?.trim()
            if (url.isNullOrEmpty()) return null
            return TrackingEvent(type, url)
        }
    }
}

package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

/**
 * Arbitrary creative element in a linear slot.
 * */
abstract class Creative {
    companion object {
        /**
         * Returns null when the node has no Linear child. Otherwise it returns a Linear whose
         * lists are always present, though possibly empty.
         */
        fun createFromXml(vastUrl: String, parentNode: Node): Linear? {
            val linear = parentNode.atXPath("Linear") ?: return null

            val trackingEvents = mutableListOf<TrackingEvent>()
            val mediaFiles = linear.xpath("MediaFiles/MediaFile")
                .map { MediaFile.createFromXml(it) }
                .toMutableList()
            val videoClicks = mutableListOf<VideoClick>()
            // A missing Duration element gives 0.0 seconds. In that case any percentage skip
            // offset also comes out as 0.0.
            val duration = linear.atXPath("Duration")?.text()?.timeInterval() ?: 0.0
            trackingEvents.addAll(
                linear.xpath("TrackingEvents/Tracking").mapNotNull {
                    TrackingEvent.createFromXml(it)
                }
            )
            videoClicks.addAll(
                linear.xpath("VideoClicks/*").map {
                    VideoClick.createFromXml(it)
                }
            )
            // Without the attribute the string is empty, and timeInterval turns blank text into
            // null, so the ad has no skip offset.
            val skipOffsetString = linear.attributes.getNamedItem("skipoffset")?.text() ?: ""
            val skipOffset: Double? = if (skipOffsetString.contains("%")) {
                // A percentage is taken of the duration: "25%" with a 40-second duration gives
                // 10.0 seconds.
                skipOffsetString.replace("%", "").toDouble() / 100.0 * duration
            } else {
                skipOffsetString.timeInterval()
            }
            val adParameters: String = linear.atXPath("AdParameters")?.text() ?: ""
            val hasVPAID = mediaFiles.any { it.fileType == FileType.VPAID }
            val hasMRAID = mediaFiles.any { it.fileType == FileType.MRAID }
            val hasVideo = mediaFiles.any { it.fileType == FileType.VIDEO }

            // return Linear Ad
            return Linear(
                vastUrl = vastUrl,
                trackingEvents = trackingEvents,
                mediaFiles = mediaFiles,
                videoClicks = videoClicks,
                duration = duration,
                adParameters = adParameters,
                hasVPAID = hasVPAID,
                hasMRAID = hasMRAID,
                hasVideo = hasVideo,
                skipOffset = skipOffset
            )
        }
    }

    // Create Linear creative element.

    class Linear(
        /**
         * Ad url for which this creative is presented.
         */
        val vastUrl: String,
        /**
         * Event logging occurring during ad serving or playback.
         */
        val trackingEvents: MutableList<TrackingEvent>,
        /**
         * Video files of different sizes and types.
         */
        val mediaFiles: MutableList<MediaFile>,
        /**
         * Clicking hyperlinks that should receive notification when the InLine linear ad is clicked on.
         */
        val videoClicks: MutableList<VideoClick>,
        /**
         * Expected playable duration of the creative in seconds.
         */
        val duration: Double,
        /**
         * Ad parameters.
         */
        val adParameters: String,
        /**
         * Has VPAID file.
         */
        val hasVPAID: Boolean,
        /**
         * Has MRAID file.
         */
        val hasMRAID: Boolean,
        /**
         * Has video file.
         */
        val hasVideo: Boolean,
        /**
         * Offset before skip button.
         */
        val skipOffset: Double?
    ): Creative() {

        /**
         * Merges only tracking events and clicks, appending to this creative's own lists. Media
         * files, duration, flags and skip offset keep this creative's values. Arguments that are
         * not Linear are ignored.
         */
        operator fun plusAssign(other: Any) {
            when (other) {
                is Linear -> {
                    trackingEvents.addAll(other.trackingEvents)
                    videoClicks.addAll(other.videoClicks)
                }
            }
        }

    }

}

/*
 * Turns VAST-style creative XML into either a linear video creative or a non-linear overlay
 * creative. createFromXml checks for a Linear child first and falls back to NonLinearAds. It
 * returns null when neither is present. Each branch collects tracking events, click entries and
 * timing values into the matching subclass. Callers then ask hasVpaid to decide how the creative
 * must be played.
 */
package ru.valvoro.tvis.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.tvis.extensions.atXPath
import ru.valvoro.tvis.extensions.text
import ru.valvoro.tvis.extensions.xpath
import ru.valvoro.tvis.utils.ParseUtils

abstract class Creative {
    companion object {
        fun createFromXml(parentNode: Node): Creative? {
            val linearNode = parentNode.atXPath("Linear")
            val nonLinearAdsNode = parentNode.atXPath("NonLinearAds")

            // Linear wins: if a node holds both Linear and NonLinearAds, the non-linear part is
            // ignored.
            return linearNode?.let {
                val trackingEvents = mutableListOf<TrackingEvent>()
                // One MediaFile is built per MediaFile node, in document order.
                val mediaFiles: List<MediaFile> = it.xpath("MediaFiles/MediaFile").map { MediaFile.createFromXml(it) }.toMutableList()
                val videoClicks: MutableList<VideoClick> = mutableListOf<VideoClick>()

                // A missing or unparsable Duration becomes 0.0, so any percentage skip offset then
                // also resolves to 0.0.
                val duration = it.atXPath("Duration")?.text()?.let { ParseUtils.timeInterval(it) } ?: 0.0
                // mapNotNull drops every Tracking node for which TrackingEvent.createFromXml
                // yields null.
                trackingEvents.addAll(it.xpath("TrackingEvents/Tracking").mapNotNull {
                    TrackingEvent.createFromXml(it)
                })
                // The wildcard takes every child element of VideoClicks, whatever its tag name.
                videoClicks.addAll(it.xpath("VideoClicks/*").map {
                    VideoClick.createFromXml(it)
                })
                // With duration 20.0, skipoffset="25%" gives 25 / 100 * 20.0 = 5.0. A non-numeric
                // percentage such as "x%" gives 0.0.
                val skipOffsetString: String = it.attributes.getNamedItem("skipoffset")?.text() ?: ""
                // A percentage offset is taken as a share of the duration
                val skipOffset = if (skipOffsetString.contains("%")) (skipOffsetString.replace("%", "").toDoubleOrNull() ?: 0.0) / 100.0 * duration else ParseUtils.timeInterval(skipOffsetString)
                val adParameters = it.atXPath("AdParameters")?.text() ?: ""

                Linear(trackingEvents, mediaFiles, videoClicks, duration, adParameters, skipOffset)
            } ?: nonLinearAdsNode?.let {
                // If NonLinear is absent, the resource, click and click-tracking lists stay empty
                // and the attributes fall back to their defaults.
                val nonLinearNode = it.atXPath("NonLinear")
                val resources: MutableList<Resource> = mutableListOf<Resource>()
                val staticResources = nonLinearNode?.xpath("StaticResource")
                val resourceList: List<Resource> = staticResources?.map {
                    val value: String = it.text() ?: ""
                    // The raw creativeType value, possibly null, is left for FileType.parse to
                    // classify.
                    val fileType: FileType = FileType.parse(it.attributes.getNamedItem("creativeType")?.text())
                    Resource(value = value, fileType = fileType)
                } ?: emptyList()
                resources.addAll(resourceList)

                // IFrame resources are always tagged HTML and are appended after all static
                // resources.
                val iFrameResources: List<Resource> = nonLinearNode?.xpath("IFrameResource")?.map {
                    Resource(value = it.text() ?: "", fileType = FileType.HTML)
                }?.toMutableList() ?: emptyList()
                resources.addAll(iFrameResources)

                val videoClicks: MutableList<VideoClick> = mutableListOf<VideoClick>()
                videoClicks.addAll(nonLinearNode?.xpath("NonLinearClickThrough")?.map {
                   VideoClick.createFromXml(it)
                } ?: emptyList())

                val videoClicksTracking: MutableList<Uri> = mutableListOf<Uri>()
                videoClicksTracking.addAll(nonLinearNode?.xpath("NonLinearClickTracking")?.map {
                    Uri.parse(it.text()?.trim())
                } ?: emptyList())

                val trackingEvents: MutableList<TrackingEvent> = mutableListOf<TrackingEvent>()
                // Tracking events are read from the NonLinearAds node itself, not from the
                // NonLinear child.
                trackingEvents.addAll(it.xpath("TrackingEvents/Tracking").mapNotNull {
                    TrackingEvent.createFromXml(it)
                })

                // The interval is truncated to whole units, so 12.7 becomes 12. A missing or
                // unparsable attribute yields 10.
                val minSuggestedDuration = ParseUtils.timeInterval(nonLinearNode?.attributes?.getNamedItem("minSuggestedDuration")?.text() ?: "")?.toInt() ?: 10
                val width = ParseUtils.toIntSafety(nonLinearNode?.attributes?.getNamedItem("width")?.text() ?: "")
                val height = ParseUtils.toIntSafety(nonLinearNode?.attributes?.getNamedItem("height")?.text() ?: "")
                val scalable = ParseUtils.toBool(nonLinearNode?.attributes?.getNamedItem("scalable")?.text() ?: "")

                val adParameters = nonLinearNode?.atXPath("AdParameters")?.text() ?: ""
                NonLinear(width, height, scalable, trackingEvents, resources, videoClicks, videoClicksTracking, adParameters, minSuggestedDuration)
            }
        }
    }

    class Linear(
        private val trackingEvents: List<TrackingEvent>,
        private val mediaFiles: List<MediaFile>,
        private val videoClicks: List<VideoClick>,
        private val duration: Double,
        private val adParameters: String,
        private val skipOffset: Double?,
    ): Creative() {
        /**
         * A linear creative counts as VPAID when at least one media file is JavaScript.
         */
        override fun hasVpaid(): Boolean {
            return mediaFiles.any {
                it.fileType == FileType.JS
            }
        }
    }

    class NonLinear(
        val width: Int,
        val height: Int,
        val scalable: Boolean,
        val trackingEvents: List<TrackingEvent>,
        val resources: List<Resource>,
        val videoClicks: List<VideoClick>,
        val videoClicksTracking: List<Uri>,
        val adParameters: String,
        val minSuggestedDuration: Int
    ): Creative() {
        /**
         * Every non-linear creative reports VPAID, whatever its resources contain.
         */
        override fun hasVpaid(): Boolean {
            return true
        }
    }

    abstract fun hasVpaid(): Boolean
}

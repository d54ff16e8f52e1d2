/*
 * Maps a single XML extension element to a typed Extension value, keyed by its type attribute.
 * createFromXml reads the attribute and the trimmed text content. It converts the text to a time
 * interval, URI, boolean or decoded string, depending on the type. Unknown types and incomplete
 * nodes produce null.
 */
package ru.valvoro.tvis.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.tvis.extensions.atXPath
import ru.valvoro.tvis.extensions.decodeHtmlEntities
import ru.valvoro.tvis.extensions.decodeUrlSymbols
import ru.valvoro.tvis.extensions.text
import ru.valvoro.tvis.utils.ParseUtils

sealed class Extension {
    companion object {
        fun createFromXml(node: Node): Extension? {
            // A missing type attribute or missing text content makes the whole extension null.
            val type = node.atXPath("@type")?.text()?.trim() ?: return null
            val value = node.text()?.trim() ?: return null
            // Matching is exact and case-sensitive, so "adTitle" or "skiptime" fall through to
            // null.
            return when (type) {
                "startTime" -> StartTime(ParseUtils.timeInterval(value) ?: 0.0)
                "addClick" -> AddClick(Uri.parse(value))
                "skipAd" -> SkipAd(Uri.parse(value))
                "isClickable" -> IsClickable(ParseUtils.toBool(value))
                "fiveSecondPoint" -> FiveSecondPoint(Uri.parse(value))
                "linkTxt" -> LinkTxt(value.decodeHtmlEntities().decodeUrlSymbols())
                "AdTitle" -> AdTitle(value.decodeHtmlEntities().decodeUrlSymbols())
                "closeAct" -> CloseAct(ParseUtils.toBool(value))
                "exclusive" -> Exclusive(ParseUtils.toBool(value))
                "CustomTracking" -> CustomTracking(Uri.parse(value))
                "skipTime2" -> SkipTime2(ParseUtils.timeInterval(value) ?: 0.0)
                "skipTime" -> SkipTime(ParseUtils.timeInterval(value) ?: 0.0)
                else -> null
            }
        }
    }

    class StartTime(private val value: Double) : Extension()
    class SkipTime(private val value: Double) : Extension()
    class SkipTime2(private val value: Double) : Extension()
    class LinkTxt(private val value: String) : Extension()
    class IsClickable(private val value: Boolean) : Extension()
    /**
     * The value may be null by declaration, but createFromXml always passes a parsed Uri.
     */
    class SkipAd(val value: Uri? = null) : Extension()
    class AddClick(val value: Uri) : Extension()
    class FiveSecondPoint(private val value: Uri) : Extension()
    class Exclusive(val value: Boolean) : Extension()
    class CloseAct(val value: Boolean) : Extension()
    class AdTitle(private val value: String) : Extension()
    class CustomTracking(val value: Uri) : Extension()

    /**
     * No branch of createFromXml produces these TVIS types; they must be constructed directly.
     */
    class TVISNextRequestAt(val value: Long) : Extension()
    class TVISDisplayAt(val value: Long) : Extension()
    class TVISIFrameLeftInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameTopInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameWidthInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameHeightInPlayerPercents(val value: Double) : Extension()

    /**
     * These hold the expanded-state counterparts of the iframe position and size percentages
     * above.
     */
    class TVISIFrameExpandedLeftInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameExpandedTopInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameExpandedWidthInPlayerPercents(val value: Double) : Extension()
    class TVISIFrameExpandedHeightInPlayerPercents(val value: Double) : Extension()
}

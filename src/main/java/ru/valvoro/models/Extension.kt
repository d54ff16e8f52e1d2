/*
 * Converts one VAST Extension XML node into a typed Extension value. createFromXml reads the
 * node's type attribute and its trimmed text, and returns null if either is absent. The type
 * string picks which subclass to build and how the text is converted: times go through
 * timeInterval, flags through toBool, links through Uri.parse, and display text or JSON through
 * HTML-entity then URL-symbol decoding. Unrecognised types and unparseable AdTune payloads also
 * yield null, so callers must drop nulls.
 */
package ru.valvoro.models

import android.net.Uri
import org.json.JSONObject
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.decodeHtmlEntities
import ru.valvoro.extensions.decodeUrlSymbols
import ru.valvoro.extensions.text

/**
 * This object allows to use extension data for support specific additional
 * business functionality.
 */
sealed class Extension {

    /**
     * Seconds, from the "startTime" type via timeInterval: "00:01:30" gives 90.0, and blank text
     * gives 0.0 instead of null.
     */
    class StartTime(
        /**
         * When does the player start playing the VAST.
         */
        val value: Double
    ): Extension()

    /**
     * Built from the "skipTime" type and parsed like StartTime; SkipTime2 comes from "skipTime2"
     * by the same conversion, so the two differ only by source tag.
     */
    class SkipTime(
        /**
         * Offset before skip button.
         */
        val value: Double
    ): Extension()

    class SkipTime2(
        /**
         * Offset before skip button.
         */
        val value: Double
    ): Extension()

    /**
     * Stored after decoding HTML entities and then URL symbols, the same steps AdTitle and the
     * AdTune JSON go through.
     */
    class LinkTxt(
        /**
         * The text of the button to execute clickThrough command.
         */
        val value: String
    ): Extension()

    /**
     * Produced by toBool, so only "1", "true" or "yes" give true; any other text, including
     * "TRUE", gives false.
     */
    class IsClickable(
        /**
         * Is clickable.
         */
        val value: Boolean
    ): Extension()

    class SkipAd(
        /**
         * Skip ad url.
         */
        val value: Uri? = null
    ): Extension()

    class AddClick(
        /**
         * AddClick button url.
         */
        val value: Uri
    ): Extension()

    class FiveSecondPoint(
        /**
         * FiveSecondPoint url.
         */
        val value: Uri
    ): Extension()

    class Exclusive(
        /**
         * Exclusive flag.
         */
        val value: Boolean
    ): Extension()

    class CloseAct(
        /**
         * CloseAct flag.
         */
        val value: Boolean
    ): Extension()

    class AdTitle(
        /**
         * AdTitle text.
         */
        val value: String
    ): Extension()

    class AdTune(
        val show: Boolean,
        val token: String,
        val advertiserInfo: String
    ): Extension()

    class CustomTracking(
        /**
         * Custom Tracking.
         */
        val value: Uri
    ): Extension()

    // Add for TVIS

    class TVISNextRequestAt(private val value: Long): Extension()

    class TVISDisplayAt(private val value: Long): Extension()

    class TVISIFrameLeftInPlayerPercents(private val value: Double): Extension()

    class TVISIFrameTopInPlayerPercents(private val value: Double): Extension()

    class TVISIFrameWidthInPlayerPercents(private val value: Double): Extension()

    class TVISIFrameHeightInPlayerPercents(private val value: Double): Extension()

    class TVISIFrameExpandedLeftInPlayerPercents(private val value: Double): Extension()

    class TVISIFrameExpandedTopInPlayerPercents(private val value: Double): Extension()

    class TVISIFrameExpandedWidthInPlayerPercents(private val value: Double): Extension()

    class TVISIFrameExpandedHeightInPlayerPercents(private val value: Double): Extension()

    companion object {
        fun createFromXml(node: Node): Extension? {
            val type = node.atXPath("@type")?.text()?.trim() ?: return null
            val text = node.text()?.trim() ?: return null
            // Tags are compared exactly and their casing is mixed: "AdTitle", "CustomTracking" and
            // "AdTune" start uppercase while the rest are camelCase.
            return when (type) {
                "startTime" -> StartTime(value = text.timeInterval() ?: 0.0)
                "addClick" -> AddClick(value = Uri.parse(text))
                "skipAd" -> SkipAd(value = Uri.parse(text))
                "isClickable" -> IsClickable(value = text.toBool())
                "fiveSecondPoint" -> FiveSecondPoint(value = Uri.parse(text))
                "linkTxt" -> LinkTxt(value = text.decodeHtmlEntities().decodeUrlSymbols())
                "AdTitle" -> AdTitle(value = text.decodeHtmlEntities().decodeUrlSymbols())
                "closeAct" -> CloseAct(value = text.toBool())
                "exclusive" -> Exclusive(value = text.toBool())
                "CustomTracking" -> CustomTracking(value = Uri.parse(text))
                "AdTune" -> {
                    // JSONObject throws on malformed text, and getBoolean or getString throw when
                    // a key is missing or has the wrong type; the catch turns any of these into
                    // null, the same result as an unknown tag.
                    try {
                        val json = JSONObject(text.decodeHtmlEntities().decodeUrlSymbols())
                        AdTune(
                            show = json.getBoolean("show"),
                            token = json.getString("token"),
                            advertiserInfo = json.getString("advertiserInfo")
                        )
                    } catch (e: Exception) { null }
                }
                "skipTime2" -> SkipTime2(value = text.timeInterval() ?: 0.0)
                "skipTime" -> SkipTime(value = text.timeInterval() ?: 0.0)
                else -> {
                    // not implemented features
                    null
                }
            }
        }
    }

}

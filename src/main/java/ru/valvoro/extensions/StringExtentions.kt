/*
 * String helpers for ad text and URLs: HTML-entity and percent decoding, plus macro filling, where
 * prepareUrl fills mustache macros before bracket macros. Each filling step URL-encodes the
 * values, replaces keys ignoring case, then strips any placeholders of its kind that are left.
 */
package ru.valvoro.extensions

import android.net.Uri
import android.os.Build
import android.text.Html

import java.net.URLDecoder

@Suppress("DEPRECATION")
fun String.decodeHtmlEntities(): String {
    // FROM_HTML_MODE_LEGACY matches the single-argument call used before N.
    val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
    return html.toString()
}

fun String.decodeUrlSymbols(): String {
    return URLDecoder.decode(this, "utf-8")
}

fun String.prepareUrl(valuesForMustaches: Map<String, String>?, valuesForBrackets: Map<String, String>?): String {
    return processMustaches(valuesForMustaches).processBrackets(valuesForBrackets)
}

fun String.processBrackets(valuesForBrackets: Map<String, String>?): String {
    var url = this
    if (!valuesForBrackets.isNullOrEmpty()) {
        valuesForBrackets.entries.forEach { entry ->
            val key = entry.key
            val completeValue = Uri.encode(entry.value)
            // Keys are matched literally, so they carry their own delimiters; key "[TIMESTAMP]"
            // with value "a b" becomes "a%20b".
            url = url.replace(key, completeValue, true)
        }
        val bracketsRegex = "\\[.*?\\]"
        // Non-greedy matching, so "[A]x[B]" keeps "x"; this stripping runs only when the map is
        // non-empty.
        url = Regex(bracketsRegex).replace(url, "")
    }
    return url
}

fun String.processMustaches(valuesForMustaches: Map<String, String>?): String {
    var url = this
    if (!valuesForMustaches.isNullOrEmpty()) {
        valuesForMustaches.entries.forEach { entry ->
            val key = entry.key
            val completeValue = Uri.encode(entry.value)
            url = url.replace(key, completeValue, true)
        }
        val mustachesRegex = "\\{\\{.*?\\}\\}"
        url = Regex(mustachesRegex).replace(url, "")
    }
    return url
}

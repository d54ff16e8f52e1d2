package ru.valvoro.tvis.models

/**
 * What a creative's file or resource holds: a VPAID script, a video, or an HTML page.
 */
enum class FileType {
    JS,
    VIDEO,
    HTML;

    companion object {
        /** Anything not a script or a video is shown as a page. */
        fun parse(mimeType: String?): FileType {
            val type = mimeType?.trim()?.lowercase() ?: return HTML
            return when {
                type.contains("javascript") || type.contains("jscript") -> JS
                type.startsWith("video/") -> VIDEO
                else -> HTML
            }
        }
    }
}

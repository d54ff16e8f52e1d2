/*
 * Groups MIME types into the media categories that Creative.createFromXml checks to set hasVPAID,
 * hasMRAID and hasVideo; NOT_SUPPORTED lists no MIME types.
 */
package ru.valvoro.models

enum class FileType(val mimeTypes: List<String>) {

    VPAID(mimeTypes = listOf(
        "application/javascript",
        "application/x-javascript",
        "text/javascript",
        "text/javascript1.0",
        "text/javascript1.2",
        "text/javascript1.3",
        "text/javascript1.4",
        "text/javascript1.5",
        "text/jscript",
        "text/x-javascript"
    )),

    VIDEO(mimeTypes = listOf("video/mp4")),

    MRAID(mimeTypes = listOf("text/html")),

    NOT_SUPPORTED(mimeTypes = listOf());

    companion object

}

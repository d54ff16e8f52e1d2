package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.text

/**
 * One MediaFile of a Linear creative. Width, height and bitrate are 0 when absent.
 */
class MediaFile(
    val url: String,
    val mimeType: String,
    val fileType: FileType,
    val bitrate: Double,
    val width: Double,
    val height: Double
) {
    companion object {
        fun createFromXml(node: Node): MediaFile {
            fun attr(name: String) = node.attributes?.getNamedItem(name)?.nodeValue?.trim()
            val mimeType = attr("type") ?: ""
            // A VPAID script is told by its apiFramework as well as by its MIME type.
            val fileType = if (attr("apiFramework").equals("VPAID", true)) FileType.VPAID
            else FileType.from(mimeType)
            return MediaFile(
                url = node.text()?.trim() ?: "",
                mimeType = mimeType,
                fileType = fileType,
                bitrate = attr("bitrate")?.toDoubleOrNull() ?: 0.0,
                width = attr("width")?.toDoubleOrNull() ?: 0.0,
                height = attr("height")?.toDoubleOrNull() ?: 0.0
            )
        }
    }
}

fun FileType.Companion.from(mimeType: String?): FileType =
    FileType.values().firstOrNull { type -> type.mimeTypes.any { it.equals(mimeType, true) } }
        ?: FileType.NOT_SUPPORTED

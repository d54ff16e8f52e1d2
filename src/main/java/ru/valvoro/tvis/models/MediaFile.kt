/*
 * Reads a MediaFile element. An apiFramework of VPAID, in any case, makes it a script whatever its
 * type. Missing text gives an empty url.
 */
package ru.valvoro.tvis.models

import org.w3c.dom.Node
import ru.valvoro.tvis.extensions.text

class MediaFile(val url: String, val fileType: FileType) {
    companion object {
        fun createFromXml(node: Node): MediaFile {
            val attributes = node.attributes
            val type = if (attributes?.getNamedItem("apiFramework")?.nodeValue.equals("VPAID", true)) FileType.JS
            else FileType.parse(attributes?.getNamedItem("type")?.nodeValue)
            return MediaFile(node.text?.trim() ?: "", type)
        }
    }
}

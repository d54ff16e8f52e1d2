/*
 * Builds one VideoClick from a child of VideoClicks: the element's name picks the click type, and
 * its trimmed text becomes the Uri.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.text

/**
 * A child of VideoClicks: the click-through page, or a URL to request on a click.
 */
class VideoClick(
    val type: ClickType,
    val clickUrl: Uri?
) {
    @Suppress("EnumEntryName")
    enum class ClickType {
        through,
        tracking,
        custom
    }

    companion object {
        fun createFromXml(node: Node): VideoClick {
            // Any other element name, such as CustomClick, falls to custom.
            val type = when (node.nodeName) {
                "ClickThrough", "NonLinearClickThrough" -> ClickType.through
                "ClickTracking" -> ClickType.tracking
                else -> ClickType.custom
            }
            val url = node.text()?.trim()
            // Missing or whitespace-only text gives a null clickUrl, not an empty Uri.
            return VideoClick(type, if (url.isNullOrEmpty()) null else Uri.parse(url))
        }
    }
}

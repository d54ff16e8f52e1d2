package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.toXml
import ru.valvoro.extensions.xpath

/**
 * A parsed VAST document: its stand-alone ads, and the ads of its pod in sequence order.
 */
class VAST(
    val ads: List<Ad?>,
    val pods: List<Pair<Int, Ad?>>
) {
    companion object {
        fun createFromXml(vastUrl: String, xml: String): VAST = createFromXml(vastUrl, xml.toXml())

        /**
         * An Ad element with a sequence attribute belongs to the pod; an ad that is neither
         * Wrapper nor InLine is kept as null.
         */
        fun createFromXml(vastUrl: String, node: Node): VAST {
            val ads = mutableListOf<Ad?>()
            val pods = mutableListOf<Pair<Int, Ad?>>()
            node.xpath("Ad").forEach { adNode ->
                val ad = Ad.createFromXml(vastUrl, adNode)
                val sequence = adNode.attributes?.getNamedItem("sequence")?.nodeValue?.trim()?.toIntOrNull()
                if (sequence != null) pods.add(sequence to ad) else ads.add(ad)
            }
            return VAST(ads, pods.sortedBy { it.first })
        }
    }
}

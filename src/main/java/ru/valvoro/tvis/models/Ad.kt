/*
 * Parses an ad XML node into either a Wrapper or an InLine ad, and merges a wrapper's tracking
 * data into another ad. createFromXml looks for a Wrapper child first and then an InLine child. It
 * returns null when neither is present, or when the wrapper lacks VASTAdTagURI. Each parsed ad
 * gets a fresh random UUID and an empty unwrappedLinks list. plusAssign then appends a wrapper's
 * impressions, errors, extensions and creatives into this ad's own mutable lists, records the
 * wrapper's reference URI and takes over its uuid.
 */
package ru.valvoro.tvis.models

import java.util.UUID

import org.w3c.dom.Node

import ru.valvoro.tvis.extensions.atXPath
import ru.valvoro.tvis.extensions.text
import ru.valvoro.tvis.extensions.xpath
import ru.valvoro.tvis.utils.ParseUtils.toDoubleSafety
import ru.valvoro.tvis.utils.ParseUtils.toTimeStampISO8601

/**
 * Base for both ad kinds. The list properties hold the very lists passed to the constructor, not
 * copies, so plusAssign changes lists that any other holder of them also sees.
 */
open class Ad(
    private val ID: String?,
    private val adSystem: String?,
    val impression: MutableList<String>,
    val errors: MutableList<String>,
    val creatives: MutableList<Creative>,
    val extensions: MutableList<Extension>,
    uuid: String,
    private val unwrappedLinks: MutableList<String>
) {
    /**
     * Public to read but private to write: only plusAssign replaces it, so after a merge the ad
     * carries the merged wrapper's uuid.
     */
    var uuid: String = uuid
        private set

    /**
     * Appends the wrapper's entries after the existing ones with no de-duplication, so merging the
     * same wrapper twice repeats its impressions and creatives. Example: an ad with 1 impression
     * merged with a wrapper holding 2 ends with 3. The wrapper's own unwrappedLinks are not
     * copied; only its referenceUri is added.
     */
    operator fun plusAssign(ad: Wrapper) {
        impression.addAll(ad.impression)
        errors.addAll(ad.errors)
        extensions.addAll(ad.extensions)
        creatives.addAll(ad.creatives)
        unwrappedLinks.add(ad.referenceUri)
        // Overwritten on each merge, so after several merges the uuid equals the last wrapper's.
        uuid = ad.uuid
    }

    /**
     * Ad that points on to another ad document through referenceUri, which is read from
     * VASTAdTagURI.
     */
    class Wrapper(
        ID: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: MutableList<Creative>,
        extensions: MutableList<Extension>,
        uuid: String,
        unwrappedLinks: MutableList<String>,
        val referenceUri: String
    ) : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    /**
     * Ad that carries its own content; adTitle and description are stored but stay private to the
     * class.
     */
    class InLine(
        ID: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: MutableList<Creative>,
        extensions: MutableList<Extension>,
        uuid: String,
        unwrappedLinks: MutableList<String>,
        private val adTitle: String?,
        private val description: String?
    ) : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    companion object {
        /**
         * Wrapper takes priority: if the node has both a Wrapper and an InLine child, only the
         * Wrapper is parsed.
         */
        fun createFromXml(node: Node): Ad? {
            val wrapperNode = node.atXPath("Wrapper")
            val inLineNode = node.atXPath("InLine")
            return if (wrapperNode != null) {
                // The id comes from the attribute of the outer node itself, not from the Wrapper
                // element.
                val id = node.atXPath("@id")?.text
                val adSystem = wrapperNode.atXPath("AdSystem")?.text
                val impression = mutableListOf<String>()
                // Impressions are trimmed and blank ones dropped, so an empty Impression element
                // adds nothing.
                impression.addAll(
                    wrapperNode.xpath("Impression").mapNotNull { it.text?.trim() }
                        .filter { it.isNotBlank() }
                )
                val errors = mutableListOf<String>()
                // Unlike impressions, error texts are trimmed but blank ones are kept.
                errors.addAll(
                    wrapperNode.xpath("NoBannerError").mapNotNull { it.text?.trim() }
                )
                // A creative for which Creative.createFromXml returns null is skipped, and the ad
                // is still built.
                val creatives = wrapperNode.xpath("Creatives/Creative")
                    .mapNotNull { Creative.createFromXml(it) }
                    .toMutableList()
                val extensions = mutableListOf<Extension>()
                // A new random UUID for every parse, so parsing the same XML twice gives two
                // different uuids.
                val uuid = UUID.randomUUID().toString()
                // Starts empty and grows only when wrappers are merged through plusAssign.
                val unwrappedLinks = mutableListOf<String>()

                extensions.addAll(
                    wrapperNode.xpath("Extensions/Extension").mapNotNull {
                        Extension.createFromXml(it)
                    }
                )
                // VASTAdTagURI is required: a wrapper without it yields null. The value is not
                // trimmed.
                val referenceUri = wrapperNode.atXPath("VASTAdTagURI")?.text ?: return null
                Wrapper(
                    id,
                    adSystem,
                    impression,
                    errors,
                    creatives,
                    extensions,
                    uuid,
                    unwrappedLinks,
                    referenceUri
                )
            } else {
                if (inLineNode != null) {
                    val id = node.atXPath("@id")?.text
                    // The InLine branch repeats the wrapper's id, AdSystem, impression, error and
                    // creative rules, but reads them from the InLine element.
                    val adSystem = inLineNode.atXPath("AdSystem")?.text
                    val impression = mutableListOf<String>()
                    impression.addAll(
                        inLineNode.xpath("Impression").mapNotNull { it.text?.trim() }
                            .filter { it.isNotBlank() }
                    )
                    val errors = mutableListOf<String>()
                    errors.addAll(
                        inLineNode.xpath("NoBannerError").mapNotNull { it.text?.trim() }
                    )
                    val creatives = inLineNode.xpath("Creatives/Creative")
                        .mapNotNull { Creative.createFromXml(it) }
                        .toMutableList()
                    val extensions = mutableListOf<Extension>()
                    val uuid = UUID.randomUUID().toString()
                    val unwrappedLinks = mutableListOf<String>()

                    // Generic extensions come first; the typed TVIS entries below are read from
                    // children of the same Extension elements, so the list may hold both kinds for
                    // one element.
                    extensions.addAll(
                        inLineNode.xpath("Extensions/Extension").mapNotNull {
                            Extension.createFromXml(it)
                        }
                    )
                    // Every TVISNextRequestAt element adds its own entry, so three such elements
                    // give three entries; only a null text is skipped.
                    extensions.addAll(
                        inLineNode.xpath("Extensions/Extension/TVISNextRequestAt")
                            .mapNotNull {
                                it.text?.trim()?.let { timeStamp ->
                                    Extension.TVISNextRequestAt(timeStamp.toTimeStampISO8601())
                                }
                            }
                    )
                    // Same rule as for TVISNextRequestAt: one entry per TVISDisplayAt element with
                    // non-null text.
                    extensions.addAll(
                        inLineNode.xpath("Extensions/Extension/TVISDisplayAt").mapNotNull {
                            it.text?.trim()?.let { timeStamp ->
                                Extension.TVISDisplayAt(timeStamp.toTimeStampISO8601())
                            }
                        }
                    )
                    // The InPlayer and InTVISArea lists are concatenated and only the last node is
                    // used, so any InTVISArea match outranks the InPlayer ones. Both are stored as
                    // the InPlayer type. Example: InPlayer "10" and InTVISArea "20" give one
                    // LeftInPlayerPercents built from "20".
                    inLineNode
                        .xpath("Extensions/Extension/TVISIFrameLeftInPlayerPercents")
                        .plus(
                            inLineNode
                                .xpath("Extensions/Extension/TVISIFrameLeftInTVISAreaPercents")
                        )
                        .lastOrNull()
                        ?.let {
                            // If the chosen node's text is null nothing is added; earlier nodes in
                            // the list are not tried as a fallback.
                            it.text?.trim()?.let { percents ->
                                Extension.TVISIFrameLeftInPlayerPercents(
                                    percents.toDoubleSafety()
                                )
                            }
                        }
                        ?.let { extensions.add(it) }
                    // Top position follows the same last-node rule and is stored as the InPlayer
                    // type.
                    inLineNode
                        .xpath("Extensions/Extension/TVISIFrameTopInPlayerPercents")
                        .plus(
                            inLineNode
                                .xpath("Extensions/Extension/TVISIFrameTopInTVISAreaPercents")
                        )
                        .lastOrNull()
                        ?.let {
                            it.text?.trim()?.let { percents ->
                                Extension.TVISIFrameTopInPlayerPercents(
                                    percents.toDoubleSafety()
                                )
                            }
                        }
                        ?.let { extensions.add(it) }
                    // Width follows the same last-node rule, with at most one entry added.
                    inLineNode
                        .xpath("Extensions/Extension/TVISIFrameWidthInPlayerPercents")
                        .plus(
                            inLineNode.xpath(
                                "Extensions/Extension/TVISIFrameWidthInTVISAreaPercents"
                            )
                        )
                        .lastOrNull()
                        ?.let {
                            it.text?.trim()?.let { percents ->
                                Extension.TVISIFrameWidthInPlayerPercents(
                                    percents.toDoubleSafety()
                                )
                            }
                        }
                        ?.let { extensions.add(it) }
                    // Height follows the same last-node rule, with at most one entry added.
                    inLineNode
                        .xpath("Extensions/Extension/TVISIFrameHeightInPlayerPercents")
                        .plus(
                            inLineNode
                                .xpath("Extensions/Extension/TVISIFrameHeightInTVISAreaPercents")
                        )
                        .lastOrNull()
                        ?.let {
                            it.text?.trim()?.let { percents ->
                                Extension.TVISIFrameHeightInPlayerPercents(
                                    percents.toDoubleSafety()
                                )
                            }
                        }
                        ?.let { extensions.add(it) }
                    // The expanded-frame left, top, width and height values use the same last-node
                    // rule as the frame values above, each adding at most one entry.
                    inLineNode
                        .xpath("Extensions/Extension/TVISIFrameExpandedLeftInPlayerPercents")
                        .plus(
                            inLineNode.xpath(
                                "Extensions/Extension/TVISIFrameExpandedLeftInTVISAreaPercents"
                            )
                        )
                        .lastOrNull()
                        ?.let {
                            it.text?.trim()?.let { percents ->
                                Extension.TVISIFrameExpandedLeftInPlayerPercents(
                                    percents.toDoubleSafety()
                                )
                            }
                        }
                        ?.let { extensions.add(it) }
                    // Expanded top: last of the InPlayer and InTVISArea matches, stored as the
                    // InPlayer type.
                    inLineNode
                        .xpath("Extensions/Extension/TVISIFrameExpandedTopInPlayerPercents")
                        .plus(
                            inLineNode.xpath(
                                "Extensions/Extension/TVISIFrameExpandedTopInTVISAreaPercents"
                            )
                        )
                        .lastOrNull()
                        ?.let {
                            it.text?.trim()?.let { percents ->
                                Extension.TVISIFrameExpandedTopInPlayerPercents(
                                    percents.toDoubleSafety()
                                )
                            }
                        }
                        ?.let { extensions.add(it) }
                    // Expanded width: last of the InPlayer and InTVISArea matches, stored as the
                    // InPlayer type.
                    inLineNode
                        .xpath("Extensions/Extension/TVISIFrameExpandedWidthInPlayerPercents")
                        .plus(
                            inLineNode.xpath(
                                "Extensions/Extension/TVISIFrameExpandedWidthInTVISAreaPercents"
                            )
                        )
                        .lastOrNull()
                        ?.let {
                            it.text?.trim()?.let { percents ->
                                Extension.TVISIFrameExpandedWidthInPlayerPercents(
                                    percents.toDoubleSafety()
                                )
                            }
                        }
                        ?.let { extensions.add(it) }
                    // Expanded height: last of the InPlayer and InTVISArea matches, stored as the
                    // InPlayer type.
                    inLineNode
                        .xpath("Extensions/Extension/TVISIFrameExpandedHeightInPlayerPercents")
                        .plus(
                            inLineNode.xpath(
                                "Extensions/Extension/TVISIFrameExpandedHeightInTVISAreaPercents"
                            )
                        )
                        .lastOrNull()
                        ?.let {
                            it.text?.trim()?.let { percents ->
                                Extension.TVISIFrameExpandedHeightInPlayerPercents(
                                    percents.toDoubleSafety()
                                )
                            }
                        }
                        ?.let { extensions.add(it) }
                    // Title and description are taken without trimming, unlike impressions and
                    // errors.
                    val adTitle = inLineNode.atXPath("AdTitle")?.text
                    val description = inLineNode.atXPath("Description")?.text
                    InLine(
                        id, adSystem, impression, errors, creatives, extensions, uuid,
                        unwrappedLinks, adTitle, description
                    )
                } else {
                    // Neither a Wrapper nor an InLine child was found, so the node yields no ad.
                    null
                }
            }
        }
    }
}

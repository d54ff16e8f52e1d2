/*
 * Models VAST-style ads and builds them from DOM nodes. createFromXml inspects one Ad node and
 * takes the Wrapper branch if a Wrapper child exists, otherwise the InLine branch. It gathers
 * impressions, error strings, creatives and extensions into fresh mutable lists and returns the
 * matching subclass with a random UUID. A caller can then fold a Wrapper into another ad with +=.
 * That appends the wrapper's lists into the receiver's own lists, records the wrapper's
 * referenceUri and adopts its UUID.
 */
package ru.valvoro.models

import java.util.UUID
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

/**
 * The lists passed in are held as the same instances, so changes made through plusAssign are also
 * seen by anyone else holding those lists. unwrappedLinks is private and grows only through
 * plusAssign.
 */
open class Ad(
    val ID: String?,
    private val adSystem: String?,
    val impression: MutableList<String>,
    val errors: MutableList<String>,
    val creatives: MutableList<Creative.Linear>,
    val extensions: MutableList<Extension>,
    uuid: String,
    private val unwrappedLinks: MutableList<String>
) {
    /**
     * Set by the constructor and replaced only in plusAssign. After a wrapper is merged, this ad
     * reports the wrapper's UUID instead of the one it was created with.
     */
    var uuid: String = uuid
        private set

    /**
     * Merges by appending without deduplication. Adding the same wrapper twice doubles its
     * impressions, errors, extensions and creatives and records its referenceUri twice. The
     * wrapper itself is left unchanged, and the receiver's previous uuid is lost.
     */
    operator fun plusAssign(ad: Wrapper) {
        impression.addAll(ad.impression)
        errors.addAll(ad.errors)
        extensions.addAll(ad.extensions)
        creatives.addAll(ad.creatives)
        unwrappedLinks.add(ad.referenceUri)
        uuid = ad.uuid
    }

    /**
     * Adds the optional AdTitle and Description texts to the shared fields; both are private and
     * set only at construction.
     */
    class InLine(
        ID: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: MutableList<Creative.Linear>,
        extensions: MutableList<Extension>,
        uuid: String,
        unwrappedLinks: MutableList<String>,
        private val adTitle: String?,
        private val description: String?
    ) : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    /**
     * Beyond the shared lists, referenceUri is the only field plusAssign reads, and it ends up in
     * the receiver's unwrappedLinks.
     */
    class Wrapper(
        ID: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: MutableList<Creative.Linear>,
        extensions: MutableList<Extension>,
        uuid: String,
        unwrappedLinks: MutableList<String>,
        val referenceUri: String
    ) : Ad(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    companion object {
        /**
         * Returns null when the node has neither a Wrapper nor an InLine child. If both exist, the
         * Wrapper branch wins because the when checks it first. vastUrl is only forwarded to
         * Creative.createFromXml.
         */
        fun createFromXml(vastUrl: String, node: Node): Ad? {
            var result: Ad? = null

            val wrapperNode = node.atXPath("Wrapper")
            val inlineNode = node.atXPath("InLine")

            when {
                wrapperNode != null -> {
                    // The id attribute sits on this Ad element itself.
                    val adId = node.atXPath("@id")?.text()
                    val adSystem = wrapperNode.atXPath("AdSystem")?.text()
                    val impressions = mutableListOf<String>()
                    val errors = mutableListOf<String>()
                    // Creative elements for which Creative.createFromXml returns null are dropped,
                    // so this list can be shorter than the number of Creative elements.
                    val creatives = wrapperNode.xpath("Creatives/Creative").map { Creative.createFromXml(vastUrl, it) }.filterNotNull().toMutableList()
                    val extensions = mutableListOf<Extension>()
                    // A new random UUID on every call, so parsing the same XML twice yields ads
                    // with different uuid values.
                    val uuid = UUID.randomUUID().toString()
                    // Starts empty and is filled only when wrappers are later merged via
                    // plusAssign.
                    val unwrappedLinks = mutableListOf<String>()
                    // A wrapper without VASTAdTagURI points nowhere, so it yields null.
                    val referenceUri = wrapperNode.atXPath("VASTAdTagURI")?.text() ?: return null
                    // Impression texts are trimmed and blank ones removed: text " a " becomes "a",
                    // while "   " is skipped entirely.
                    wrapperNode.xpath("Impression")
                        .map { it.text()?.trim() }
                        .filterNot { it.isNullOrBlank() }
                        .filterNotNull()
                        .let(impressions::addAll)
                    // NoBannerError texts are trimmed but blanks are kept. An element whose text
                    // is "  " contributes an empty string here, unlike the impression handling
                    // above.
                    wrapperNode.xpath("NoBannerError")
                        .map { it.text()?.trim() }
                        .filterNotNull()
                        .let(errors::addAll)
                    // Only generic extensions are read here; the Wrapper branch collects none of
                    // the typed TVIS values that the InLine branch adds.
                    wrapperNode.xpath("Extensions/Extension")
                        .map { Extension.createFromXml(it) }
                        .filterNotNull()
                        .let(extensions::addAll)

                    result = Wrapper(
                        adId,
                        adSystem,
                        impressions,
                        errors,
                        creatives,
                        extensions,
                        uuid,
                        unwrappedLinks,
                        referenceUri
                    )
                }
                // Follows the same collection steps as the Wrapper branch, plus title, description
                // and typed TVIS extensions, and no VASTAdTagURI is required.
                inlineNode != null -> {
                    val adId = node.atXPath("@id")?.text()
                    val adSystem = inlineNode.atXPath("AdSystem")?.text()
                    val impressions = mutableListOf<String>()
                    val errors = mutableListOf<String>()
                    val creatives = inlineNode.xpath("Creatives/Creative").map { Creative.createFromXml(vastUrl, it) }.filterNotNull().toMutableList()
                    val extensions = mutableListOf<Extension>()
                    val uuid = UUID.randomUUID().toString()
                    val unwrappedLinks = mutableListOf<String>()
                    val adTitle = inlineNode.atXPath("AdTitle")?.text()
                    val description = inlineNode.atXPath("Description")?.text()
                    inlineNode.xpath("Impression")
                        .map { it.text()?.trim() }
                        .filterNot { it.isNullOrBlank() }
                        .filterNotNull()
                        .let(impressions::addAll)
                    inlineNode.xpath("NoBannerError")
                        .map { it.text()?.trim() }
                        .filterNotNull()
                        .let(errors::addAll)
                    inlineNode.xpath("Extensions/Extension")
                        .map { Extension.createFromXml(it) }
                        .filterNotNull()
                        .let(extensions::addAll)
                    // These queries read children of Extension elements that were already passed
                    // whole to Extension.createFromXml, so the typed values are appended alongside
                    // whatever that parser produced. When a node's text is null the let is
                    // skipped, map yields null and filterNotNull drops it.
                    inlineNode.xpath("Extensions/Extension/TVISNextRequestAt")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISNextRequestAt(
                                text.toTimeStampISO8601()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)
                    inlineNode.xpath("Extensions/Extension/TVISDisplayAt")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISDisplayAt(
                                text.toTimeStampISO8601()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)
                    inlineNode.xpath("Extensions/Extension/TVISIFrameLeftInPlayerPercents")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISIFrameLeftInPlayerPercents(
                                text.toDoubleSafety()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)
                    inlineNode.xpath("Extensions/Extension/TVISIFrameTopInPlayerPercents")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISIFrameTopInPlayerPercents(
                                text.toDoubleSafety()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)
                    inlineNode.xpath("Extensions/Extension/TVISIFrameWidthInPlayerPercents")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISIFrameWidthInPlayerPercents(
                                text.toDoubleSafety()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)
                    inlineNode.xpath("Extensions/Extension/TVISIFrameHeightInPlayerPercents")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISIFrameHeightInPlayerPercents(
                                text.toDoubleSafety()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)
                    inlineNode.xpath("Extensions/Extension/TVISIFrameExpandedLeftInPlayerPercents")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISIFrameExpandedLeftInPlayerPercents(
                                text.toDoubleSafety()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)
                    inlineNode.xpath("Extensions/Extension/TVISIFrameExpandedTopInPlayerPercents")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISIFrameExpandedTopInPlayerPercents(
                                text.toDoubleSafety()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)
                    inlineNode.xpath("Extensions/Extension/TVISIFrameExpandedWidthInPlayerPercents")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISIFrameExpandedWidthInPlayerPercents(
                                text.toDoubleSafety()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)
                    inlineNode.xpath("Extensions/Extension/TVISIFrameExpandedHeightInPlayerPercents")
                        .map { it.text()?.trim()?.let { text ->
                            return@map Extension.TVISIFrameExpandedHeightInPlayerPercents(
                                text.toDoubleSafety()
                            )
                        }
                        }.filterNotNull()
                        .let(extensions::addAll)

                    // Unlike a Wrapper, an InLine is built even when every optional part is
                    // missing, so an empty InLine child still produces a non-null Ad.
                    result = InLine(
                        adId,
                        adSystem,
                        impressions,
                        errors,
                        creatives,
                        extensions,
                        uuid,
                        unwrappedLinks,
                        adTitle,
                        description
                    )
                }
            }
            // Null here means neither branch matched; a wrapper without a reference URI already
            // returned earlier.
            return result
        }
    }
}

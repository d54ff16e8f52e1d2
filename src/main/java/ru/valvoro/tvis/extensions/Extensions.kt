package ru.valvoro.tvis.extensions

import org.w3c.dom.Node
import ru.valvoro.extensions.decodeHtmlEntities as decodeEntities
import ru.valvoro.extensions.decodeUrlSymbols as decodeSymbols
import ru.valvoro.extensions.xpath as nodes

/**
 * The TVIS models read their XML through the ad SDK's XPath helpers under these names.
 */
typealias MulticastDelegate<T> = ru.valvoro.core.MulticastDelegate<T>

fun Node.xpath(xpath: String): List<Node> = nodes(xpath)

/** Null when nothing matches. */
infix fun Node.atXPath(xpath: String): Node? = xpath(xpath).firstOrNull()

val Node.text: String?
    get() = textContent

fun Node.text(): String? = textContent

fun String.decodeHtmlEntities(): String = decodeEntities()

fun String.decodeUrlSymbols(): String = decodeSymbols()

/*
 * XPath helpers over the W3C DOM: toXml parses a string into a node, and xpath and atXPath query
 * it through one shared evaluator, while bool, number and text read values from the nodes found.
 */
package ru.valvoro.extensions

import java.io.StringReader

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.InputSource

infix fun Node.atXPath(xpath: String): Node? = this.xpath(xpath).firstOrNull()

/**
 * Reads nodeValue, which the DOM leaves null for elements, so this suits attribute and text nodes;
 * any other string gives null.
 */
val Node.bool: Boolean?
    get() = when (nodeValue) {
        "1", "yes", "true"->true
        "0", "no", "false"->false
        else->null
    }

val Node.number: Double?
    get() = this.text()?.toDoubleOrNull()

fun Node.text(): String? = this.textContent

fun String.toXml(): Node {
    val factory = DocumentBuilderFactory.newInstance()
    // Keep external entities out of the parsed markup where the parser allows it
    runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
    runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
    val document = factory
        .newDocumentBuilder()
        .parse(InputSource(StringReader(this)))
    // Returns the document's first top-level node, such as the root element, not the Document
    // itself.
    return document.firstChild
}

fun Node.xpath(xpath: String): List<Node> {
    val nodeList = xPath.evaluate(xpath, this, XPathConstants.NODESET) as NodeList?
    if (nodeList != null) {
        return (0 until nodeList.length).map { nodeList.item(it) }
    }
    return emptyList()
}

private val xPath: XPath = XPathFactory.newInstance().newXPath()

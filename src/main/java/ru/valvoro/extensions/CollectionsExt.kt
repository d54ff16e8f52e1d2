/*
 * Collapses linear creatives into at most one: the first with video, VPAID or MRAID becomes the
 * base, and every other entry is added to it with plusAssign.
 */
package ru.valvoro.extensions

import ru.valvoro.models.Creative

internal fun List<Creative.Linear>.mapToSingleCreativeList(): List<Creative.Linear> {
    val initialList = toMutableList()
    var creative: Creative.Linear? = null
    if(this.isNotEmpty()){
        val initialCreative = initialList.firstOrNull { it.hasVideo || it.hasVPAID || it.hasMRAID }
        if (initialCreative != null) {
            creative = initialCreative
        }else{
            // If no creative is playable, the result is empty even though the input had entries.
            return listOf()
        }
        initialList.remove(creative)
        initialList.forEach {
            creative?.plusAssign(it)
        }
    }
    return creative?.let { listOf(it) } ?: listOf()

}

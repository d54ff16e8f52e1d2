package ru.welsavia.channelone.tv1player.api.mappers

import ru.welsavia.channelone.tv1player.api.entries.AdEntry
import ru.welsavia.channelone.tv1player.api.model.AdObject

/**
 * Null for an entry of another type, or without what its type needs.
 */
fun AdEntry.toAdObject(): AdObject? = when (type) {
    "vast" -> url?.takeIf { it.isNotEmpty() }?.let { AdObject.Modern(it) }
    "yandex" -> pageId?.takeIf { it.isNotEmpty() }?.let {
        AdObject.YandexInstream(it, category.orEmpty(), HashMap(params.orEmpty()))
    }
    else -> null
}

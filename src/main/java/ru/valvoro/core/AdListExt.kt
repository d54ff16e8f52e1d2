package ru.valvoro.core

import ru.valvoro.models.Ad
import ru.valvoro.models.Extension

/**
 * Orders the ads by the time their startTime extension delays them to; ads without one come
 * first, and ties keep their order.
 */
fun List<Ad>.getDelayed(): List<Ad> = sortedBy { ad ->
    ad.extensions.filterIsInstance<Extension.StartTime>().firstOrNull()?.value ?: 0.0
}

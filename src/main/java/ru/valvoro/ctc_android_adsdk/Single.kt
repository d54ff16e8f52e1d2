package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred

/**
 * Awaits the deferreds in order and returns the first value that meets the condition, or null.
 */
suspend fun <U> single(iterator: Iterator<Deferred<U>>, condition: suspend (U) -> Boolean): U? {
    for (deferred in iterator) {
        val value = deferred.await()
        if (condition(value)) return value
    }
    return null
}

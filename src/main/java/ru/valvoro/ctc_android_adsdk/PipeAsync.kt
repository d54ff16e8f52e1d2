/*
 * Starts a GlobalScope async job that runs single over the collection's iterator with the
 * condition.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun <U, T : Collection<Deferred<U>>> pipeAsync(collection: T, condition: suspend (U) -> Boolean) =
        GlobalScope.async { single(collection.iterator(), condition) }

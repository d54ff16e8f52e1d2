/*
 * Singleton AdMeta holding two deferreds, started eagerly on first use: one completes with Unit,
 * the other with the object itself.
 */
package ru.valvoro.interfaces.adstate

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object NoBannerMeta : AdMeta {
    private val dataPromise = GlobalScope.async { }
    private val metaPromise = GlobalScope.async { this@NoBannerMeta }
}

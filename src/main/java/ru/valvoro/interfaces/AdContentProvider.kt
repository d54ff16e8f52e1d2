package ru.valvoro.interfaces

import kotlinx.coroutines.Deferred
import ru.valvoro.interfaces.adstate.AdMeta

/**
 * Supplies an ad's data and the view that plays it; the data is handed to the view's prepare.
 */
interface AdContentProvider<V : AdView> {
    fun adView(): V
    suspend fun getData(): Deferred<*>
    suspend fun getMeta(): Deferred<AdMeta>
}

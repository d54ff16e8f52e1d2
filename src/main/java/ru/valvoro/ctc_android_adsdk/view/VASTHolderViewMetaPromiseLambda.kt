/*
 * Gets the holder's ad meta by calling pipeAsync with vastMetas and the NoBannerMeta predicate,
 * then awaits it. A null result becomes NoBannerMeta.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope
import ru.valvoro.ctc_android_adsdk.pipeAsync
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

internal class VASTHolderViewMetaPromiseLambda(private val holder: VASTHolderView) : suspend (CoroutineScope) -> AdMeta {
    override suspend fun invoke(scope: CoroutineScope): AdMeta {
        return pipeAsync(holder.vastMetas, VASTHolderViewMetaPromiseInnerLambda()).await() ?: NoBannerMeta
    }
}

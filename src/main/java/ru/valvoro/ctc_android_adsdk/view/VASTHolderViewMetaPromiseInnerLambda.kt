/*
 * Predicate that is true only when the given ad meta is NoBannerMeta.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta

internal class VASTHolderViewMetaPromiseInnerLambda : suspend (AdMeta) -> Boolean {
    override suspend fun invoke(meta: AdMeta): Boolean {
        return meta is NoBannerMeta
    }
}

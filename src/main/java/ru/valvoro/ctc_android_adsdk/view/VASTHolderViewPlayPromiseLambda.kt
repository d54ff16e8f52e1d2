package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CoroutineScope

internal class VASTHolderViewPlayPromiseLambda(private val holder: VASTHolderView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Views play in the order they were prepared, which is vastAds order; each view starts
        // caching just before its own launch.
        holder.prepareAd.await().forEach {
            it.key.beginCaching()
            holder.launchVideo(it.value, it.key)
        }
    }
}

/*
 * Sends onAdError to the given listener, with the holder as the failing view.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class VASTHolderViewPrepareAdErrorLambda(private val holder: VASTHolderView) : (AdViewListener) -> Unit {
    override fun invoke(listener: AdViewListener) {
        listener.onAdError(holder)
    }
}

/*
 * Forwards the first-quartile event for the captured ad view to the given listener.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.AdView

internal class VASTHolderViewOnAdFirstQuartileLambda(private val view: AdView) : (AdViewListener) -> Unit {
    override fun invoke(listener: AdViewListener) {
        listener.onAdFirstQuartile(view)
    }
}

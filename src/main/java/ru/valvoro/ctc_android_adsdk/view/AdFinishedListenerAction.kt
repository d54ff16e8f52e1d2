/*
 * Tells a given AdViewListener that the captured view's ad has finished.
 */
package ru.valvoro.ctc_android_adsdk.view

private class AdFinishedListenerAction(private val view: VASTVideoView)
    : (AdViewListener) -> Unit {

    override fun invoke(listener: AdViewListener) {
        listener.onAdFinished(view)
    }
}

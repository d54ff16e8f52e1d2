/*
 * Builds a callback that, given a listener, reports that this view's ad finished.
 */
package ru.valvoro.ctc_android_adsdk.view

internal fun onAdFinishedListener(view: VASTVideoView) = { listener: AdViewListener ->
    listener.onAdFinished(view)
}

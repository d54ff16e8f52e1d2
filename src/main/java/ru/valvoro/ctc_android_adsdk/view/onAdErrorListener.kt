/*
 * Builds a callback that, given a listener, reports an ad error for this view.
 */
package ru.valvoro.ctc_android_adsdk.view

internal fun onAdErrorListener(view: VASTVideoView) = { listener: AdViewListener ->
    listener.onAdError(view)
}

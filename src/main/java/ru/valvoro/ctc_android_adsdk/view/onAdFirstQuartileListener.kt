/*
 * Builds a callback that, given a listener, reports the first quartile; notifyFirstQuartile uses
 * it.
 */
package ru.valvoro.ctc_android_adsdk.view

internal fun onAdFirstQuartileListener(view: VASTVideoView) = { listener: AdViewListener ->
    listener.onAdFirstQuartile(view)
}

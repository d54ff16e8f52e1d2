/*
 * Forwards the result to the overlay unchanged, without the isAdSkippable check used for close and
 * skip.
 */
package ru.valvoro.ctc_android_adsdk.view

internal fun applyCanGoToByLabel(view: VASTVideoView, result: Boolean) {
    view.vastViewOverlay?.canGoto(result)
}

/*
 * Reports buffering to the tracking listener first, then updates the overlay's loading state; each
 * step is skipped when its target is null.
 */
package ru.valvoro.ctc_android_adsdk.view

internal fun applyIsLoading(view: VASTVideoView, value: Boolean) {
    view.settings?.vastTrackingListener?.onBuffering(value)
    view.vastViewOverlay?.isLoading(value)
}

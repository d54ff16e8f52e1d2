package ru.valvoro.ctc_android_adsdk.view

// Closing is allowed only when the settings (if any) permit skipping the ad.
internal fun applyCanClose(view: VASTVideoView, value: Boolean) {
    // A null isAdSkippable also counts as permitted; value alone then decides.
    view.vastViewOverlay?.canClose((view.settings?.isAdSkippable != false) && value)
}

package ru.valvoro.ctc_android_adsdk.view

// Skipping is allowed only when the settings (if any) permit it.
internal fun applyCanSkip(view: VASTVideoView, value: Boolean) {
    // Missing settings or a null flag leave the decision to value.
    view.vastViewOverlay?.canSkip((view.settings?.isAdSkippable != false) && value)
}

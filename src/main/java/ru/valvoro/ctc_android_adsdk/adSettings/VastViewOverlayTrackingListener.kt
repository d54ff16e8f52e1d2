package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * What the viewer does with the overlay while an ad plays.
 */
interface VastViewOverlayTrackingListener {
    fun onBuffering(isBuffered: Boolean)
    fun onSkip()
    fun onClose()
    /** Whole seconds played. */
    fun onTimeUpdate(durationSec: Int)
    fun onExpanded()
    fun goTo()
    fun onSizeChanged(left: Double, top: Double, width: Double, height: Double)
    fun onPlay()
}

package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

/**
 * The controls drawn over a playing VAST video.
 */
interface VastViewOverlay {
    val view: View
    fun adLinkText(linkText: String?)
    fun adTitleText(titleText: String?)
    fun canClose(canClose: Boolean)
    /** Shows the go-to-site label. */
    fun canGoto(canGoto: Boolean)
    fun canSkip(canSkip: Boolean)
    fun isInteractive(isInteractive: Boolean)
    fun isLoading(isLoading: Boolean)
    fun isPlaying(isPlaying: Boolean)
    fun setActionListener(listener: VastViewOverlayListener?)
    fun setTuneMenu(show: Boolean, token: String, info: String)
    /** Seconds played and the creative's length in seconds. */
    fun updateCounter(current: Double, total: Double)
}

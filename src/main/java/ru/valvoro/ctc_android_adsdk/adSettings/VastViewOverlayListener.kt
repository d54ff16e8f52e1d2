/*
 * Receives taps on the overlay's skip, close, go-to and play controls.
 */
package ru.valvoro.ctc_android_adsdk.adSettings

interface VastViewOverlayListener {
    fun onSkip()
    fun onClose()
    fun onGoto(context: VastViewGoToContext)
    fun onPlay()
}

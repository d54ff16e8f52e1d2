package ru.valvoro.ctc_android_adsdk

/**
 * Told the play time, in seconds, each time PlayerLayerView reports it.
 */
fun interface PointHandler {
    fun onTime(seconds: Double)
}

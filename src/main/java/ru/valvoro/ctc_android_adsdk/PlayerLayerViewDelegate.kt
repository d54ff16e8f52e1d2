package ru.valvoro.ctc_android_adsdk

/**
 * Hears what PlayerLayerView's player does. Times are in seconds.
 */
interface PlayerLayerViewDelegate {
    fun playerIsPlaying(player: PlayerLayerView, playing: Boolean)
    fun playerPlayTimeDidChange(player: PlayerLayerView, currentTime: Double, totalTime: Double)
    fun playerStateDidChanged(player: PlayerLayerView, state: PlayerState)
}

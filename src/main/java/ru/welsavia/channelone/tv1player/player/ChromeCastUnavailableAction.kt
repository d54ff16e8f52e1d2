/*
 * A callback for when Chromecast is unavailable: it stops local playback, hides the Chromecast
 * views, reports false to the availability listener and signals stream start.
 */
package ru.welsavia.channelone.tv1player.player

internal class ChromeCastUnavailableAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {

    override fun invoke() {
        fragment.valvoroTVPlayer?.stop()
        fragment.hideViewsForChromecast()
        fragment.chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false)
        fragment.chromeCastStreamListener.onStreamStart()
    }
}

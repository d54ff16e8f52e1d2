/*
 * Sends false on the current player item's channel, and skips sending if either is null.
 */
package ru.valvoro.ctc_android_adsdk.view

private class SkipSendAction(private val view: VASTVideoView) {

    suspend operator fun invoke() {
        view.playerItem?.channel?.send(false)
    }
}

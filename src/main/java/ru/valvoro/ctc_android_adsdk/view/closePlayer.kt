/*
 * Sends false on the current player item's channel, which lets a playItem call waiting on that
 * channel return.
 */
package ru.valvoro.ctc_android_adsdk.view

internal suspend fun closePlayer(view: VASTVideoView) {
    view.playerItem?.channel?.send(false)
}

/*
 * Sends false on the item's channel, which ends playItem's wait on receive for that item.
 */
package ru.valvoro.ctc_android_adsdk.view

internal suspend fun signalError(item: VASTVideoView.PlayerItem) {
    item.channel.send(false)
}

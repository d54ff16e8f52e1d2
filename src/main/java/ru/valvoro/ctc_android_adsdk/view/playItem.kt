package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.CancellationException

// Starts playback and waits until the item's channel reports the end; failures are ignored, but a
// cancelled caller stays cancelled.
internal suspend fun playItem(item: VASTVideoView.PlayerItem) {
    try {
        item.preparePlayerForNewAd()
        // A null player skips play but still waits on the channel.
        item.player?.play()
        // Suspends until closePlayer or signalError sends; the value received is discarded.
        item.channel.receive()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
    }
}

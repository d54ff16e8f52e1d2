package ru.valvoro.ctc_android_adsdk.view

// Starts playback and waits until the item's channel reports the end; failures are ignored.
internal suspend fun playItem(item: VASTVideoView.PlayerItem) {
    try {
        item.preparePlayerForNewAd()
        // A null player skips play but still waits on the channel.
        item.player?.play()
        // Suspends until closePlayer or signalError sends; the value received is discarded.
        item.channel.receive()
    } catch (_: Exception) {
    }
}

package ru.welsavia.channelone.tv1player.player.model

/**
 * raw is the URL as the API gave it; complete is the one to play, with session and mustaches
 * filled.
 */
data class StreamUrl(
    val raw: String,
    val complete: String
) {
    constructor(url: String) : this(url, url)
}

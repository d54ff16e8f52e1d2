package ru.welsavia.channelone.tv1player.player.model

/**
 * PTB: the proxy type is blocked; LS: the live stream can't be played; API1EM: the streams API
 * gave no stream.
 */
enum class ErrorId(val errorId: String) {
    PTB("PTB"),
    LS("LS"),
    API1EM("API1EM")
}

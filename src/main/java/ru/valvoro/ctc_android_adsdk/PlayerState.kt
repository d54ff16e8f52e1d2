package ru.valvoro.ctc_android_adsdk

enum class PlayerState {
    /** A new video is being loaded. */
    Preparing,
    ReadyToPlay,
    Buffering,
    BufferFinished,
    PlayedToTheEnd,
    Error
}

package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * The player state whose time the tracker is counting.
 */
enum class TimerState {
    INIT_BEFORE_STREAM_REQUEST,
    INIT_BEFORE_STREAM_START,
    BUFFERING,
    AD,
    PAUSED,
    MAIN_CONTENT,
    BLACKOUT
}

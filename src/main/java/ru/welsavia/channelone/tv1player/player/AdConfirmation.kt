package ru.welsavia.channelone.tv1player.player

// Always confirms ad playback
internal val adConfirmation = { block: (Boolean) -> Unit -> block(true) }

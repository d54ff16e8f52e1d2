package ru.welsavia.channelone.tv1player.player

// Always confirms ad playback
internal val AdConfirmation = { block: (Boolean) -> Unit -> block(true) }

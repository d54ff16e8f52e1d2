package ru.welsavia.channelone.tv1player.cast

/**
 * A cast device found by discovery, as the device list dialog shows it.
 */
data class ChromeCastDeviceViewModel(
    val id: String,
    val name: String
)

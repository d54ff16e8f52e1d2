package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * A window of the stream's timeline, in epoch milliseconds, given to a mid-roll slot.
 */
class AdInjection(
    @SerializedName("start_timestamp_ms") val startTimestampMs: Long = 0L,
    @SerializedName("duration_ms") val durationMs: Long = 0L
) {
    val endTimestampMs: Long
        get() = startTimestampMs + durationMs

    fun hasTime(timestampMs: Long): Boolean = timestampMs in startTimestampMs until endTimestampMs
}

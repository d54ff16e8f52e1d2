package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * type is "ad_position" for an ad block; position is "preroll", "midroll" or "pauseroll".
 */
class AdPositionEntry(
    @SerializedName("type") val type: String? = null,
    @SerializedName("position") val position: String? = null,
    @SerializedName("ads") val ads: List<AdEntry?> = emptyList()
)

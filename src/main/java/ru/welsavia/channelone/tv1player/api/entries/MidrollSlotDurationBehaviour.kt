package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * What a mid-roll slot does with an advert longer than the time left: END_SLOT ends the slot,
 * SKIP_AD tries the next advert.
 */
enum class MidrollSlotDurationBehaviour {
    @SerializedName("end_slot")
    END_SLOT,

    @SerializedName("skip_ad")
    SKIP_AD
}

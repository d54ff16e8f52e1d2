/*
 * The Gson form of the ad injection schedule. emptyAdInjectSchedule, static for Java, gives no
 * windows with linear ads and TVIS both allowed.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class AdInjectSchedule(
    @SerializedName("ad_injections") val adInjections: List<AdInjection>? = null,
    @SerializedName("linear_advertisement_allowed") val linearAdvertisementAllowed: Boolean = true,
    @SerializedName("tvis_allowed") val tvisAllowed: Boolean = true
) {
    companion object {
        @JvmStatic
        fun emptyAdInjectSchedule() = AdInjectSchedule(emptyList(), true, true)
    }
}

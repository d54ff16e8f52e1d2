/*
 * The Gson form of the ad API answer. It may carry ad_positions, the older ad_list, or both, and
 * either of them, or any entry in their lists, may be null.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class AdvertStream(
    @SerializedName("ad_positions") val adPositions: List<AdPositionEntry?>? = null,
    @SerializedName("ad_list") val adList: AdList? = null
) {
    /**
     * The older form: plain VAST URLs per slot.
     */
    class AdList(
        @SerializedName("preroll_url") val preRollUrl: List<String?>? = null,
        @SerializedName("midroll_url") val midRollUrl: List<String?>? = null,
        @SerializedName("pauseroll_url") val pauseRollUrl: List<String?>? = null
    )
}

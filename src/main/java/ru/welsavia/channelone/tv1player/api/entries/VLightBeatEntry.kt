/*
 * The vlbeat answer as Gson reads it, with the reserve stream URL nested under "result".
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class VLightBeatEntry(
    @SerializedName("result") val result: Result? = null
) {
    class Result(
        @SerializedName("vlight_url") val vlightUrl: String? = null
    )
}

/*
 * The vlunbeat answer as Gson reads it, with the lock value nested under "result".
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class VLightUnBeatEntry(
    @SerializedName("result") val result: Result? = null
) {
    class Result(
        @SerializedName("lock") val lock: String? = null
    )
}

/*
 * Gson model holding one TVIS server URL from the key "tvis_url".
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class TvisEntry(
    @SerializedName("tvis_url") val tvisUrl: String? = null
)

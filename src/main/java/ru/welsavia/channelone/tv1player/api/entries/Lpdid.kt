/*
 * Gson model wrapping one optional string read from the key "lpdid".
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class Lpdid(
    @SerializedName("lpdid") val value: String? = null
)

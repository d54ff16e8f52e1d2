/*
 * Gson model pairing a current timestamp with a nullable list of RestrictionApiModel periods, each
 * possibly null.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

class RestrictionsResult(
    @SerializedName("current_ts") val currentTs: Long? = null,
    @SerializedName("restrictions") val restrictionApiModels: List<RestrictionApiModel?>? = null
)

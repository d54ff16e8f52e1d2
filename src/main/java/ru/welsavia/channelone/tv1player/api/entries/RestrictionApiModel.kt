package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * A restricted period; timestamps in epoch seconds.
 */
class RestrictionApiModel(
    @SerializedName("begin_ts") val beginTs: Long? = null,
    @SerializedName("end_ts") val endTs: Long? = null,
    @SerializedName("allowed_countries") val allowedCountries: List<String?>? = null,
    @SerializedName("allowed_geo") val allowedGeo: List<String?>? = null,
    @SerializedName("forbidden_countries") val forbiddenCountries: List<String?>? = null,
    @SerializedName("forbidden_geo") val forbiddenGeo: List<String?>? = null,
    @SerializedName("broadcasting_allowed") val broadcastingAllowed: Boolean? = null
)

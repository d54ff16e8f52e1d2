package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

/**
 * One advert of an ad position: a VAST URL ("vast"), or a Yandex instream block ("yandex").
 */
class AdEntry(
    @SerializedName("type") val type: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("page_id") val pageId: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("params") val params: Map<String, String>? = null
)

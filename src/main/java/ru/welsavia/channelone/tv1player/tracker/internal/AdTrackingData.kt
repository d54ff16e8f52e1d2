/*
 * Holds what is tracked for one ad: its type, an optional VAST URL, and the creative URL and MIME
 * type exposed as contentUrl and contentType.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.player.model.AdType

class AdTrackingData(
    type: AdType,
    val vastUrl: String? = null,
    creativeUrl: String? = null,
    creativeMimetype: String? = null
) {
    val adType = type
    val contentUrl = creativeUrl
    val contentType = creativeMimetype
}

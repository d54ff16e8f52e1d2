package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * What the processing listener is told of an ad.
 *
 * @param vastUrl the VAST document's URL (for Yandex, its request parameters)
 * @param contentUrl the creative's media file
 * @param vastSessionId ties together the reports of one unwrap chain
 * @param id the ad's id; empty when the document gives none (the player passes both on as non-null)
 */
data class AdData(
    val vastUrl: String? = null,
    val contentUrl: String? = null,
    val contentType: String? = null,
    val vastSessionId: String = "",
    val id: String = ""
)

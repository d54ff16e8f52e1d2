package ru.welsavia.channelone.tv1player.api.model

/**
 * A non-empty allowed list admits only its countries; a forbidden country is always blocked. A
 * blocked viewer gets the replacement stream, or the geo-block message without one.
 */
class GeoBlockApiInfo(
    val allowedCountries: List<String>,
    val forbiddenCountries: List<String>,
    val geoRestrictionsReplacementMimeType: String?,
    val geoRestrictionsReplacementUrl: String?
)

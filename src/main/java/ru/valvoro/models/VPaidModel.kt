package ru.valvoro.models

/**
 * What VPaidView loads and tracks for one VPAID creative.
 */
class VPaidModel(
    val url: String,
    val mime: String,
    val adParameter: String,
    val parameters: VPaidParameters,
    val adExtension: List<Extension>,
    val videoClicks: List<VideoClick>,
    val impression: List<String>,
    val trackingEvents: List<TrackingEvent>
)

/**
 * The arguments of the VPAID initAd call.
 */
class VPaidParameters(
    val width: Int,
    val height: Int,
    val bitrate: Double,
    val viewMode: VPaidViewMode,
    val desiredBitrate: String
)

enum class VPaidViewMode(val value: String) {
    FULLSCREEN("fullscreen")
}

package ru.valvoro.models

/**
 * What VASTVideoView plays and tracks for one Linear video creative. Times are in seconds.
 */
class VastVideoModel(
    val adId: String?,
    val contentType: String,
    val videoUrl: String,
    val vastUrl: String,
    val trackingEvents: List<TrackingEvent>,
    val extensions: List<Extension>?,
    val impression: List<String>?,
    val creativeDuration: Double,
    val skipOffset: Double?,
    val videoClicks: List<VideoClick>,
    val errors: List<String>
)

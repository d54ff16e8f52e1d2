package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * Settings a VAST ad reads while it is unwrapped, played and tracked.
 */
interface VastSettings : AdSettings {
    val vastTrackingListener: VastViewOverlayTrackingListener?
    val vastViewOverlayProducer: (() -> VastViewOverlay)?
    /** Keys are matched with their delimiters, e.g. "{{RAND}}". */
    val valuesForMustaches: Map<String, String>?
    /** Keys are matched with their delimiters, e.g. "[TIMESTAMP]". */
    val valuesForBrackets: Map<String, String>?
    /** Opens the advertiser's site; null opens it with an ACTION_VIEW intent. */
    val showUrlHandler: ((String) -> Unit)?
    /** Asks whether the advertiser's site may be opened; null never opens it. */
    val adShowConfirmation: (((Boolean) -> Unit) -> Unit)?
    val isSoftwareRender: Boolean
    /** MRAID and VPAID creatives are not played on TV players, nor is label go-to shown. */
    val isTvPlayer: Boolean
    /** Null counts as skippable. */
    val isAdSkippable: Boolean?
    val vastProcessingListener: VastProcessingListener?

    /** All creatives of an ad are played, not only the first playable one. */
    fun isMultiVastProcessing(): Boolean
}

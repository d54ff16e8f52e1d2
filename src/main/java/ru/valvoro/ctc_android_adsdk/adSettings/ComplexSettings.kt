package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context

/**
 * The settings a player hands to each AdViewer, named as the player knows them.
 *
 * @param adCallbacks what the ad asks of the player, such as the container it is shown in
 * @param context returns the context ad views are made with
 */
class ComplexSettings(
    val adCallbacks: AdCallbacks? = null,
    val context: () -> Context,
    val vastUrlClickListener: ((String) -> Unit)? = null,
    val vastOverlayTrackingListener: VastViewOverlayTrackingListener? = null,
    override val vastProcessingListener: VastProcessingListener? = null,
    val isTvBlock: Boolean = false,
    val canUseMultiVast: Boolean = false,
    val isSkippableForAdvert: Boolean? = null,
    val confirmation: (((Boolean) -> Unit) -> Unit)? = null,
    override val vastViewOverlayProducer: (() -> VastViewOverlay)? = null,
    val paramsFromAdEngine: Map<String, String>? = null,
    val paramsFromAdBracketEngSrc: Map<String, String>? = null,
    override val userAgent: String = System.getProperty("http.agent") ?: "",
    val isSoftwareAdRender: Boolean = false,
    override val forceHttps: Boolean = false
) : VastSettings {
    override val showUrlHandler get() = vastUrlClickListener
    override val vastTrackingListener get() = vastOverlayTrackingListener
    override val isTvPlayer get() = isTvBlock
    override val isAdSkippable get() = isSkippableForAdvert
    override val adShowConfirmation get() = confirmation
    override val valuesForMustaches get() = paramsFromAdEngine
    override val valuesForBrackets get() = paramsFromAdBracketEngSrc
    override val isSoftwareRender get() = isSoftwareAdRender

    override fun isMultiVastProcessing() = canUseMultiVast
}

package ru.valvoro.ctc_android_adsdk.adSettings

/**
 * Feedback about each step of loading and playing a VAST ad.
 */
interface VastProcessingListener {
    fun gotWrapperAd(ad: AdData)
    fun gotErrorWhileUnwrap(ad: AdData, error: Throwable)
    fun gotNoBannerWhileUnwrap(ad: AdData)
    fun startPlayingAd(ad: AdData)
    fun endPlayingAd(ad: AdData)
    fun endProcessingAd(ad: AdData)
}

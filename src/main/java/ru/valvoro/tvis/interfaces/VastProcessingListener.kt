package ru.valvoro.tvis.interfaces

import ru.valvoro.tvis.models.Ad

/**
 * Feedback about each step of loading and showing an interactive advert. endProcessingAd comes
 * once per fetch, with null when the fetch ended without an advert.
 */
interface VastProcessingListener {
    fun gotWrapperAd(ad: Ad.Wrapper?, vastSessionId: String?)
    fun gotErrorWhileUnwrap(ad: Ad.Wrapper?, error: Throwable, vastSessionId: String?)
    fun gotNoBannerWhileUnwrap(ad: Ad.Wrapper?, vastSessionId: String?)
    fun endProcessingAd(ad: Ad.InLine?, vastSessionId: String?)
    fun startPlayingAd(ad: Ad.InLine?, vastSessionId: String?)
    fun endPlayingAd(ad: Ad.InLine?, vastSessionId: String?)
    fun gotErrorWhilePlay(error: Throwable)
}

package ru.valvoro.ctc_android_adsdk.view

/** The JavaScript object the VPAID page calls VPaidEventController through. */
internal const val jsNsVpaidEvents = "vpaidEvents"

/** The page's variable holding the VPAID ad unit. */
internal const val vpaidJsVar = "vpaidAd"

/**
 * The VPAID ad unit's events, as VPaidEventController relays them.
 */
interface VPaidEventListener {
    fun onAdLoaded()
    fun onAdStopped()
    fun onAdSkipped()
    fun onAdPaused()
    fun onAdPlaying()
    fun onAdStarted()
    fun onAdUserClose()
    fun onAdVideoFirstQuartile()
    fun onAdVideoMidPoint()
    fun onAdVideoThirdQuartile()
    fun onAdVideoComplete()
    fun onAdUserAcceptInvitation()
    fun onAdUserMinimize()
    fun onAdExpandedChange()
    fun onAdDurationChange()
    fun onAdImpression()
    fun onAdVolumeChange()
    fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean)
    fun onAdError()
}

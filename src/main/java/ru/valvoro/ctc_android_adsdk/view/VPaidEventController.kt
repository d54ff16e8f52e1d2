/*
 * Connects a VPAID ad running in a WebView to a native listener. registerEvents injects one global
 * JS callback per event and subscribes it through the object named by vpaidJsVar. Each callback
 * calls the object named by jsNsVpaidEvents, whose methods are the @JavascriptInterface functions
 * below that forward to VPaidEventListener. That JS call reaches these methods only if this
 * controller is exposed to the page under that name, and the subscribe scripts need vpaidJsVar to
 * already exist in the page.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView

import ru.valvoro.extensions.executeJs
import ru.valvoro.models.VPAIDEvents

class VPaidEventController(private val webView: WebView,
                                private val eventListener: VPaidEventListener) {

    /**
     * Registers every event that passes no arguments through one shared template, then the two
     * events whose callbacks carry arguments; calling this again runs every subscribe script
     * again.
     */
    @SuppressLint("AddJavascriptInterface")
    fun registerEvents() {
        registerEventWithoutParams(VPAIDEvents.AD_LOADED)
        registerEventWithoutParams(VPAIDEvents.AD_STOPPED)
        registerEventWithoutParams(VPAIDEvents.AD_SKIPPED)
        registerEventWithoutParams(VPAIDEvents.AD_PAUSED)
        registerEventWithoutParams(VPAIDEvents.AD_PLAYING)
        registerEventWithoutParams(VPAIDEvents.AD_STARTED)
        registerEventWithoutParams(VPAIDEvents.AD_USER_CLOSE)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_FIRST_QUARTILE)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_MID_POINT)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_THIRD_QUARTILE)
        registerEventWithoutParams(VPAIDEvents.AD_VIDEO_COMPLETE)
        registerEventWithoutParams(VPAIDEvents.AD_USER_ACCEPT_INVITATION)
        registerEventWithoutParams(VPAIDEvents.AD_USER_MINIMIZE)
        registerEventWithoutParams(VPAIDEvents.AD_EXPAND_CHANGE)
        registerEventWithoutParams(VPAIDEvents.AD_DURATION_CHANGE)
        registerEventWithoutParams(VPAIDEvents.AD_IMPRESSION)

        registerEventWithoutParams(VPAIDEvents.AD_VOLUME_CHANGE)
        registerAdClickThruEvent()
        registerOnAdErrorEvent()
    }

    private fun registerAdClickThruEvent() {
        webView.executeJs(
            """
            var onAdClickThruCallback = function(url, id, playerHandles){
                $jsNsVpaidEvents.onAdClickThruEvent(url, id, playerHandles)
            }
            """
        )
        webView.executeJs(
            "$vpaidJsVar.subscribe(onAdClickThruCallback, \"AdClickThru\", null)"
        )
    }

    /**
     * eventName is used three ways: as the VPAID event string given to subscribe, in the JS
     * callback name, and in the bridge method name. It must therefore match the text between "on"
     * and "Event" in a method below; a value of AdLoaded, for example, gives onAdLoadedCallback,
     * which calls onAdLoadedEvent.
     */
    private fun registerEventWithoutParams(eventName: String) {
        // The callback is declared as a global var in its own script so the subscribe script after
        // it can refer to it by name; subscribing first would reference an undefined variable.
        webView.executeJs(
            """
            var on${eventName}Callback = function(){
                $jsNsVpaidEvents.on${eventName}Event()
            }
            """
        )
        webView.executeJs(
            "$vpaidJsVar.subscribe(on${eventName}Callback, \"$eventName\", null)"
        )
    }

    private fun registerOnAdErrorEvent() {
        // The error argument is turned into a JSON string so it crosses the bridge as one string
        // value.
        webView.executeJs(
            """
            var onAdErrorCallback = function(message){
                $jsNsVpaidEvents.onAdErrorEvent(JSON.stringify(message));
            }
            """
        )
        webView.executeJs(
            "$vpaidJsVar.subscribe(onAdErrorCallback, \"AdError\", null)"
        )
    }

    @JavascriptInterface
    fun onAdLoadedEvent() {
        eventListener.onAdLoaded()
    }

    @JavascriptInterface
    fun onAdStoppedEvent() {
        eventListener.onAdStopped()
    }

    @JavascriptInterface
    fun onAdSkippedEvent() {
        eventListener.onAdSkipped()
    }

    @JavascriptInterface
    fun onAdPausedEvent() {
        eventListener.onAdPaused()
    }

    @JavascriptInterface
    fun onAdPlayingEvent() {
        eventListener.onAdPlaying()
    }

    @JavascriptInterface
    fun onAdStartedEvent() {
        eventListener.onAdStarted()
    }

    @JavascriptInterface
    fun onAdUserCloseEvent() {
        eventListener.onAdUserClose()
    }

    @JavascriptInterface
    fun onAdVideoFirstQuartileEvent() {
        eventListener.onAdVideoFirstQuartile()
    }

    @JavascriptInterface
    fun onAdVideoMidPointEvent() {
        eventListener.onAdVideoMidPoint()
    }

    @JavascriptInterface
    fun onAdVideoThirdQuartileEvent() {
        eventListener.onAdVideoThirdQuartile()
    }

    @JavascriptInterface
    fun onAdVideoCompleteEvent() {
        eventListener.onAdVideoComplete()
    }

    @JavascriptInterface
    fun onAdUserAcceptInvitationEvent() {
        eventListener.onAdUserAcceptInvitation()
    }

    @JavascriptInterface
    fun onAdUserMinimizeEvent() {
        eventListener.onAdUserMinimize()
    }

    @JavascriptInterface
    fun onAdExpandedChangeEvent() {
        eventListener.onAdExpandedChange()
    }

    @JavascriptInterface
    fun onAdDurationChangeEvent() {
        eventListener.onAdDurationChange()
    }

    @JavascriptInterface
    fun onAdImpressionEvent() {
        eventListener.onAdImpression()
    }

    @JavascriptInterface
    fun onAdVolumeChangeEvent() {
        eventListener.onAdVolumeChange()
    }

    /**
     * JS passes strings or null. playerHandles becomes true only for the text "true" in any letter
     * case: "TRUE" gives true, while null or "1" gives false.
     */
    @JavascriptInterface
    fun onAdClickThruEvent(url: String?, id: String?, playerHandles: String?) {
        eventListener.onAdClickThru(
            url = url,
            id = id,
            playerHandles = playerHandles?.toBoolean() ?: false
        )
    }

    @JavascriptInterface
    fun onAdErrorEvent(message: String) {
        eventListener.onAdError()
    }
}

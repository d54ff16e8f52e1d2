package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.interfaces.AdView

/**
 * Every callback has an empty default, so implementers override only the events they need.
 */
interface AdViewListener {
    /** AdView started playback */
    fun onAdStart(view: AdView) {}

    /** AdView limit 25% */
    fun onAdFirstQuartile(view: AdView) {}

    /** AdView limit 75% */
    fun onAdThirdQuartile(view: AdView) {}

    /** AdView limit 50% */
    fun onAdMidpoint(view: AdView) {}

    /** AdView ended playback */
    fun onAdFinished(view: AdView) {}

    /** AdView error */
    fun onAdError(view: AdView) {}

    /** AdView skipped by the viewer */
    fun onAdSkipped(view: AdView) {}

    /** AdView clicked through to the advertiser's site */
    fun onAdClicked(view: AdView) {}
}

/*
 * Tracks the third-quartile event on the item, then launches a coroutine in the view's scope that
 * multicasts onAdThirdQuartile.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.launch
import ru.valvoro.models.TrackingEvent

internal class ThirdQuartileAction(
    private val item: VASTVideoView.PlayerItem,
    private val view: VASTVideoView)
    : () -> Unit {

    override fun invoke() {
        item.track(TrackingEvent.EventType.thirdQuartile)
        view.launch {
            view.multicast { it.onAdThirdQuartile(view) }
        }
    }
}

/*
 * Records the first-quartile tracking event on the item, then launches a coroutine in the view's
 * scope that multicasts onAdFirstQuartile to listeners.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.launch
import ru.valvoro.models.TrackingEvent

internal class FirstQuartileAction(
    private val item: VASTVideoView.PlayerItem,
    private val view: VASTVideoView)
    : () -> Unit {

    override fun invoke() {
        item.track(TrackingEvent.EventType.firstQuartile)
        view.launch {
            view.multicast { it.onAdFirstQuartile(view) }
        }
    }
}

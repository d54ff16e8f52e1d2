/*
 * Tracks the midpoint event on the item, then launches a coroutine in the view's scope that
 * multicasts onAdMidpoint.
 */
package ru.valvoro.ctc_android_adsdk.view

import kotlinx.coroutines.launch
import ru.valvoro.models.TrackingEvent

internal class MidpointAction(
    private val item: VASTVideoView.PlayerItem,
    private val view: VASTVideoView)
    : () -> Unit {

    override fun invoke() {
        item.track(TrackingEvent.EventType.midpoint)
        view.launch {
            view.multicast { it.onAdMidpoint(view) }
        }
    }
}

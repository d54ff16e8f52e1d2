/*
 * Hits the URL carried by a FiveSecondPoint extension through the item.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.models.Extension

internal class HitFiveSecondPointAction(
    private val item: VASTVideoView.PlayerItem,
    private val extension: Extension)
    : () -> Unit {

    override fun invoke() {
        // The cast throws ClassCastException if any other Extension subtype is passed in.
        val fsp = extension as Extension.FiveSecondPoint
        item.hitUrl(fsp.value)
    }
}

/*
 * Sets the item's canGoToByLabel flag to true; nothing here clears it.
 */
package ru.valvoro.ctc_android_adsdk.view

private class SetCanGoToByLabelAction(private val item: VASTVideoView.PlayerItem)
    : () -> Unit {

    override fun invoke() {
        item.canGoToByLabel = true
    }
}

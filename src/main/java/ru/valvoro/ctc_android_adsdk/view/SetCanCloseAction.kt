/*
 * Sets the item's canClose flag to true; nothing here ever clears it.
 */
package ru.valvoro.ctc_android_adsdk.view

private class SetCanCloseAction(
    private val item: VASTVideoView.PlayerItem
) : () -> Unit {
    override fun invoke() {
        item.canClose = true
    }
}

/*
 * Sets the item's canSkip flag to true; nothing here ever clears it.
 */
package ru.valvoro.ctc_android_adsdk.view

private class SetCanSkipAction(
    private val item: VASTVideoView.PlayerItem
) : () -> Unit {
    override fun invoke() {
        item.canSkip = true
    }
}

/*
 * Forwards each seconds value to the view's counter update, together with the creative duration of
 * the model captured at construction.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.models.VastVideoModel

private class UpdateCounterAction(
    private val view: VASTVideoView,
    private val model: VastVideoModel
) : (Double) -> Unit {
    override fun invoke(seconds: Double) {
        view.updateCounter(seconds, model.creativeDuration)
    }
}

package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.ctc_android_adsdk.PointHandler

/**
 * Runs action the first time the play time reaches at seconds.
 */
internal fun Once(at: Double, action: () -> Unit): PointHandler {
    var done = false
    return PointHandler { seconds ->
        if (!done && seconds >= at) {
            done = true
            action()
        }
    }
}

/**
 * Runs action with the play time at every report.
 */
internal fun EveryTick(action: (Double) -> Unit): PointHandler = PointHandler { seconds -> action(seconds) }

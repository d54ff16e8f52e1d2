/*
 * Adds the ad view to the container, if one is given, then starts playback.
 */
package ru.valvoro.ctc_android_adsdk

import android.view.View
import android.view.ViewGroup
import ru.valvoro.interfaces.AdView

suspend fun AdViewer.playAdInContainer(container: ViewGroup?, view: AdView) {
    container?.addView(view as View)
    view.play()
}

/*
 * Passes the first-quartile callback, bound to this view, to the view's multicast.
 */
package ru.valvoro.ctc_android_adsdk.view

internal suspend fun notifyFirstQuartile(view: VASTVideoView) {
    view.multicast(onAdFirstQuartileListener(view))
}

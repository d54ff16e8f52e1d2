/*
 * Suspending wrapper that hands ad removal to the viewer's removeView.
 */
package ru.valvoro.ctc_android_adsdk

suspend fun AdViewer.removeAdView() {
    removeView()
}

/*
 * Pre-caches the video URL of the view's model, and does nothing when the view has no model.
 */
package ru.valvoro.ctc_android_adsdk.view

internal class PreCacheAction(
    private val view: VASTVideoView,
) {
    suspend operator fun invoke() {
        val model = view.model ?: return
        view.preLoadingService.preCacheVideo(model.videoUrl)
    }
}

package ru.valvoro.ctc_android_adsdk.view

import android.net.Uri

/**
 * Downloads the view's video into the cache ahead of playback.
 */
internal suspend fun loadCaching(view: VASTVideoView) {
    PreCacheAction(view)()
}

/**
 * Requests a tracking URL whose macros are already filled.
 */
internal fun VASTVideoView.requestUrl(uri: Uri) {
    hitUrl(uri, this)
}

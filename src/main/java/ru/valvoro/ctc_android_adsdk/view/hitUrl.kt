/*
 * Pings the URI through NetworkManager.touch, taking forceHttps and userAgent from the view's
 * settings and using fixed fallbacks when settings are null.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.net.Uri

import ru.valvoro.ctc_android_adsdk.network.NetworkManager

internal fun hitUrl(
    preparedUri: Uri,
    view: VASTVideoView,
) {
    NetworkManager.touch(
        preparedUri,
        view.settings?.forceHttps ?: false,
        view.settings?.userAgent ?: ""
    )
}

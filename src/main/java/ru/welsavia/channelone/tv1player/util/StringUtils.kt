package ru.welsavia.channelone.tv1player.util

import android.util.Base64
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver

internal object StringUtils {

    /**
     * The text a Base64 string holds (URL-safe or not, padded or not), read as UTF-8.
     */
    fun base64Decode(value: String): String =
        String(Base64.decode(value.replace('-', '+').replace('_', '/'), Base64.DEFAULT), Charsets.UTF_8)

    fun createErrorTitle(errorId: ErrorId): String = when (errorId) {
        ErrorId.PTB -> "Proxy type is blocked"
        ErrorId.LS -> "Live stream playback error"
        ErrorId.API1EM -> "Streams API gave no stream"
    }

    /**
     * Without a resolver the URL is used as it is.
     */
    fun replaceMustachesInUrl(url: String, apiMustacheResolver: ApiMustacheResolver?): String =
        apiMustacheResolver?.createValidUrl(url) ?: url
}

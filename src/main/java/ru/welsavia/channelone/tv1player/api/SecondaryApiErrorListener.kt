package ru.welsavia.channelone.tv1player.api

import ru.welsavia.channelone.tv1player.util.HttpRequestException

/**
 * Told about failures of the APIs beside the stream itself (ad injections, restrictions).
 */
interface SecondaryApiErrorListener {
    fun onRequestHttpErrorCode(code: Int, url: String, exception: HttpRequestException)

    fun onParseResponseError(url: String, exception: Exception)
}

/*
 * Told of EPG API failures: either an HTTP error code with its exception and URL, or an answer
 * that could not be parsed.
 */
package ru.welsavia.channelone.tv1player.epg

import ru.welsavia.channelone.tv1player.util.HttpRequestException

interface EpgApiListener {
    fun onEpgApiRequestHttpErrorCode(code: Int, url: String, exception: HttpRequestException)

    fun onEpgApiParseResponseError(url: String, exception: Exception)
}

package ru.welsavia.channelone.tv1player.util

/**
 * An HTTP answer outside 2xx; code is its status.
 */
class HttpRequestException(val code: Int) : Exception("HTTP error $code")

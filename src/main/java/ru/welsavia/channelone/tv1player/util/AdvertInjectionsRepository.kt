/*
 * Fetches the ad injection schedule synchronously from a configured URL through a Retrofit API
 * built in createInstance. schedule() is the only entry point. It returns the parsed schedule on
 * success and null in every other case. HTTP errors, timeouts, host lookup failures and JSON
 * errors are reported to the SecondaryApiErrorListener rather than thrown, so callers cannot tell
 * an unset URL from a failed request by the return value alone.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.AdInjectionScheduleApi
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.entries.AdInjectSchedule

internal class AdvertInjectionsRepository private constructor(
    private val adInjectionScheduleApi: AdInjectionScheduleApi,
    private val mScheduleUrl: String?,
    private val secondaryApiErrorListener: SecondaryApiErrorListener,
) {

    companion object {

        /**
         * Creates the API proxy from the given Retrofit instance, so that instance's base URL,
         * converters and client apply to the schedule request. A null or empty URL is accepted and
         * simply disables fetching.
         */
        fun createInstance(
            retrofit: Retrofit,
            adInjectionScheduleUrl: String?,
            secondaryApiErrorListener: SecondaryApiErrorListener,
        ): AdvertInjectionsRepository {
            val adInjectionScheduleApi = retrofit.create(AdInjectionScheduleApi::class.java)

            return AdvertInjectionsRepository(
                adInjectionScheduleApi,
                adInjectionScheduleUrl,
                secondaryApiErrorListener,
            )
        }
    }

    fun schedule(): AdInjectSchedule? {
        // A null or empty URL skips the request and returns null without notifying the listener.
        if (!mScheduleUrl.isNullOrEmpty()) {
            try {
                // execute() blocks the calling thread until a response or an exception arrives.
                adInjectionScheduleApi.getAdInjectionSchedule(mScheduleUrl).execute().let { response ->

                    if (response.isSuccessful) {
                        // Can still be null when a successful response has no body.
                        return response.body()

                    } else {
                        Loggi.e("Response with http error code", mScheduleUrl)
                        secondaryApiErrorListener.onRequestHttpErrorCode(response.code(), mScheduleUrl, HttpRequestException(response.code()))
                    }
                }
            } catch (t: Exception) {
                // Network failures are turned into HTTP codes so the listener handles them like
                // server errors: a timeout is reported as 504 and an unresolvable host as 404. Any
                // other exception is only logged.
                when (t) {
                    is MalformedJsonException -> {
                        Loggi.e("Cant parse json. ${t.message}", t)
                        secondaryApiErrorListener.onParseResponseError(mScheduleUrl, t)
                    }
                    is SocketTimeoutException -> {
                        Loggi.e("Response with http error code", mScheduleUrl)
                        secondaryApiErrorListener.onRequestHttpErrorCode(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, mScheduleUrl, HttpRequestException(HttpURLConnection.HTTP_GATEWAY_TIMEOUT))
                    }
                    is UnknownHostException -> {
                        Loggi.e("Response with http error code", mScheduleUrl)
                        secondaryApiErrorListener.onRequestHttpErrorCode(HttpURLConnection.HTTP_NOT_FOUND, mScheduleUrl, HttpRequestException(HttpURLConnection.HTTP_NOT_FOUND))
                    }
                    else -> {
                        Loggi.e("Cant get ad inject schedule", t)
                    }
                }
            }
        }
        return null
    }
}

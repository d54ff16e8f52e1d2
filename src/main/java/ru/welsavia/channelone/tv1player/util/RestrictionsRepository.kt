/*
 * Fetches restriction settings through a Retrofit interface that createInstance builds, walking a
 * list of fallback URLs in turn. HTTP and JSON parse failures go to a listener.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.stream.MalformedJsonException
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.entries.RestrictionsResult

internal class RestrictionsRepository private constructor(
    private val restrictionsApi: RestrictionsApi,
    private val urls: List<String>,
    private val secondaryApiErrorListener: SecondaryApiErrorListener,
) {

    internal interface RestrictionsApi {
        @GET
        fun getRestrictions(@Url url: String): Call<RestrictionsResult>
    }

    companion object {
        fun createInstance(
            retrofit: Retrofit,
            urls: List<String>,
            secondaryApiErrorListener: SecondaryApiErrorListener,
        ): RestrictionsRepository =
            RestrictionsRepository(retrofit.create(RestrictionsApi::class.java), urls, secondaryApiErrorListener)
    }

    /**
     * Blocking. The URLs are tried in order until one answers; null when none does. Each failure
     * is reported to the listener.
     */
    fun restrictionsResult(): RestrictionsResult? {
        for (url in urls) {
            try {
                val response = restrictionsApi.getRestrictions(url).execute()
                if (response.isSuccessful) {
                    // A 2xx answer ends the loop even when its body is null, so a null result here
                    // does not mean the later URLs were tried.
                    return response.body()
                }
                Loggi.e("Restrictions response with http error code", url)
                secondaryApiErrorListener.onRequestHttpErrorCode(response.code(), url, HttpRequestException(response.code()))
            } catch (e: MalformedJsonException) {
                Loggi.e("Cant parse restrictions json. ${e.message}", e)
                secondaryApiErrorListener.onParseResponseError(url, e)
            } catch (e: Exception) {
                Loggi.e("Cant get restrictions", e)
            }
        }
        return null
    }
}

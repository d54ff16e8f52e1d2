/*
 * Downloads a forced bitrate cap from a URL with the shared OkHttp client and parses it with Gson.
 * The expected JSON looks like {"result":{"forced_capping_max_bitrate_kbps":N}}. Every failure
 * collapses into a null result.
 */
package ru.welsavia.channelone.tv1player.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient

object CappingUtils {


    class ForceCappingResult(
        @SerializedName("result")
        val config: Config?,
    ) {

        class Config(
            @SerializedName("forced_capping_max_bitrate_kbps")
            val forcedCappingMaxBitrateKbps: Int?,
        )
    }

    /**
     * Runs on Dispatchers.IO so the blocking execute() stays off the caller's thread. Reading the
     * body with string() consumes and closes it, and a non-successful response is closed
     * explicitly. Exceptions, including JsonSyntaxException and an invalid URL rejected by
     * Request.Builder, are logged and yield null.
     */
    suspend fun fetchForceCapping(url: String): ForceCappingResult.Config? {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val request = Request.Builder()
                    .url(url)
                    .build()

                val response = RetrofitSimpleClient.getOkHttpClient().newCall(request).execute()

                if (response.isSuccessful) {
                    response.body?.string()?.let {
                        Gson().fromJson(it, ForceCappingResult::class.java).config
                    }
                } else null.also { response.close() }

            } catch (e: JsonSyntaxException) {
                Loggi.e("GET_FORCE_CAPPING_CONFIG", "Cannot parse json response", e)
                null
            } catch (e: IOException) {
                Loggi.e("GET_FORCE_CAPPING_CONFIG", "Response error", e)
                null
            } catch (e: Exception) {
                Loggi.e("GET_FORCE_CAPPING_CONFIG", "Response error", e)
                null
            }
        }
    }
}

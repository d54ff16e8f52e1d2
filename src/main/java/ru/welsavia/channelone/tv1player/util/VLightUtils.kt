/*
 * Resolves a URL for the player from a config carried in an access token. getAndDecodeToken builds
 * a VLightConfig from a Bundle. getActualUrl first asks the vlunbeat endpoint for a lock flag and,
 * only if it is unlocked, asks the vlbeat endpoint for a URL. Both requests run blocking OkHttp
 * calls on Dispatchers.IO and turn errors into default results instead of throwing. Callers get a
 * FetchVLightBeatResult that pairs an optional URL with a separate needToSwitch flag.
 */
package ru.welsavia.channelone.tv1player.util

import android.os.Bundle
import android.webkit.URLUtil
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.entries.VLightBeatEntry
import ru.welsavia.channelone.tv1player.api.entries.VLightUnBeatEntry
import ru.welsavia.channelone.tv1player.entities.VLightConfig
import ru.welsavia.channelone.tv1player.tracker.internal.model.ApiMustacheResolver
import okhttp3.Request

object VLightUtils {

    /**
     * Gson target for the decoded token, whose config sits under the "result" key; if that key is
     * missing, the config is null.
     */
    class JsonVLightResult(
        @SerializedName("result")
        val vLightConfig: VLightConfig?
    )

    /**
     * url is set only when a valid URL arrived. needToSwitch is false for a missing config, a
     * non-success HTTP status or an IOException, and true in every other outcome, including a
     * lock.
     */
    class FetchVLightBeatResult(
        val url: String?,
        val needToSwitch: Boolean
    )

    /**
     * True only when result.lock converts to the integer 1, so "1" gives true and "true" gives
     * false. A missing config, a network error or a parse error gives false, so a failing lock
     * endpoint never blocks the fetch.
     */
    private suspend fun checkIsVLightLock(vLightConfig: VLightConfig?): Boolean =
        withContext(Dispatchers.IO) {
            try {
                val requestUrl =
                    vLightConfig?.vlunbeat ?: return@withContext false

                val request = Request.Builder().url(requestUrl).build()

                val response = RetrofitSimpleClient.getOkHttpClient().newCall(request).execute()
                // The HTTP status is not checked here, so an error body that lacks a lock field
                // yields false.
                val vRes = response.body?.string()

                val res = Gson().fromJson(vRes, VLightUnBeatEntry::class.java)
                return@withContext res?.result?.lock?.toIntOrNull() == 1
            } catch (e: Exception) {
                Loggi.e("GET_RESERVE_FLAG", "Cannot getting lock flag", e)
                false
            }
        }

    private suspend fun fetchVLightBeatUrl(vLightConfig: VLightConfig?): FetchVLightBeatResult =
        withContext(Dispatchers.IO) {
            try {
                val requestUrl =
                    vLightConfig?.vlbeat ?: return@withContext FetchVLightBeatResult(
                        null,
                        false
                    )

                val request = Request.Builder().url(requestUrl).build()

                val response = RetrofitSimpleClient.getOkHttpClient().newCall(request).execute()
                // Closing releases the connection, because the body is not read on this path.
                if (!response.isSuccessful) {
                    response.close()
                    return@withContext FetchVLightBeatResult(null, false)
                }

                // string() reads the whole body and closes it.
                val vRes =
                    response.body?.string() ?: return@withContext FetchVLightBeatResult(
                        null,
                        true
                    )

                val res = Gson().fromJson(vRes, VLightBeatEntry::class.java)
                val resultUrl = res?.result?.vlightUrl

                // URLUtil.isValidUrl rejects text without a recognised scheme; such a value gives
                // a null url while needToSwitch stays true.
                return@withContext if (resultUrl.isNullOrEmpty() || !URLUtil.isValidUrl(resultUrl)) {
                    FetchVLightBeatResult(null, true)
                } else {
                    FetchVLightBeatResult(resultUrl, true)
                }
            } catch (e: JsonSyntaxException) {
                // Malformed JSON keeps needToSwitch true, while an IOException reports false.
                // These specific catches must stay ahead of the general Exception catch, or they
                // would never be reached.
                Loggi.e("GET_RESERVE_FLAG", "Cannot parse json response", e)
                return@withContext FetchVLightBeatResult(null, true)
            } catch (e: IOException) {
                Loggi.e("GET_RESERVE_FLAG", "Response error", e)
                return@withContext FetchVLightBeatResult(null, false)
            } catch (e: Exception) {
                Loggi.e("GET_RESERVE_FLAG", "Response error", e)
                return@withContext FetchVLightBeatResult(null, true)
            }
        }

    /**
     * The lock check runs first. When it reports a lock, no beat request is sent and the result is
     * a null url with needToSwitch true.
     */
    suspend fun getActualUrl(vLightConfig: VLightConfig?): FetchVLightBeatResult {
        if (checkIsVLightLock(vLightConfig)) {
            return FetchVLightBeatResult(null, true)
        }

        return fetchVLightBeatUrl(vLightConfig)
    }

    /**
     * A missing Bundle or key falls back to "{}", which parses to a config with both URLs null
     * rather than to null. The decoding happens outside the try, so its errors are not caught
     * here.
     */
    internal fun getAndDecodeToken(
        arguments: Bundle?,
        apiMustacheResolver: ApiMustacheResolver
    ): VLightConfig? {
        val decodedToken = arguments?.getString("access_token")?.let {
            StringUtils.base64Decode(it)
        } ?: "{}"

        try {
            val result = Gson().fromJson(decodedToken, JsonVLightResult::class.java)
            val vLightConfig = result?.vLightConfig

            // Each endpoint template goes through apiMustacheResolver.createValidUrl, and a null
            // template stays null.
            val vlbeatUrl = vLightConfig?.vlbeat?.let { apiMustacheResolver.createValidUrl(it) }
            val vlunbeatUrl = vLightConfig?.vlunbeat?.let { apiMustacheResolver.createValidUrl(it) }

            // A new VLightConfig is returned even when the token held none; null comes only from
            // an exception during parsing or URL resolution.
            return VLightConfig(vlbeatUrl, vlunbeatUrl)
        } catch (e: Exception) {
            Loggi.e("GET_RESERVE_FLAG", "Cannot parse token", e)
            return null
        }
    }
}

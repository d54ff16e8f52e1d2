/*
 * Fetches an identifier once from a configured URL and caches it in private shared preferences.
 * updateLpdid checks the cache, rewrites the URL with buildLpdidRequestUrl, calls it on the IO
 * dispatcher through a Retrofit-generated AdApi and stores the returned value. getLpdid only reads
 * the cache, so it returns null until a fetch has succeeded.
 */
package ru.welsavia.channelone.tv1player.providers

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.entries.Lpdid
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheUtils
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.await

internal object AdFoxProvider {

    private const val PREFS_NAME = "adfox_prefs"
    private const val PREFS_KEY_LPDID = "lpdid"

    private const val RAND_PLACEHOLDER = "{{rand}}"

    internal interface AdApi {

        @GET
        fun getLpdid(@Url url: String): Call<Lpdid>
    }

    fun getLpdid(context: Context): String? {
        return getLpdidFromStorage(context)
    }

    suspend fun updateLpdid(context: Context, adfoxGetIdUrl: String?, httpClient: Retrofit) {
        // A stored value is never fetched again; only a missing one triggers the request.
        if (getLpdidFromStorage(context) == null) {
            withContext(Dispatchers.IO) {
                // A null or empty URL leaves storage untouched and sends nothing.
                if (adfoxGetIdUrl.isNullOrEmpty()) return@withContext

                val adApi = httpClient.create(AdApi::class.java)

                try {
                    // A null body or null value is skipped, and any network or parsing exception
                    // is logged and swallowed, so the caller never sees a failure.
                    adApi.getLpdid(buildLpdidRequestUrl(adfoxGetIdUrl)).await()?.value
                        ?.let { lpdid ->
                            putLpdidToStorage(context, lpdid)
                        }
                } catch (e: Exception) {
                    Loggi.e("ADFOX_PROVIDER", e)
                }
            }
        }
    }

    /**
     * To get the result in the JSON format, specify the value t=json instead of t=xml in the integration script
     */
    internal fun buildLpdidRequestUrl(adfoxGetIdUrl: String): String {
        // t=xml to t=json
        return adfoxGetIdUrl.replace(Regex("([?|&])t=xml"), "$1t=json")
            .replace(RAND_PLACEHOLDER, MustacheUtils.getRandomU32Int(), ignoreCase = true)
    }

    private fun getLpdidFromStorage(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(PREFS_KEY_LPDID, null)
    }

    internal fun putLpdidToStorage(context: Context, lpdid: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getLpdid already sees the value.
        prefs.edit().putString(PREFS_KEY_LPDID, lpdid).apply()
    }
}

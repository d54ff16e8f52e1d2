package tv.federal.utils

import android.util.Base64
import com.google.gson.JsonObject

/**
 * Packs what the channel list request reports about this install into its "properties" query
 * value.
 *
 * Format: the UTF-8 bytes of the JSON object
 * {"installTime": first install, ms since the epoch; "launchNumber": launches so far;
 * "deviceId": the device id string; "watchTime": seconds watched in all}, encoded as URL-safe
 * Base64 ("-" and "_" in place of "+" and "/") on one line, "=" padded. The server URL-decodes
 * the query value, Base64-decodes it and reads the JSON.
 */
object ParamsEncoder {

    fun encodeChannelsParams(installTime: Long, launchNumber: Int, deviceId: String, watchTime: Long): String {
        val params = JsonObject().apply {
            addProperty("installTime", installTime)
            addProperty("launchNumber", launchNumber)
            addProperty("deviceId", deviceId)
            addProperty("watchTime", watchTime)
        }
        return Base64.encodeToString(params.toString().toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP)
    }
}

/*
 * Produces the string values that fill URL placeholders: device, OS and app identity read from
 * Build, the SDK's application context and helper singletons, plus clocks, random numbers and a
 * session ID. Most getters are stateless and fall back to the empty NO_DATA string when a source
 * is null. The session ID is the one piece of shared state and stays empty until
 * regenerateSessionId has run. The replace functions expand the per-occurrence random placeholder
 * in URLs and parameter maps.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import android.content.Context
import android.net.Uri
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.random.Random
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider
import ru.welsavia.channelone.tv1player.tracker.TrackerSettings
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.DeviceUtils
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

/**
 * MustacheUtils is an object that provides utility functions for getting various mustache values.
 * It includes functions for getting user ID, ad ID, device mac, eid3, application ID, cache busting, current user time, current user time msec, device model, device OS, device type, device vendor, event type, IFA type, LPDID, OS name and version, page URL, play head, random u32int, SID, SDK version, session ID, time zone offset, timestamp, TNS device type, and uni rand u32int replacement.
 */
internal object MustacheUtils {

    const val FALSE = "0"
    const val TRUE = "1"
    const val NO_DATA = ""
    const val UNDEFINED_BRACKET_VALUE = "-1"

    private const val EVENT_TYPE_LIVE = "1"
    private const val TNS_DEVICE_TYPE_ANDROID = "3"

    private var sessionId: String? = null

    @JvmStatic
    fun getEid3(): String {
        val dvtp = "dvtp:${getTnsDeviceType()}"
        val adid = ":adid:${getUserId()}"
        // The advid segment is left out entirely when no advertising ID is available, giving
        // dvtp:3:adid:U:mac:M instead of dvtp:3:adid:U:advid:A:mac:M.
        val advid = if (getAdvId().isNullOrEmpty()) NO_DATA else ":advid:${getAdvId()}"
        val mac = ":mac:${getDeviceMac()}"

        return "$dvtp$adid$advid$mac".also {
            Loggi.d("EID_3", "eid3 is: $it")
        }
    }

    fun getAdvId(): String? = AdvertisingIdHelper.getInstance().getAdvertisingId()

    private fun getDeviceMac(): String = MacAddressHelper.getInstance().getMacAddress()

    fun getApplicationID(): String {
        return try {
            // Any exception while reading the package name is logged and yields an empty ID.
            Uri.encode(ValvoroSDK.instance?.applicationContext?.packageName ?: "")
        } catch (e: Exception) {
            Loggi.e("GET_APPLICATION_ID_ERROR: ", e)
            ""
        }
    }

    /**
     * Concatenates the decimal forms of eight random Ints, minus signs included.
     */
    fun getCacheBusting(): String =
        List(8) { Random.nextInt() }.joinToString("")

    fun getCurrentUserTime(): String = (Calendar.getInstance().timeInMillis / 1000).toString()

    fun getCurrentUserTimeMsec(): String = Calendar.getInstance().timeInMillis.toString()

    fun getDeviceModel(): String = Build.MODEL ?: NO_DATA

    fun getDeviceOS(): String = DeviceUtils.getType(ValvoroSDK.instance).os

    fun getDeviceType(): String = DeviceUtils.getType(ValvoroSDK.instance).type

    fun getDeviceVendor(): String = Build.MANUFACTURER ?: NO_DATA

    fun getEventType(): String = EVENT_TYPE_LIVE

    fun getIfaType(): String = "sessionid"

    fun getLpdid(): String? = ValvoroSDK.instance?.applicationContext?.let {
        AdFoxProvider.getLpdid(it)
    }

    fun getOsNameAndVersion(): String = "${getDeviceOS()} ${Build.VERSION.RELEASE}"

    fun getOsVersionMajor(): String {
        // For release 11.0.1 the major part is 11. Uri.encode returns null for a null release,
        // which falls back to NO_DATA.
        return Uri.encode(Build.VERSION.RELEASE?.substringBefore(".")) ?: NO_DATA
    }

    fun getOsVersionMinor(): String {
        // Takes everything after the first dot, so 11.0.1 gives 0.1, and a release without a dot,
        // such as 13, gives 0.0.
        return Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", "0.0")) ?: NO_DATA
    }

    fun getPageUrl(): String = FALSE

    fun getPlayHead(frameTimestamp: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
            .format(frameTimestamp)

    /**
     * Values fall between 1 and Int.MAX_VALUE - 1, since the upper bound is exclusive.
     */
    fun getRandomU32Int(): String = Random.nextInt(1, Int.MAX_VALUE).toString()

    fun getSId(): String = UUID.randomUUID().toString()

    fun getSdkVersion(): String = Uri.encode("5.1.13")

    fun getSessionId(): String = sessionId ?: NO_DATA

    /**
     * rawOffset is in milliseconds and ignores daylight saving, so UTC+3 gives 10800000 / 1000 =
     * 10800.
     */
    fun getTimeZoneOffset(): String = (TimeZone.getDefault().rawOffset / 1000).toString()

    fun getTimestamp(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
            .format(Calendar.getInstance().time)

    fun getTnsDeviceType(): String = TNS_DEVICE_TYPE_ANDROID

    fun getUserId(): String = TrackerSettings.getUserId() ?: NO_DATA

    fun regenerateSessionId() {
        // Current epoch milliseconds followed directly by a random number, with no separator
        // between them.
        this.sessionId = Date().time.toString() + getRandomU32Int()
    }

    fun replaceRandomMustachesFromParams(params: MutableMap<String, String>) {
        params.entries.forEach {
            val newVal = replaceUniRandomMustaches(it.value)
            params[it.key] = newVal
        }
    }

    fun replaceUniRandomMustaches(url: String): String {
        var newUrl = url
        do {
            // Replaces one occurrence per pass, ignoring case, so every occurrence receives a
            // different random number. The loop ends on the first pass that changes nothing.
            val tempUrl = newUrl.replaceFirst(
                Mustache.INSTANT_RAND_U32INT_UNI.mustacheKey,
                getRandomU32Int(),
                true
            )
            if (tempUrl == newUrl) break
            newUrl = tempUrl
        } while (true)
        return newUrl
    }
}

/*
 * Produces values for tracking requests: random cache busters and numbers, formatted timestamps,
 * application, user and device fields, and OS version parts, several with empty-string fallbacks.
 */
package ru.valvoro.tvis.utils

import android.content.Context
import android.net.Uri
import android.os.Build

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.random.Random

import ru.valvoro.tvis.tracking.TrackerSettings

object TrackingUtils {

    fun getCacheBusting(): String {
        // Eight random decimal digits; leading zeros are kept, e.g. "04718293".
        val digits = CharArray(8){'0' + Random.nextInt(10)}
        return String(digits)
    }

    fun getTimestamp() : String {
        // A new formatter is built on each call and uses the default time zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        return formatter.format(Calendar.getInstance().time)
    }

    fun getPlayHead(frameTimestamp: Long) : String {
        // The Long is formatted as epoch milliseconds into a date string.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        return formatter.format(frameTimestamp)
    }

    fun getApplicationID(context: Context) : String {
        return try {
            Uri.encode(context.applicationContext?.packageName ?: "")
        } catch (exc: Exception) {
            ""
        }
    }

    fun getUserId(context: Context) : String = TrackerSettings.getUserId(context) ?: ""

    /**
     * The range includes both 0 and Int.MAX_VALUE.
     */
    fun getRandomU32Int() = (0..Int.MAX_VALUE).random()

    fun getDeviceVendor() = Build.MANUFACTURER ?: ""

    fun getDeviceModel() = Build.MODEL ?: ""

    fun getIfaType() = "sessionid"

    fun getPageUrl() = "0"

    fun getOsVersionMajor(): String{
        // substringBefore returns the whole string when there is no dot, so "13" gives "13".
        return Uri.encode(Build.VERSION.RELEASE?.substringBefore(".")) ?: ""
    }

    // Falls back to "0.0" when the release string has no dot
    fun getOsVersionMinor() : String {
        // For "14.1.2" this returns "1.2".
        return Uri.encode(Build.VERSION.RELEASE?.substringAfter(".", "0.0")) ?: ""
    }
}

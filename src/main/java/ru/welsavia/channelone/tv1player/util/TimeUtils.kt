/*
 * Converts between Date objects, epoch milliseconds and text using SimpleDateFormat in the ru
 * locale, optionally pinned to UTC. It also formats durations and times suspend blocks. Every call
 * builds a fresh formatter, so no formatter state is shared between calls or threads.
 * stringToDate, stringUTCDateToDate and dateToString log their failures and return null instead of
 * throwing.
 */
package ru.welsavia.channelone.tv1player.util

import android.annotation.SuppressLint
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    private const val DATEFORMAT = "HH:mm:ss"
    const val UTC_FULL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    val LOCALE_RU: Locale = Locale("ru")

    /**
     * Returns a new formatter whose zone is UTC, so its output does not depend on the device time
     * zone.
     */
    private fun getUTCSimpleDateFormat(format: String): SimpleDateFormat {
        val dateFormat = SimpleDateFormat(format, LOCALE_RU)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat
    }

    /**
     * Formats the current moment as full UTC timestamp text, which getUTCdatetimeAsDate then
     * parses back.
     */
    private fun getUTCdatetimeAsString(): String {
        val utcFormat: DateFormat = SimpleDateFormat(UTC_FULL_DATE_FORMAT, LOCALE_RU)
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        return utcFormat.format(Date())
    }

    /**
     * Parses in UTC when isUtcTimeZone is set and in the device zone otherwise. A ParseException
     * is logged and gives null.
     */
    @SuppressLint("SimpleDateFormat")
    private fun stringToDate(date: String, format: String, isUtcTimeZone: Boolean): Date? {
        try {
            val formatter = SimpleDateFormat(format, LOCALE_RU)
            if (isUtcTimeZone) {
                formatter.timeZone = TimeZone.getTimeZone("UTC")
            }
            // Upper-casing lets lowercase 't' and 'z' separators still match the quoted 'T' and
            // 'Z' literals of the full UTC pattern.
            return formatter.parse(date.uppercase(Locale.ROOT))
        } catch (e: ParseException) {
            Loggi.e("String to date parse error: ", e)
        }
        return null
    }

    /**
     * Parses full UTC timestamp text with the device default zone, then adds three hours through
     * Calendar. On ParseException the date stays null, so null is returned after logging.
     */
    @SuppressLint("SimpleDateFormat")
    private fun stringUTCDateToDate(strDate: String): Date? {
        val format: DateFormat = SimpleDateFormat(UTC_FULL_DATE_FORMAT, LOCALE_RU)
        var date: Date? = null;
        try {
            date = format.parse(strDate)
            val cal: Calendar = Calendar.getInstance();
            cal.time = date;
            cal.add(Calendar.HOUR, 3)
            date = cal.time
        } catch (e: ParseException) {
            Loggi.e("DATE_PARSING", e)
        }
        return date
    }

    /**
     * Any exception, such as a null format or date or an invalid pattern, is logged and yields
     * null instead of propagating.
     */
    fun dateToString(date: Date?, format: String?, isUtcTimeZone: Boolean): String? {
        try {
            val formatter = SimpleDateFormat(format, LOCALE_RU)
            if (isUtcTimeZone) {
                formatter.timeZone = TimeZone.getTimeZone("UTC")
            }
            return formatter.format(date)
        } catch (e: Exception) {
            Loggi.e("Date to string format error: ", e)
        }
        return null
    }

    /**
     * Integer division truncates, so 1999 becomes 1.
     */
    fun Long.msToSeconds() = this / 1000L

    fun Long.secondsToMs() = this * 1000L

    /**
     * Gives the epoch milliseconds of a full UTC timestamp as decimal text, or null when parsing
     * fails. For example, "1970-01-01T00:00:01.000Z" gives "1000".
     */
    fun fullUtcDateToMills(date: String) = stringToDate(date, UTC_FULL_DATE_FORMAT, true)
        ?.let { String.format(LOCALE_RU, "%d", it.time) }

    /**
     * Unlike getFormattedDate, this formats in the device time zone, and a null date is not
     * caught.
     */
    fun getFormatedDatetimeAsString(date: Date?) = SimpleDateFormat(DATEFORMAT, LOCALE_RU).format(date)

    /**
     * Formats in UTC as a time of day, so values over a day wrap: 90000000 ms (25 h) gives
     * "01:00:00".
     */
    @SuppressLint("SimpleDateFormat")
    fun getFormattedDate(milliseconds: Long): String {
        val date = Date(milliseconds)
        val sdf = getUTCSimpleDateFormat(DATEFORMAT)
        return sdf.format(date)
    }

    /**
     * Hours appear only when non-zero and are never wrapped. For 3725000 ms, seconds is 3725, s is
     * 5, m is 2 and h is 1, giving "01:02:05"; 65000 ms gives "01:05".
     */
    @SuppressLint("DefaultLocale")
    fun getFormattedTime(milliseconds: Long): String {
        val seconds = milliseconds / 1000
        val s = seconds.toInt() % 60
        val m = (seconds / 60).toInt() % 60
        val h = (seconds / 60 / 60).toInt()
        return if (h > 0) {
            String.format(LOCALE_RU, "%02d:%02d:%02d", h, m, s)
        } else {
            String.format(LOCALE_RU, "%02d:%02d", m, s)
        }
    }

    /**
     * UTC wall-clock text is reparsed in the device zone and moved three hours forward, so the
     * resulting instant depends on the device zone.
     */
    fun getUTCdatetimeAsDate() = stringUTCDateToDate(getUTCdatetimeAsString())

    /**
     * Uses System.currentTimeMillis, so time spent suspended is counted and clock changes affect
     * the result. An exception from payload propagates with no result.
     */
    suspend fun measureTimeInMs(payload: suspend () -> Unit): Long {
        val startTime = System.currentTimeMillis()

        payload()

        val endTime = System.currentTimeMillis()
        return endTime - startTime
    }
}

/*
 * Parses strings into booleans, numbers, ISO 8601 timestamps and durations. The named wrappers
 * expose the extensions as ordinary functions, and the safety parsers return zero instead of
 * throwing.
 */
package ru.valvoro.tvis.utils

import java.text.SimpleDateFormat

object ParseUtils
{
    @JvmName("toBoolOf")
    fun toBool(value: String) = value.toBool()

    @JvmName("toIntSafetyOf")
    fun toIntSafety(value: String) = value.toIntSafety()

    @JvmName("timeIntervalOf")
    fun timeInterval(value: String) = value.timeInterval()

    // The check is case-sensitive, so "True" or "YES" yield false.
    fun String.toBool() = this == "1" || this == "true" || this == "yes"

    fun String.toIntSafety() : Int = try {
        this.toInt()
    }
    catch (e: Exception) {
        0
    }

    fun String.toDoubleSafety() : Double = try {
        this.toDouble()
    }
    catch (e: Exception) {
        0.0
    }

    fun String.toTimeStampISO8601() : Long
    {
        try
        {
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(this).time
        }
        catch (e: Exception) { }

        // Runs only after the format without milliseconds fails; if this one also fails, its
        // exception propagates.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(this).time
    }

    fun String.timeInterval(): Double?
    {
        if(this.isBlank()) return null
        val multipliers = listOf(1.0, 60.0, 3600.0)
        // Reversed so index 0 holds seconds: "1:02:03" gives 3 + 2*60 + 1*3600 = 3723.0.
        val parts = this.split(":").reversed()

        // A fourth part would have no multiplier, so the result is 0.0.
        if (parts.size > 3) return 0.0

        var time = 0.0
        try {
            parts.forEachIndexed { idx, s ->
                val sec = s.toDouble()
                time += sec * multipliers[idx]
            }
        }
        catch (e: Exception) { return 0.0 }

        return time
    }
}

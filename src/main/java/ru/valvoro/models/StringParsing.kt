/*
 * Lenient conversions of VAST text into seconds, flags, doubles and epoch milliseconds.
 */
package ru.valvoro.models

import java.text.SimpleDateFormat

/**
 * Get time interval from String.
 * */
fun String.timeInterval(): Double? {
    if (this.isBlank()) return null
    val values = arrayListOf(1.0, 60.0, 60.0 * 60.0)
    // Reversed so index 0 is seconds: "01:02:03" gives 3*1 + 2*60 + 1*3600 = 3723.0; more than
    // three parts, or a non-numeric part, gives 0.0 rather than null.
    val parts = this.split(":").reversed()
    if (parts.count() > values.count()) return 0.0
    return try {
        parts.indices.sumOf { parts[it].toDouble() * values[it] }
    } catch (e: Exception) {
        0.0
    }
}

fun String.toBool(): Boolean {
    // Exact, case-sensitive match, so "TRUE" or "Yes" count as false.
    return this == "1" || this == "true" || this == "yes"
}

/**
 * It's a safe way to get Double value from String
 * */
fun String.toDoubleSafety(): Double {
    if (this.isBlank()) return 0.0
    return try {
        this.toDouble()
    } catch (e: Exception) {
        0.0
    }
}

fun String.toTimeStampISO8601(): Long {
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(this).time
}

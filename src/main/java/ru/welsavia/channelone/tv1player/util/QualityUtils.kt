/*
 * Persists the chosen quality in a private SharedPreferences file as a fixed name string and maps
 * it back to Quality. Anything unrecognized, including a missing key, reads as Auto.
 */
package ru.welsavia.channelone.tv1player.util

import android.content.Context
import android.content.SharedPreferences
import ru.welsavia.channelone.tv1player.entities.Quality

object QualityUtils {

    private const val SHARED_PREFERENCES_NAME = "quality_info"
    private const val KEY_QUALITY = "quality"

    fun getFromSharedPreferences(context: Context): Quality {
        val qualityName = getSharedPreferences(context).getString(KEY_QUALITY, "")

        return when (qualityName) {
            "High" -> Quality.High
            "Middle" -> Quality.Middle
            "Low" -> Quality.Low
            else -> Quality.Auto
        }
    }

    fun saveToSharedPreferences(context: Context, quality: Quality) {

        val qualityName = when (quality) {
            Quality.High -> "High"
            Quality.Middle -> "Middle"
            Quality.Low -> "Low"
            else -> "Auto"
        }
        // apply() writes to disk asynchronously, but later reads in the same process already see
        // the new value.
        getSharedPreferences(context).edit().putString(KEY_QUALITY, qualityName).apply()
    }

    private fun getSharedPreferences(context: Context)
    : SharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
}

package ru.valvoro.tvis.tracking

import android.content.Context
import java.util.UUID

/**
 * The device's user id for the interactive adverts' URLs: made once and kept in preferences.
 */
object TrackerSettings {
    private const val PREFS = "tvis_tracker"
    private const val KEY_USER_ID = "user_id"

    fun getUserId(context: Context): String? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY_USER_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_USER_ID, it).apply()
        }
    }
}

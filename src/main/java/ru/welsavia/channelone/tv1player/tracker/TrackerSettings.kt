/*
 * Hands out a per-install user id: the first call generates a random UUID and stores it in private
 * shared preferences, and later calls return the stored value.
 */
package ru.welsavia.channelone.tv1player.tracker

import android.content.Context
import java.util.UUID
import ru.welsavia.channelone.tv1player.ValvoroSDK

object TrackerSettings {
    private const val SHARED_PREFERENCES_NAME = "tracker_sp_name"

    private const val KEY_USER_ID = "ts_key_user_id"


    private fun getSharedPreferences(context: Context) = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getUserId(): String? {
        // Without an SDK instance there is no Context, so null is returned and nothing is
        // generated.
        val app = ValvoroSDK.instance ?: return null

        with(getSharedPreferences(app)) {
            if (!contains(KEY_USER_ID)) {
                edit().putString(KEY_USER_ID, UUID.randomUUID().toString()).apply()
            }

            return getString(KEY_USER_ID, "")
        }
    }
}

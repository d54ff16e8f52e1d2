/*
 * Gives access to the app-wide "settings" SharedPreferences, which the other utilities use for
 * their keys.
 */
package tv.federal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import tv.federal.BaseApplication;

public class PreferenceUtils {

    public static SharedPreferences getPref() {
        // Looked up again on every call through the application context, in private mode.
        return BaseApplication.getAppComponent().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit() {
        // Each call returns a new editor; changes take effect only after apply or commit.
        return getPref().edit();
    }
}

/*
 * Decides from stored settings whether an interstitial ad is due, and records when one was shown.
 * needShowInterstitial reads the interval, the last ad time and the first-ad mode from
 * PreferenceUtils. releaseAdSettings stores the current time and clears the in-memory first-ad
 * flag. The flag is static, so it resets to true in each new process, and
 * setNeedToShowAdByFirstAdFlag sets it again.
 */
package tv.federal.utils;

import android.content.SharedPreferences;

import tv.federal.data.models.FirstAd;

/**
 * Ad settings utils
 */
public class AdUtils {

    // First ad
    // If it's true then ad will be displayed.
    private static boolean needToShowAdByFirstAdFlag = true;

    /**
     * Returns true if either gate is open. With no stored values, both times are 0, so any
     * positive clock reading gives true.
     */
    public static boolean needShowInterstitial() {
        SharedPreferences pref = PreferenceUtils.getPref();
        long DEFAULT_TIME_TO_SHOW_AD = 0; // seconds
        long defaultLastAdTime = 0;
        long timeToShowAd = pref.getLong("key_time_to_show_ad", DEFAULT_TIME_TO_SHOW_AD);
        long lastAdTime = pref.getLong("key_last_ad_time", defaultLastAdTime);
        String firstAd = pref.getString("key_first_ad", FirstAd.AFTER_CHANNEL.name());
        // For example, an interval of 60 s with the last ad 30,000 ms ago gives 30,000 > 60,000,
        // which is false.
        boolean showInterstitialIfTimeElapsed = (System.currentTimeMillis() - lastAdTime > timeToShowAd * 1000); // In seconds -> in milliseconds
        // FirstAd.valueOf throws IllegalArgumentException if the stored string does not match a
        // constant name.
        boolean showInterstitialIfNeedByFirstAdFlag = (FirstAd.valueOf(firstAd) == FirstAd.AFTER_CHANNEL) && needToShowAdByFirstAdFlag;
        return showInterstitialIfTimeElapsed || showInterstitialIfNeedByFirstAdFlag;
    }

    public static void releaseAdSettings() {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        PreferenceUtils.edit().putLong("key_last_ad_time", System.currentTimeMillis()).apply();
        if (needToShowAdByFirstAdFlag) {
            needToShowAdByFirstAdFlag = false;
        }
    }

    public static void setNeedToShowAdByFirstAdFlag() {
        needToShowAdByFirstAdFlag = true;
    }
}

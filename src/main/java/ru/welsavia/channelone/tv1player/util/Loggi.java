/*
 * Logging is gated on a static on/off switch, and calls go to android.util.Log at the matching
 * level with either the global tag or a "tag/subTag" composite. Logging starts switched off, so
 * every call is a no-op until setIsEnabled(true) runs. Both settings are volatile, so a change
 * made on one thread is seen by logging calls on any other.
 */
package ru.welsavia.channelone.tv1player.util;

import android.util.Log;

public class Loggi {

    /**
     * Global tag used alone or as the prefix of composite tags. Volatile so a setTag call is
     * visible to logging on other threads.
     */
    private static volatile String sTag = "Loggi";
    /**
     * Defaults to false, which silences every logging method below until it is switched on.
     */
    private static volatile boolean sIsEnabled;

    /**
     * Only static methods exist, so instances are never created.
     */
    private Loggi() {
    }


    //region getters & setters
    //-----------------------------------------------------------------------------------------
    private static String getTag() {
        return sTag;
    }

    /**
     * Joins the global tag and the caller's sub tag, for example "Loggi" and "ddd" give
     * "Loggi/ddd". String concatenation turns a null subTag into the text "null" rather than
     * throwing.
     */
    private static String getTag(String subTag) {
        return sTag + "/" + subTag;
    }

    public static boolean isEnabled() {
        return sIsEnabled;
    }

    public static void setIsEnabled(boolean isEnabled) {
        Loggi.sIsEnabled = isEnabled;
    }

    public static void setTag(String tag) {
        Loggi.sTag = tag;
    }
    //-----------------------------------------------------------------------------------------
    //endregion


    //region public methods
    //-----------------------------------------------------------------------------------------
    public static void e(String message) {
        // The flag is checked before the tag is built, so disabled logging skips the
        // concatenation. The caller still builds the message argument.
        if (isEnabled()) {
            Log.e(getTag(), message);
        }
    }

    public static void e(String tag, String message) {
        if (isEnabled()) {
            Log.e(getTag(tag), message);
        }
    }

    /**
     * The throwable goes to Log, which appends its stack trace to the message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (isEnabled()) {
            Log.e(getTag(tag), message, throwable);
        }
    }

    public static void e(String message, Throwable throwable) {
        if (isEnabled()) {
            Log.e(getTag(), message, throwable);
        }
    }

    public static void v(String message) {
        if (isEnabled()) {
            Log.v(getTag(), message);
        }
    }

    public static void v(String tag, String message) {
        if (isEnabled()) {
            Log.v(getTag(tag), message);
        }
    }

    public static void w(String message) {
        if (isEnabled()) {
            Log.w(getTag(), message);
        }
    }

    public static void w(String tag, String message) {
        if (isEnabled()) {
            Log.w(getTag(tag), message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (isEnabled()) {
            Log.w(getTag(tag), message, throwable);
        }
    }

    public static void w(String message, Throwable throwable) {
        if (isEnabled()) {
            Log.w(getTag(), message, throwable);
        }
    }

    public static void i(String message) {
        if (isEnabled()) {
            Log.i(getTag(), message);
        }
    }

    public static void i(String tag, String message) {
        if (isEnabled()) {
            Log.i(getTag(tag), message);
        }
    }

    public static void d(String message) {
        if (isEnabled()) {
            Log.d(getTag(), message);
        }
    }

    public static void d(String tag, String message) {
        if (isEnabled()) {
            Log.d(getTag(tag), message);
        }
    }
    //-----------------------------------------------------------------------------------------
    //endregion
}

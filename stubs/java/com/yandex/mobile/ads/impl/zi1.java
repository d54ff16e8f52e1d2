// Stand-in for Yandex Mobile Ads (not served by the registry): internal name zi1, small helpers: a handler on the calling thread's looper, and null-safe equality.
package com.yandex.mobile.ads.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

public final class zi1 {
    private zi1() {
    }

    /** A handler on the calling thread's looper, or on the main looper when the thread has none. */
    public static Handler a(Handler.Callback callback) {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper(), callback);
    }

    public static boolean a(Object x, Object y) {
        return Objects.equals(x, y);
    }
}

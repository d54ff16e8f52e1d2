// Stand-in for Yandex Mobile Ads (not served by the registry): internal name nb, argument checks.
package com.yandex.mobile.ads.impl;

public final class nb {
    private nb() {
    }

    public static void a(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}

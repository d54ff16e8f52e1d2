// Stand-in for the Google Mobile Ads (AdMob) API (its interstitial API is not served by the registry): SDK start-up; there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}

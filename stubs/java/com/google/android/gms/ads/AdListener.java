// Stand-in for the Google Mobile Ads (AdMob) API (its interstitial API is not served by the registry): what a banner reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}

// Stand-in for the Google Mobile Ads (AdMob) API (its interstitial API is not served by the registry): the outcome of an interstitial load.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}

// Stand-in for the Google Mobile Ads (AdMob) API (its interstitial API is not served by the registry): an ad request; the stand-in's ads need nothing from it.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

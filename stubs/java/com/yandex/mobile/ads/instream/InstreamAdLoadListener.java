// Stand-in for Yandex Mobile Ads (not served by the registry): the outcome of an instream load.
package com.yandex.mobile.ads.instream;

public interface InstreamAdLoadListener {
    void onInstreamAdLoaded(InstreamAd instreamAd);

    void onInstreamAdFailedToLoad(String reason);
}

// Stand-in for Yandex Mobile Ads (not served by the registry): what an ad break reports while it is prepared and played.
package com.yandex.mobile.ads.instream;

public interface InstreamAdBreakEventListener {
    void onInstreamAdBreakPrepared();

    void onInstreamAdBreakStarted();

    void onInstreamAdBreakCompleted();

    void onInstreamAdBreakError(String reason);
}

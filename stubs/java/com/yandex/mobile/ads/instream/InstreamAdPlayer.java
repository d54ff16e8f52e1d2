// Stand-in for Yandex Mobile Ads (not served by the registry): the app's player for ad videos, which an ad break is prepared with.
package com.yandex.mobile.ads.instream;

public interface InstreamAdPlayer {
}

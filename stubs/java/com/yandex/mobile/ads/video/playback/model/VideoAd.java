// Stand-in for Yandex Mobile Ads (not served by the registry): one ad video of an ad break.
package com.yandex.mobile.ads.video.playback.model;

public interface VideoAd {
    MediaFile getMediaFile();
}

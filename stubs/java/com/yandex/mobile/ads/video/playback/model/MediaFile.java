// Stand-in for Yandex Mobile Ads (not served by the registry): the media file of an ad video.
package com.yandex.mobile.ads.video.playback.model;

public interface MediaFile {
    String getUrl();
}

// Stand-in for Yandex Mobile Ads (not served by the registry): what the playback of one ad video reports.
package com.yandex.mobile.ads.video.playback;

import com.yandex.mobile.ads.video.playback.model.VideoAd;

public interface VideoAdPlaybackListener {
    void onAdPrepared(VideoAd videoAd);

    void onAdStarted(VideoAd videoAd);

    void onAdStopped(VideoAd videoAd);

    void onAdResumed(VideoAd videoAd);

    void onAdPaused(VideoAd videoAd);

    void onAdCompleted(VideoAd videoAd);

    void onAdError(VideoAd videoAd);

    void onAdSkipped(VideoAd videoAd);

    void onVolumeChanged(VideoAd videoAd, float volume);

    void onImpression(VideoAd videoAd);

    void onAdClicked(VideoAd videoAd);
}

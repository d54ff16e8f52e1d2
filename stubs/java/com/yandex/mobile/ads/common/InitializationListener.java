// Stand-in for Yandex Mobile Ads (not served by the registry): told when MobileAds.initialize has finished.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}

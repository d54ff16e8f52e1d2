// Stand-in for Yandex Mobile Ads (not served by the registry): a banner ad request; the stand-in's banners need nothing from it.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

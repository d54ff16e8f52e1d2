// Stand-in for Yandex Mobile Ads (not served by the registry): a loaded instream ad (the stand-in's loader never delivers one).
package com.yandex.mobile.ads.instream;

public interface InstreamAd {
}

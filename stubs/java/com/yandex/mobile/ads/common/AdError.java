// Stand-in for Yandex Mobile Ads (not served by the registry): the reason a loaded ad could not be shown (the stand-in's ads always show).
package com.yandex.mobile.ads.common;

public class AdError {
}

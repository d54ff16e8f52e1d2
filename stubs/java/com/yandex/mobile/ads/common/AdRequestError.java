// Stand-in for Yandex Mobile Ads (not served by the registry): the reason a load failed (the stand-in's loads do not fail).
package com.yandex.mobile.ads.common;

public class AdRequestError {
}

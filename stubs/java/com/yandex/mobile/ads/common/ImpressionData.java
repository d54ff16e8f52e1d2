// Stand-in for Yandex Mobile Ads (not served by the registry): data of a counted impression (the stand-in's blank ads count none).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}

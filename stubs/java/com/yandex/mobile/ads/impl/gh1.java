// Stand-in for Yandex Mobile Ads (not served by the registry): internal name gh1, a listener for data transfers, handed from a media source to its children.
package com.yandex.mobile.ads.impl;

public interface gh1 {
}

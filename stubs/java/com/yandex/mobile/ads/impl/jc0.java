// Stand-in for Yandex Mobile Ads (not served by the registry): internal name jc0, what is known of one load, passed along with its load events.
package com.yandex.mobile.ads.impl;

public final class jc0 {
}

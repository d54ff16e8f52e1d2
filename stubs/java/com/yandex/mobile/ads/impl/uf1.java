// Stand-in for Yandex Mobile Ads (not served by the registry): internal name uf1, the timeline of a media source, passed to the source's callers.
package com.yandex.mobile.ads.impl;

public abstract class uf1 {
}

// Stand-in for Yandex Mobile Ads (not served by the registry): internal name uf0, the media data of a load event: what was loaded (a-e, passed on unread)
// and the media's start (f) and end (g) times.
package com.yandex.mobile.ads.impl;

public final class uf0 {
    public final int a;
    public final int b;
    public final Object c;
    public final int d;
    public final Object e;
    public final long f;
    public final long g;

    public uf0(int a, int b, Object c, int d, Object e, long f, long g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}

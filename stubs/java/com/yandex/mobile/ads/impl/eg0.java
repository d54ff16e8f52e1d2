// Stand-in for Yandex Mobile Ads (not served by the registry): internal name eg0, a media source: its callers prepare, enable, disable and release it, and
// listeners hear its load and DRM events.
package com.yandex.mobile.ads.impl;

import android.os.Handler;

import com.monetization.ads.exo.drm.f;

public interface eg0 {
    void a(Handler handler, fg0 listener);

    void a(fg0 listener);

    void a(Handler handler, f listener);

    void a(f listener);

    /** Prepares the source for a caller, which from then on hears its timelines. */
    void a(c caller, gh1 transferListener, PlayerId playerId);

    /** Enables the source for a prepared caller. */
    void b(c caller);

    /** Disables the source for a caller. */
    void c(c caller);

    /** Releases the source for a caller. */
    void a(c caller);

    /** Names one period of a source. */
    final class b {
    }

    /** A user of a source, told each new timeline of it. */
    interface c {
        void a(eg0 source, uf1 timeline);
    }
}

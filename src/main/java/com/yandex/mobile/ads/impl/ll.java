package com.yandex.mobile.ads.impl;

import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;

/**
 * Media source composed of child sources, each registered under a key.
 * Events of the children are forwarded with the period ids mapped by {@link #a(Object, eg0.b)}.
 */
public abstract class ll<T> extends mf {
    /**
     * Null until a(gh1) runs; a(T, eg0) dereferences it, so children can only be added after that
     * call.
     */
    private Handler i;
    private gh1 j;
    /**
     * One entry per key, holding the child source, its caller and its event forwarder, so e() can
     * detach all three.
     */
    private final HashMap<T, b<T>> h = new HashMap<>();

    protected ll() {
    }

    private static final class b<T> {
        public final eg0 a;
        public final eg0.c b;
        public final ll<T>.a c;

        public b(eg0 source, eg0.c caller, ll<T>.a forwarder) {
            this.a = source;
            this.b = caller;
            this.c = forwarder;
        }
    }

    /**
     * Returning null drops every event of that child period, because e() reports it as not
     * exposed.
     */
    protected abstract eg0.b a(T key, eg0.b periodId);

    @Override // com.yandex.mobile.ads.impl.mf
    protected final void a() {
        for (b<T> entry : this.h.values()) {
            entry.a.c(entry.b);
        }
    }

    @Override // com.yandex.mobile.ads.impl.mf
    protected void a(gh1 transferListener) {
        this.j = transferListener;
        // This handler is given to every child added later for both kinds of events.
        this.i = zi1.a((Handler.Callback) null);
    }

    protected final void a(T key, eg0 source) {
        // A key may be registered once; a second put would replace the entry and leave the first
        // source attached.
        nb.a(!this.h.containsKey(key));
        // The caller passes the child's timeline to b(key, source, timeline) with the key it was
        // registered under.
        eg0.c caller = (child, timeline) -> b(key, child, timeline);
        a forwarder = new a(key);
        this.h.put(key, new b<>(source, caller, forwarder));
        Handler handler = this.i;
        // getClass() throws NullPointerException when a(gh1) has not run yet.
        handler.getClass();
        source.a(handler, (fg0) forwarder);
        Handler drmHandler = this.i;
        drmHandler.getClass();
        source.a(drmHandler, (com.monetization.ads.exo.drm.f) forwarder);
        source.a(caller, this.j, c());
        // Applies to the new child the same call that a() makes on every registered child, so late
        // additions match the others.
        if (!d()) {
            source.c(caller);
        }
    }

    @Override // com.yandex.mobile.ads.impl.mf
    protected final void b() {
        for (b<T> entry : this.h.values()) {
            entry.a.b(entry.b);
        }
    }

    @Override // com.yandex.mobile.ads.impl.mf
    protected void e() {
        // The caller and both listeners are removed before the map is cleared; after that, the
        // same keys can be added again.
        for (b<T> entry : this.h.values()) {
            entry.a.a(entry.b);
            entry.a.a((fg0) entry.c);
            entry.a.a((com.monetization.ads.exo.drm.f) entry.c);
        }
        this.h.clear();
    }

    /**
     * Receives the key from the lambda built in a(T, eg0), so subclasses know which child changed.
     */
    protected abstract void b(T key, eg0 source, uf1 timeline);

    private final class a implements fg0, com.monetization.ads.exo.drm.f {
        private com.monetization.ads.exo.drm.f.a c;
        private final T a;
        private fg0.a b;

        /**
         * Dispatchers start with a null period id; e() replaces them on the first event that needs
         * another window index or id.
         */
        public a(T key) {
            this.b = ll.this.b((eg0.b) null);
            this.c = ll.this.a((eg0.b) null);
            this.a = key;
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void a(int i, eg0.b periodId) {
            if (e(i, periodId)) {
                this.c.a();
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void b(int i, eg0.b periodId) {
            if (e(i, periodId)) {
                this.c.c();
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void c(int i, eg0.b periodId) {
            if (e(i, periodId)) {
                this.c.d();
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void d(int i, eg0.b periodId) {
            if (e(i, periodId)) {
                this.c.b();
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void a(int i, eg0.b periodId, Exception error) {
            if (e(i, periodId)) {
                this.c.a(error);
            }
        }

        /**
         * Builds a new media load only when its start or end time changes; otherwise the same
         * object is passed on.
         */
        private uf0 a(uf0 mediaLoad) {
            ll<T> outer = ll.this;
            long startTime = mediaLoad.f;
            outer.getClass();
            ll<T> outer2 = ll.this;
            long endTime = mediaLoad.g;
            outer2.getClass();
            if (startTime == mediaLoad.f && endTime == mediaLoad.g) {
                return mediaLoad;
            }
            return new uf0(mediaLoad.a, mediaLoad.b, mediaLoad.c, mediaLoad.d, mediaLoad.e, startTime, endTime);
        }

        // Maps the child period id and refreshes the event dispatchers; false when the period is not exposed.
        private boolean e(int i, eg0.b periodId) {
            eg0.b mappedId;
            if (periodId != null) {
                mappedId = ll.this.a(this.a, periodId);
                // The event is dropped here and no dispatcher is refreshed.
                if (mappedId == null) {
                    return false;
                }
            } else {
                // Events without a period id are forwarded with a null id and are not mapped.
                mappedId = null;
            }
            ll.this.getClass();
            fg0.a sourceDispatcher = this.b;
            // Cached dispatchers are reused while the window index and mapped id still match, so a
            // run of events for one period creates no new objects.
            if (sourceDispatcher.a != i || !zi1.a(sourceDispatcher.b, mappedId)) {
                this.b = ll.this.b(i, mappedId);
            }
            com.monetization.ads.exo.drm.f.a drmDispatcher = this.c;
            if (drmDispatcher.a != i || !zi1.a(drmDispatcher.b, mappedId)) {
                this.c = ll.this.a(i, mappedId);
            }
            return true;
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void a(int i, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad) {
            if (e(i, periodId)) {
                this.b.a(loadInfo, a(mediaLoad));
            }
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void b(int i, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad) {
            if (e(i, periodId)) {
                this.b.b(loadInfo, a(mediaLoad));
            }
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void c(int i, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad) {
            if (e(i, periodId)) {
                this.b.c(loadInfo, a(mediaLoad));
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void a(int i, eg0.b periodId, int state) {
            if (e(i, periodId)) {
                this.c.a(state);
            }
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void a(int i, eg0.b periodId, uf0 mediaLoad) {
            if (e(i, periodId)) {
                this.b.a(a(mediaLoad));
            }
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void a(int i, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad, IOException error, boolean wasCanceled) {
            if (e(i, periodId)) {
                this.b.a(loadInfo, a(mediaLoad), error, wasCanceled);
            }
        }
    }
}

/*
 * Composite media source that holds child sources, each registered under a key of type T. a(gh1)
 * must run first: it stores the transfer listener and creates the handler that every later
 * registration needs. a(key, source) attaches one ForwardingListener as both the event and the DRM
 * listener of the child, prepares the child, and routes its timeline updates to b(key, source,
 * timeline). a(), b() and e() repeat one call on every registered child, and e() also removes all
 * children. Child events are re-dispatched after a(key, periodId) maps their period id.
 */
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
     * Created in a(gh1); both listeners of every child are registered against this handler.
     */
    private Handler handler;
    private gh1 transferListener;
    /**
     * One entry per key; a(key, source) rejects a key that is already present, and e() empties the
     * map.
     */
    private final HashMap<T, ChildSource<T>> children = new HashMap<>();

    protected ll() {
    }

    /**
     * Holds what e() needs to undo a registration: the source, its caller, and the listener added
     * twice.
     */
    private static final class ChildSource<T> {
        public final eg0 source;
        public final eg0.c caller;
        public final ll<T>.ForwardingListener forwarder;

        public ChildSource(eg0 source, eg0.c caller, ll<T>.ForwardingListener forwarder) {
            this.source = source;
            this.caller = caller;
            this.forwarder = forwarder;
        }
    }

    /**
     * Returning null drops every event of that child period, because refreshDispatchers reports it
     * as not exposed.
     */
    protected abstract eg0.b a(T key, eg0.b periodId);

    @Override // com.yandex.mobile.ads.impl.mf
    protected final void a() {
        // Repeats for every child the c(caller) call that a(key, source) makes right away when d()
        // is false.
        for (ChildSource<T> entry : this.children.values()) {
            entry.source.c(entry.caller);
        }
    }

    @Override // com.yandex.mobile.ads.impl.mf
    protected void a(gh1 transferListener) {
        // Stored here and passed to each child added later, so children added before this call
        // would receive null.
        this.transferListener = transferListener;
        this.handler = zi1.a((Handler.Callback) null);
    }

    protected final void a(T key, eg0 source) {
        // nb.a runs before any state changes, so a duplicate key leaves the map and the child
        // untouched.
        nb.a(!this.children.containsKey(key));
        // The lambda captures the key, so a timeline from any child reaches b with the key it was
        // registered under.
        eg0.c caller = (child, timeline) -> b(key, child, timeline);
        ForwardingListener forwarder = new ForwardingListener(key);
        this.children.put(key, new ChildSource<>(source, caller, forwarder));
        Handler handler = this.handler;
        // getClass() throws NullPointerException here if a(gh1) has not run yet, before any
        // listener is attached.
        handler.getClass();
        source.a(handler, (fg0) forwarder);
        Handler drmHandler = this.handler;
        drmHandler.getClass();
        // The same forwarder is added a second time, as the DRM listener, so both kinds of event
        // pass through one period-id mapping.
        source.a(drmHandler, (com.monetization.ads.exo.drm.f) forwarder);
        source.a(caller, this.transferListener, c());
        // When d() is true the call is left to a(), which runs it for all children together.
        if (!d()) {
            source.c(caller);
        }
    }

    @Override // com.yandex.mobile.ads.impl.mf
    protected final void b() {
        for (ChildSource<T> entry : this.children.values()) {
            entry.source.b(entry.caller);
        }
    }

    @Override // com.yandex.mobile.ads.impl.mf
    protected void e() {
        for (ChildSource<T> entry : this.children.values()) {
            // Undoes each registration: it releases the caller, then removes the forwarder under
            // both listener types.
            entry.source.a(entry.caller);
            entry.source.a((fg0) entry.forwarder);
            entry.source.a((com.monetization.ads.exo.drm.f) entry.forwarder);
        }
        // Clearing after the loop lets the same keys be registered again.
        this.children.clear();
    }

    /**
     * Called through the caller lambda whenever a child reports a new timeline.
     */
    protected abstract void b(T key, eg0 source, uf1 timeline);

    private final class ForwardingListener implements fg0, com.monetization.ads.exo.drm.f {
        private com.monetization.ads.exo.drm.f.a drmDispatcher;
        private final T key;
        private fg0.a sourceDispatcher;

        /**
         * Dispatchers start with a null period id; refreshDispatchers replaces them on the first
         * event that needs another window index or id.
         */
        public ForwardingListener(T key) {
            this.sourceDispatcher = ll.this.b((eg0.b) null);
            this.drmDispatcher = ll.this.a((eg0.b) null);
            this.key = key;
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void a(int i, eg0.b periodId) {
            // Every callback in this listener has this shape: it drops the event when
            // refreshDispatchers returns false, else replays it on the current dispatcher.
            if (refreshDispatchers(i, periodId)) {
                this.drmDispatcher.a();
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void b(int i, eg0.b periodId) {
            if (refreshDispatchers(i, periodId)) {
                this.drmDispatcher.c();
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void c(int i, eg0.b periodId) {
            if (refreshDispatchers(i, periodId)) {
                this.drmDispatcher.d();
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void d(int i, eg0.b periodId) {
            if (refreshDispatchers(i, periodId)) {
                this.drmDispatcher.b();
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void a(int i, eg0.b periodId, Exception error) {
            if (refreshDispatchers(i, periodId)) {
                this.drmDispatcher.a(error);
            }
        }

        private uf0 mapMediaLoad(uf0 mediaLoad) {
            long startTime = mediaLoad.f;
            long endTime = mediaLoad.g;
            if (startTime == mediaLoad.f && endTime == mediaLoad.g) {
                return mediaLoad;
            }
            return new uf0(mediaLoad.a, mediaLoad.b, mediaLoad.c, mediaLoad.d, mediaLoad.e, startTime, endTime);
        }

        // Maps the child period id and refreshes the event dispatchers; false when the period is not exposed.
        private boolean refreshDispatchers(int i, eg0.b periodId) {
            eg0.b mappedId;
            // A null period id is passed on as null and never reaches a(key, periodId), so such
            // events are always forwarded.
            if (periodId != null) {
                mappedId = ll.this.a(this.key, periodId);
                if (mappedId == null) {
                    return false;
                }
            } else {
                mappedId = null;
            }
            fg0.a sourceDispatcher = this.sourceDispatcher;
            // A dispatcher is rebuilt only when the window index differs or zi1.a rejects the two
            // ids. For example, events for window 0 with the same mapped id reuse it, and a later
            // event for window 1 replaces it.
            if (sourceDispatcher.a != i || !zi1.a(sourceDispatcher.b, mappedId)) {
                this.sourceDispatcher = ll.this.b(i, mappedId);
            }
            com.monetization.ads.exo.drm.f.a drmDispatcher = this.drmDispatcher;
            // The DRM dispatcher is checked separately, because it can hold a different index or
            // id from the source dispatcher.
            if (drmDispatcher.a != i || !zi1.a(drmDispatcher.b, mappedId)) {
                this.drmDispatcher = ll.this.a(i, mappedId);
            }
            return true;
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void a(int i, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad) {
            if (refreshDispatchers(i, periodId)) {
                this.sourceDispatcher.a(loadInfo, mapMediaLoad(mediaLoad));
            }
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void b(int i, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad) {
            if (refreshDispatchers(i, periodId)) {
                this.sourceDispatcher.b(loadInfo, mapMediaLoad(mediaLoad));
            }
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void c(int i, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad) {
            if (refreshDispatchers(i, periodId)) {
                this.sourceDispatcher.c(loadInfo, mapMediaLoad(mediaLoad));
            }
        }

        @Override // com.monetization.ads.exo.drm.f
        public final void a(int i, eg0.b periodId, int state) {
            if (refreshDispatchers(i, periodId)) {
                this.drmDispatcher.a(state);
            }
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void a(int i, eg0.b periodId, uf0 mediaLoad) {
            if (refreshDispatchers(i, periodId)) {
                this.sourceDispatcher.a(mapMediaLoad(mediaLoad));
            }
        }

        @Override // com.yandex.mobile.ads.impl.fg0
        public final void a(int i, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad, IOException error, boolean wasCanceled) {
            if (refreshDispatchers(i, periodId)) {
                this.sourceDispatcher.a(loadInfo, mapMediaLoad(mediaLoad), error, wasCanceled);
            }
        }
    }
}

// Stand-in for Yandex Mobile Ads (not served by the registry): internal name com.monetization.ads.exo.drm.f, a listener for a media source's DRM session
// events, and (a) its dispatcher, which posts each event to every listener on that listener's handler. Each dispatcher
// method calls the listener method that ll forwards to it, so an event passed on by ll reaches the same method.
package com.monetization.ads.exo.drm;

import android.os.Handler;
import android.util.Pair;

import com.yandex.mobile.ads.impl.eg0;

import java.util.concurrent.CopyOnWriteArrayList;

public interface f {
    void a(int windowIndex, eg0.b periodId);

    void b(int windowIndex, eg0.b periodId);

    void c(int windowIndex, eg0.b periodId);

    void d(int windowIndex, eg0.b periodId);

    void a(int windowIndex, eg0.b periodId, Exception error);

    void a(int windowIndex, eg0.b periodId, int state);

    final class a {
        public final int a;
        public final eg0.b b;
        private final CopyOnWriteArrayList<Pair<Handler, f>> listeners;

        public a(CopyOnWriteArrayList<Pair<Handler, f>> listeners, int windowIndex, eg0.b periodId) {
            this.listeners = listeners;
            this.a = windowIndex;
            this.b = periodId;
        }

        public void a() {
            for (Pair<Handler, f> l : listeners) {
                l.first.post(() -> l.second.a(a, b));
            }
        }

        public void c() {
            for (Pair<Handler, f> l : listeners) {
                l.first.post(() -> l.second.b(a, b));
            }
        }

        public void d() {
            for (Pair<Handler, f> l : listeners) {
                l.first.post(() -> l.second.c(a, b));
            }
        }

        public void b() {
            for (Pair<Handler, f> l : listeners) {
                l.first.post(() -> l.second.d(a, b));
            }
        }

        public void a(Exception error) {
            for (Pair<Handler, f> l : listeners) {
                l.first.post(() -> l.second.a(a, b, error));
            }
        }

        public void a(int state) {
            for (Pair<Handler, f> l : listeners) {
                l.first.post(() -> l.second.a(a, b, state));
            }
        }
    }
}

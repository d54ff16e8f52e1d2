// Stand-in for Yandex Mobile Ads (not served by the registry): internal name fg0, a listener for a media source's load events, and (a) its dispatcher, which
// posts each event to every listener on that listener's handler, with the window index and period it was made for.
package com.yandex.mobile.ads.impl;

import android.os.Handler;
import android.util.Pair;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public interface fg0 {
    void a(int windowIndex, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad);

    void b(int windowIndex, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad);

    void c(int windowIndex, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad);

    void a(int windowIndex, eg0.b periodId, jc0 loadInfo, uf0 mediaLoad, IOException error, boolean wasCanceled);

    void a(int windowIndex, eg0.b periodId, uf0 mediaLoad);

    final class a {
        public final int a;
        public final eg0.b b;
        private final CopyOnWriteArrayList<Pair<Handler, fg0>> listeners;

        a(CopyOnWriteArrayList<Pair<Handler, fg0>> listeners, int windowIndex, eg0.b periodId) {
            this.listeners = listeners;
            this.a = windowIndex;
            this.b = periodId;
        }

        public void a(jc0 loadInfo, uf0 mediaLoad) {
            for (Pair<Handler, fg0> l : listeners) {
                l.first.post(() -> l.second.a(a, b, loadInfo, mediaLoad));
            }
        }

        public void b(jc0 loadInfo, uf0 mediaLoad) {
            for (Pair<Handler, fg0> l : listeners) {
                l.first.post(() -> l.second.b(a, b, loadInfo, mediaLoad));
            }
        }

        public void c(jc0 loadInfo, uf0 mediaLoad) {
            for (Pair<Handler, fg0> l : listeners) {
                l.first.post(() -> l.second.c(a, b, loadInfo, mediaLoad));
            }
        }

        public void a(jc0 loadInfo, uf0 mediaLoad, IOException error, boolean wasCanceled) {
            for (Pair<Handler, fg0> l : listeners) {
                l.first.post(() -> l.second.a(a, b, loadInfo, mediaLoad, error, wasCanceled));
            }
        }

        public void a(uf0 mediaLoad) {
            for (Pair<Handler, fg0> l : listeners) {
                l.first.post(() -> l.second.a(a, b, mediaLoad));
            }
        }
    }
}

// Stand-in for Yandex Mobile Ads (not served by the registry): internal name mf, the base media source that ll extends. It keeps the source's callers and event listeners
// and runs the subclass's hooks as callers prepare, enable, disable and release it.
package com.yandex.mobile.ads.impl;

import android.os.Handler;
import android.util.Pair;

import com.monetization.ads.exo.drm.f;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class mf implements eg0 {
    private final ArrayList<eg0.c> callers = new ArrayList<>();
    private final HashSet<eg0.c> enabledCallers = new HashSet<>();
    private final CopyOnWriteArrayList<Pair<Handler, fg0>> eventListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Pair<Handler, f>> drmEventListeners = new CopyOnWriteArrayList<>();
    private PlayerId playerId;

    /** Runs when the last enabled caller is disabled. */
    protected abstract void a();

    /** Runs when the first caller prepares the source. */
    protected abstract void a(gh1 transferListener);

    /** Runs when a caller enables the source while no caller had it enabled. */
    protected abstract void b();

    /** Runs when the last caller releases the source. */
    protected abstract void e();

    /** The player of the last prepare, null once released. */
    protected final PlayerId c() {
        return playerId;
    }

    protected final boolean d() {
        return !enabledCallers.isEmpty();
    }

    protected final fg0.a b(eg0.b periodId) {
        return b(0, periodId);
    }

    protected final fg0.a b(int windowIndex, eg0.b periodId) {
        return new fg0.a(eventListeners, windowIndex, periodId);
    }

    protected final f.a a(eg0.b periodId) {
        return a(0, periodId);
    }

    protected final f.a a(int windowIndex, eg0.b periodId) {
        return new f.a(drmEventListeners, windowIndex, periodId);
    }

    @Override
    public final void a(Handler handler, fg0 listener) {
        eventListeners.add(new Pair<>(handler, listener));
    }

    @Override
    public final void a(fg0 listener) {
        for (Pair<Handler, fg0> entry : eventListeners) {
            if (entry.second == listener) {
                eventListeners.remove(entry);
            }
        }
    }

    @Override
    public final void a(Handler handler, f listener) {
        drmEventListeners.add(new Pair<>(handler, listener));
    }

    @Override
    public final void a(f listener) {
        for (Pair<Handler, f> entry : drmEventListeners) {
            if (entry.second == listener) {
                drmEventListeners.remove(entry);
            }
        }
    }

    @Override
    public final void a(eg0.c caller, gh1 transferListener, PlayerId playerId) {
        boolean wasEnabled = d();
        this.playerId = playerId;
        callers.add(caller);
        enabledCallers.add(caller);
        if (callers.size() == 1) {
            a(transferListener);
        } else if (!wasEnabled) {
            b();
        }
    }

    @Override
    public final void b(eg0.c caller) {
        boolean wasEnabled = d();
        enabledCallers.add(caller);
        if (!wasEnabled) {
            b();
        }
    }

    @Override
    public final void c(eg0.c caller) {
        boolean wasEnabled = d();
        enabledCallers.remove(caller);
        if (wasEnabled && !d()) {
            a();
        }
    }

    @Override
    public final void a(eg0.c caller) {
        callers.remove(caller);
        if (!callers.isEmpty()) {
            c(caller);
            return;
        }
        enabledCallers.clear();
        playerId = null;
        e();
    }
}

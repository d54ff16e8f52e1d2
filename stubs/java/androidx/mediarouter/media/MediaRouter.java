// Stand-in for androidx.mediarouter's MediaRouter as Google Cast's route provider fills it (play-services-cast-framework is not served, and no cast device can be reached here): the cast receivers on the network are the names listed in the system property stub.cast (comma-separated, none by default); each can run any receiver application, so an active scan for a cast category finds them all. Callbacks come on the main thread.
package androidx.mediarouter.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static final String CAST_CATEGORY_PREFIX = "com.google.android.gms.cast.CATEGORY_CAST/";
    private static MediaRouter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<>();

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, selector);
        if ((flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) == 0) {
            return;
        }
        for (RouteInfo route : scan()) {
            if (route.matchesSelector(selector)) {
                mainHandler.post(() -> {
                    if (callbacks.containsKey(callback)) {
                        callback.onRouteAdded(this, route);
                    }
                });
            }
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void selectRoute(RouteInfo route) {
        mainHandler.post(() -> {
            for (Map.Entry<Callback, MediaRouteSelector> entry : new ArrayList<>(callbacks.entrySet())) {
                if (route.matchesSelector(entry.getValue())) {
                    entry.getKey().onRouteSelected(this, route);
                }
            }
        });
    }

    private static List<RouteInfo> scan() {
        List<RouteInfo> routes = new ArrayList<>();
        for (String name : System.getProperty("stub.cast", "").split(",")) {
            if (!name.trim().isEmpty()) {
                routes.add(new RouteInfo("cast:" + name.trim(), name.trim()));
            }
        }
        return routes;
    }

    public static final class RouteInfo {
        private final String id;
        private final String name;

        RouteInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.getControlCategories()) {
                if (category.startsWith(CAST_CATEGORY_PREFIX) && category.length() > CAST_CATEGORY_PREFIX.length()) {
                    return true;
                }
            }
            return false;
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }
    }
}

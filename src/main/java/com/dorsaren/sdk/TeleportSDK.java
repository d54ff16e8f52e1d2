package com.dorsaren.sdk;

import android.app.Application;
import android.net.Uri;

import com.dorsaren.sdk.events.TeleportEvents;
import com.dorsaren.sdk.interfaces.StatsCallback;
import com.dorsaren.sdk.model.StatType;
import com.dorsaren.sdk.proxy.ProxyUrls;
import com.dorsaren.sdk.proxy.TeleportProxy;

import java.io.IOException;

/**
 * Entry point: one engine per process, the local proxy the player plays through, and the stats of
 * what was loaded. The proxy starts with the first manifest URL that is changed.
 */
public class TeleportSDK {

    private static final String PROXY_HOST = "localhost";

    private static volatile TeleportSDK instance;

    private final Engine engine;
    private final StatsAggregator statsAggregator;
    private ProxyUrls proxyUrls;

    private TeleportSDK(Engine engine) {
        this.engine = engine;
        this.statsAggregator = new StatsAggregator(engine);
    }

    public static synchronized TeleportSDK init(Application application) {
        if (instance == null) {
            instance = new TeleportSDK(new Engine());
        }
        return instance;
    }

    /**
     * Null until init has run.
     */
    public static TeleportSDK getInstance() {
        return instance;
    }

    /**
     * The address on the local proxy that serves the given manifest; throws for what is not an
     * http(s) URL or when the proxy cannot start.
     */
    public Uri getChangedManifestUrl(Uri manifestUrl) throws IOException {
        String proxyUrl = startedProxy().toProxyUrl(manifestUrl.toString());
        if (proxyUrl == null) {
            throw new IllegalArgumentException("Not an http(s) URL: " + manifestUrl);
        }
        return Uri.parse(proxyUrl);
    }

    private synchronized ProxyUrls startedProxy() throws IOException {
        if (proxyUrls == null) {
            proxyUrls = new TeleportProxy(PROXY_HOST, engine, statsAggregator).startServing();
        }
        return proxyUrls;
    }

    public void getStats(StatType type, StatsCallback callback) {
        statsAggregator.getStats(type, callback);
    }

    public void setEventsListener(TeleportEvents events) {
        engine.setEventsListener(events);
    }
}

// Stand-in for the Teleport peer-to-peer engine (part of no served artifact): it has no peers, so it loads every segment from the CDN and reports that traffic as CDN only.
package com.dorsaren.sdk;

import com.dorsaren.sdk.dto.SegmentPlayerRequest;
import com.dorsaren.sdk.events.Source;
import com.dorsaren.sdk.events.TeleportEvents;
import com.dorsaren.sdk.interfaces.StatsCallback;
import com.dorsaren.sdk.model.JsRequest;
import com.dorsaren.sdk.model.PeeringMode;
import com.dorsaren.sdk.model.SegmentResult;
import com.dorsaren.sdk.model.Stats;
import com.dorsaren.sdk.model.stat.DownloadStatSegment;
import com.dorsaren.sdk.model.stat.SegmentStatResult;
import com.dorsaren.sdk.model.stat.Traffic;
import com.dorsaren.sdk.network.OkHttpProvider;
import com.dorsaren.sdk.utils.CalculateUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Engine {

    private final ExecutorService loader = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "engine-loader");
        thread.setDaemon(true);
        return thread;
    });
    private final Traffic cdn = new Traffic();
    private volatile TeleportEvents events;

    public void setEventsListener(TeleportEvents events) {
        this.events = events;
    }

    /**
     * Loads the segment on the engine's own thread and answers through the request's callback.
     */
    public void getSegment(JsRequest jsRequest, float timeoutSeconds) {
        loader.execute(() -> load(jsRequest, timeoutSeconds));
    }

    private void load(JsRequest jsRequest, float timeoutSeconds) {
        SegmentPlayerRequest request = jsRequest.getRequest();
        String url = request.getSegment().getSegmentUri().toString();
        OkHttpClient client = OkHttpProvider.getConnection().newBuilder()
            .callTimeout((long) (timeoutSeconds * 1000), TimeUnit.MILLISECONDS)
            .build();
        Request httpRequest = new Request.Builder()
            .headers(Headers.of(request.getHeaders()))
            .url(url)
            .build();
        long start = System.currentTimeMillis();
        byte[] data;
        try (Response response = client.newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            data = response.body().bytes();
        } catch (Exception e) {
            jsRequest.getCallback().onSegmentLoadError(e);
            TeleportEvents listener = events;
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        synchronized (cdn) {
            cdn.setCount(cdn.getCount() + 1);
            cdn.setSize(cdn.getSize() + data.length);
            cdn.setTime(cdn.getTime() + System.currentTimeMillis() - start);
            cdn.setSpeed(CalculateUtils.calculateMbs(cdn.getSize(), cdn.getTime()));
        }
        jsRequest.getCallback().onSegmentLoaded(new SegmentResult(data));
        TeleportEvents listener = events;
        if (listener != null) {
            listener.onSegmentLoaded(new DownloadStatSegment(new SegmentStatResult(url, Source.CDN, PeeringMode.OFF)));
        }
    }

    /**
     * Reports fresh copies of the totals, so callers may keep or change them.
     */
    public void getStats(StatsCallback callback) {
        Traffic cdnCopy = new Traffic();
        synchronized (cdn) {
            cdnCopy.setCount(cdn.getCount());
            cdnCopy.setSize(cdn.getSize());
            cdnCopy.setTime(cdn.getTime());
            cdnCopy.setSpeed(cdn.getSpeed());
        }
        callback.onStatsReady(new Stats(cdnCopy, new Traffic(), new Traffic()));
    }
}

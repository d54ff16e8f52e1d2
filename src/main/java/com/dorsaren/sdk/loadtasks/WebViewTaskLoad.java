/*
 * Loads one segment for the local player by asking the engine for it and blocking the calling
 * thread until the engine's callback reports success or error. Bytes from a successful load are
 * served from memory; if nothing arrived, the segment is fetched directly over HTTP with the
 * player's own headers.
 */
package com.dorsaren.sdk.loadtasks;

import com.dorsaren.sdk.Engine;
import com.dorsaren.sdk.dto.NativePlayerResponse;
import com.dorsaren.sdk.dto.PlayerResponse;
import com.dorsaren.sdk.dto.SegmentPlayerRequest;
import com.dorsaren.sdk.dto.WebViewSegmentPlayerResponse;
import com.dorsaren.sdk.loadtasks.interfaces.TaskLoadCallback;
import com.dorsaren.sdk.model.JsRequest;
import com.dorsaren.sdk.model.SegmentResult;
import com.dorsaren.sdk.network.OkHttpProvider;

import java.util.concurrent.Callable;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class WebViewTaskLoad implements Callable<PlayerResponse> {

    private final Engine engine;
    private final SegmentPlayerRequest request;

    /**
     * Milliseconds from the constructor converted to seconds, for example 2500 becomes 2.5f.
     */
    private final float timeoutSeconds;

    public WebViewTaskLoad(Engine engine, SegmentPlayerRequest request, long timeout) {
        this.engine = engine;
        this.request = request;
        this.timeoutSeconds = toSeconds(timeout);
    }

    private float toSeconds(long timeout) {
        return timeout / 1000f;
    }

    private Response fetchNative(SegmentPlayerRequest playerRequest) throws Exception {
        Request httpRequest =
            new Request.Builder()
                .headers(Headers.of(playerRequest.getHeaders()))
                .url(playerRequest.getSegment().getSegmentUri().toString()).build();
        // Blocking call; the unread response is handed to NativePlayerResponse.
        return OkHttpProvider.getConnection().newCall(httpRequest).execute();
    }

    @Override
    public PlayerResponse call() throws Exception {
        final Buffer buffer = new Buffer();
        // Single-element array so the anonymous callback can change a captured final local; it is
        // read and written only under the buffer monitor.
        final boolean[] done = {false};
        TaskLoadCallback callback = new TaskLoadCallback() {
            @Override
            public void onSegmentLoadError(Exception exception) {
                synchronized (buffer) {
                    done[0] = true;
                    buffer.notify();
                }
            }

            @Override
            public void onSegmentLoaded(SegmentResult result) {
                synchronized (buffer) {
                    buffer.write(result.getData());
                    buffer.close();
                    done[0] = true;
                    buffer.notify();
                }
            }
        };

        // Requesting while holding the monitor means a callback on another thread cannot notify
        // before wait releases the lock, and a callback on this same thread re-enters the lock and
        // sets done before the loop.
        synchronized (buffer) {
            engine.getSegment(new JsRequest(request, callback), timeoutSeconds);
            // The loop rechecks done so a spurious wakeup does not end the wait early.
            while (!done[0]) {
                buffer.wait();
            }
        }
        // an empty buffer means the engine failed, so fall back to a direct download
        if (buffer.size() > 0) {
            return new WebViewSegmentPlayerResponse(buffer);
        } else {
            Response response = fetchNative(request);
            return new NativePlayerResponse(response);
        }
    }

}

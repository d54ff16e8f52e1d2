/*
 * Each request path is first mapped back to its origin URL by ProxyUrls, and a path that does not
 * map gets a 404. Paths ending in a segment extension go through WebViewTaskLoad, and its
 * PlayerResponse is copied into a NanoHTTPD response. Everything else is fetched with the shared
 * OkHttp client, and successful HLS playlists are rewritten by the same ProxyUrls before they are
 * sent. startServing must run before any request is served, because serve reads the ProxyUrls that
 * it creates.
 */
package com.dorsaren.sdk.proxy;

import android.net.Uri;

import com.dorsaren.sdk.Engine;
import com.dorsaren.sdk.StatsAggregator;
import com.dorsaren.sdk.dto.NativePlayerResponse;
import com.dorsaren.sdk.dto.PlayerResponse;
import com.dorsaren.sdk.dto.SegmentPlayerRequest;
import com.dorsaren.sdk.loadtasks.WebViewTaskLoad;
import com.dorsaren.sdk.model.Segment;
import com.dorsaren.sdk.model.SegmentLoadStat;
import com.dorsaren.sdk.network.OkHttpProvider;
import com.dorsaren.sdk.utils.HttpUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;
import okhttp3.Headers;
import okhttp3.Request;

/**
 * The local HTTP server the player plays through. Segments go to the engine (with a direct download
 * as its fallback, counted into the stats here); HLS playlists are fetched directly and rewritten so
 * that their links lead back here; anything else is passed through.
 */
public class TeleportProxy extends NanoHTTPD {

    /**
     * Milliseconds handed to WebViewTaskLoad for each segment.
     */
    private static final long SEGMENT_TIMEOUT_MS = 8000;
    private static final String HLS_MIME_TYPE = "application/vnd.apple.mpegurl";
    /**
     * Matched against the lowercased result of extensionOf, so a path ending in .TS also counts as
     * a segment.
     */
    private static final Set<String> SEGMENT_TYPES =
        new HashSet<>(Arrays.asList("ts", "aac", "m4s", "m4a", "m4v", "mp4"));

    private final Engine engine;
    private final StatsAggregator statsAggregator;
    /**
     * Written by startServing on the caller's thread and read by serve on NanoHTTPD's request
     * threads, hence volatile.
     */
    private volatile ProxyUrls proxyUrls;

    public TeleportProxy(String hostname, Engine engine, StatsAggregator statsAggregator) {
        // Port 0 lets the system pick a free port, which getListeningPort reports once the server
        // has started.
        super(hostname, 0);
        this.engine = engine;
        this.statsAggregator = statsAggregator;
    }

    /**
     * Binds to a free port and serves on daemon threads; the URLs then carry that port.
     */
    public ProxyUrls startServing() throws java.io.IOException {
        // The second argument makes the server threads daemons, so they do not keep the process
        // alive.
        start(SOCKET_READ_TIMEOUT, true);
        proxyUrls = new ProxyUrls(getHostname(), getListeningPort());
        return proxyUrls;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The query is passed separately because getUri excludes it; for example, path
        // /https/h:443/v/a.ts with query x=1 maps back to the https URL of host h, path /v/a.ts,
        // query x=1.
        String originUrl = proxyUrls.toOriginUrl(session.getUri(), session.getQueryParameterString());
        if (originUrl == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not a proxied URL");
        }
        try {
            // The choice rests only on the extension of the path, not on what the origin returns.
            if (SEGMENT_TYPES.contains(extensionOf(session.getUri()))) {
                return toResponse(loadSegment(originUrl, session));
            }
            return passThrough(originUrl, session);
        } catch (Exception e) {
            // Any exception becomes a 502 whose body is the exception message, or the text null
            // when the message is missing.
            return newFixedLengthResponse(statusOf(502), MIME_PLAINTEXT, String.valueOf(e.getMessage()));
        }
    }

    private PlayerResponse loadSegment(String originUrl, IHTTPSession session) throws Exception {
        SegmentPlayerRequest request = new SegmentPlayerRequest(new Segment(Uri.parse(originUrl)), session);
        // Taken before the call, so the counted time spans the whole WebViewTaskLoad call.
        long start = System.currentTimeMillis();
        PlayerResponse response = new WebViewTaskLoad(engine, request, SEGMENT_TIMEOUT_MS).call();
        // the engine counts what it loads itself; a direct download is counted here
        if (response instanceof NativePlayerResponse && response.getCode() / 100 == 2) {
            // Any 2xx counts, including 206 for a range request; the size is the length of the
            // buffered body.
            statsAggregator.addStat(new SegmentLoadStat(response.getSize(), System.currentTimeMillis() - start));
        }
        return response;
    }

    private Response passThrough(String originUrl, IHTTPSession session) throws Exception {
        // The player's headers, minus hop headers, go on to the origin, so a Range header, for
        // instance, is passed through.
        Request request = new Request.Builder()
            .headers(Headers.of(HttpUtils.filterHeaders(session.getHeaders())))
            .url(originUrl)
            .build();
        try (okhttp3.Response response = OkHttpProvider.getConnection().newCall(request).execute()) {
            String contentType = response.header("Content-Type", "");
            // response.request() is the request after any redirects, so the extension tested is
            // that of the URL that finally answered. A content type containing mpegurl, such as
            // application/vnd.apple.mpegurl or audio/mpegurl, also counts. Failed responses are
            // never treated as playlists.
            boolean hls = response.isSuccessful() && (extensionOf(response.request().url().encodedPath()).equals("m3u8")
                || contentType.toLowerCase(Locale.ROOT).contains("mpegurl"));
            if (!hls) {
                // NativePlayerResponse reads and closes the body here, before try-with-resources
                // closes the response.
                return toResponse(new NativePlayerResponse(response));
            }
            // Links are resolved against the final URL, so relative links in a redirected playlist
            // point to where it was served from. The origin's headers are not copied onto the
            // rewritten playlist.
            String manifest = proxyUrls.rewriteHlsManifest(response.body().string(), response.request().url());
            byte[] data = manifest.getBytes(StandardCharsets.UTF_8);
            // The playlist is re-encoded as UTF-8 and sent with the HLS type whatever the origin's
            // content type was. The length is the byte count, not the string length.
            return newFixedLengthResponse(Response.Status.OK, HLS_MIME_TYPE, new ByteArrayInputStream(data), data.length);
        }
    }

    /**
     * The content type is skipped because newFixedLengthResponse already sets it from getMimeType;
     * copying it too would send it twice.
     */
    private static Response toResponse(PlayerResponse playerResponse) {
        Response response = newFixedLengthResponse(statusOf(playerResponse.getCode()), playerResponse.getMimeType(),
            playerResponse.getInputStream(), playerResponse.getSize());
        for (Map.Entry<String, String> header : playerResponse.getHeaders().entrySet()) {
            if (!header.getKey().equalsIgnoreCase("content-type")) {
                response.addHeader(header.getKey(), header.getValue());
            }
        }
        return response;
    }

    private static Response.IStatus statusOf(int code) {
        // lookup returns null for a code that NanoHTTPD's Status enum lacks. Such a code gets an
        // ad-hoc status whose description is the code followed by an empty reason phrase.
        Response.IStatus status = Response.Status.lookup(code);
        return status != null ? status : new Response.IStatus() {
            @Override
            public String getDescription() {
                return code + " ";
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        };
    }

    private static String extensionOf(String path) {
        // Only the last path segment counts: /v/Seg.TS gives ts, while /a.b/c gives an empty
        // string, as does any name without a dot.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}

package com.dorsaren.sdk.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class HttpUtils {

    /**
     * Headers that belong to one hop (player to proxy, or proxy to origin) and must not be passed
     * on: connection handling, framing, the proxy's own host, the encoding the forwarding client
     * negotiates itself, and the addresses NanoHTTPD adds to each request.
     */
    private static final Set<String> HOP_HEADERS = new HashSet<>(Arrays.asList(
        "host", "connection", "keep-alive", "proxy-connection", "te", "trailer", "upgrade",
        "transfer-encoding", "content-length", "accept-encoding", "remote-addr", "http-client-ip"
    ));

    private HttpUtils() {
    }

    public static Map<String, String> filterHeaders(Map<String, String> headers) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null
                && !HOP_HEADERS.contains(header.getKey().toLowerCase(Locale.ROOT))) {
                result.put(header.getKey(), header.getValue());
            }
        }
        return result;
    }
}

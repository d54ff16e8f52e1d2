package stubserver;

import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the stub got it: scheme, host (without port), path, raw query and its decoded
 * parameters. For a prefix route ("/live/*") {@link #rest} is the part of the path after the prefix.
 */
public final class Request {
    public final String method;
    public final String scheme;
    public final String host;
    public final String path;
    /** The query as sent, undecoded; null without one. */
    public final String query;
    public final Map<String, List<String>> params;
    public final Headers headers;
    public final String remoteAddress;
    public final byte[] body;
    public final StubServer server;
    String rest = "";
    private final List<String> notes = new ArrayList<>();

    Request(String method, String scheme, String host, String path, String query, Headers headers,
            String remoteAddress, byte[] body, StubServer server) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.query = query;
        this.params = Collections.unmodifiableMap(parseQuery(query));
        this.headers = headers;
        this.remoteAddress = remoteAddress;
        this.body = body;
        this.server = server;
    }

    /** The first value of a query parameter, decoded; null when absent. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The path after the prefix of a prefix route ("/live/*" and "/live/a/b.ts" give "a/b.ts"). */
    public String rest() {
        return rest;
    }

    /** A run's setting for this request: {@link StubServer#setting(String)}. */
    public String setting(String key, String fallback) {
        String value = server.setting(key);
        return value == null ? fallback : value;
    }

    /** Adds a line to this request's log entry (for instance what a parameter decoded to). */
    public void note(String text) {
        notes.add(text);
    }

    List<String> notes() {
        return notes;
    }

    public String url() {
        return scheme + "://" + host + path + (query == null ? "" : "?" + query);
    }

    static Map<String, List<String>> parseQuery(String query) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return out;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // a stray '%' is kept as sent
            return s;
        }
    }
}

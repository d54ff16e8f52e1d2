package com.dorsaren.sdk.proxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

/**
 * Maps origin URLs to addresses on the local proxy and back. The proxy path mirrors the origin's
 * (/scheme/host:port/path?query), so links in a manifest that are relative to it stay on the proxy.
 */
public class ProxyUrls {

    private static final Pattern URI_ATTRIBUTE = Pattern.compile("URI=\"([^\"]*)\"");

    private final String proxyHost;
    private final int proxyPort;

    public ProxyUrls(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Returns null for what is not an http(s) URL.
     */
    public String toProxyUrl(String originUrl) {
        HttpUrl origin = HttpUrl.parse(originUrl);
        return origin == null ? null : toProxyUrl(origin);
    }

    private String toProxyUrl(HttpUrl origin) {
        String host = origin.host().contains(":") ? "[" + origin.host() + "]" : origin.host();
        String query = origin.encodedQuery();
        return "http://" + proxyHost + ":" + proxyPort + "/" + origin.scheme() + "/" + host + ":" + origin.port()
            + origin.encodedPath() + (query == null ? "" : "?" + query);
    }

    /**
     * The origin URL for a request path on the proxy and its query (null or empty for none); null
     * when the path does not have the proxy's form.
     */
    public String toOriginUrl(String path, String query) {
        String[] parts = path.replaceFirst("^/", "").split("/", 3);
        if (parts.length < 2 || !(parts[0].equals("http") || parts[0].equals("https"))) {
            return null;
        }
        HttpUrl origin = HttpUrl.parse(parts[0] + "://" + parts[1] + "/" + (parts.length == 3 ? parts[2] : "")
            + (query == null || query.isEmpty() ? "" : "?" + query));
        return origin == null ? null : origin.toString();
    }

    /**
     * Points every link of an HLS playlist (URI lines and URI="..." attributes of tags) at the proxy,
     * resolved against the playlist's own origin URL. Links that are not http(s) stay as they are.
     */
    public String rewriteHlsManifest(String manifest, HttpUrl manifestUrl) {
        StringBuilder result = new StringBuilder(manifest.length() + 256);
        for (String line : manifest.split("\n", -1)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                result.append(line);
            } else if (trimmed.startsWith("#")) {
                Matcher matcher = URI_ATTRIBUTE.matcher(line);
                StringBuffer tag = new StringBuffer();
                while (matcher.find()) {
                    String link = rewriteLink(matcher.group(1), manifestUrl);
                    matcher.appendReplacement(tag, Matcher.quoteReplacement("URI=\"" + link + "\""));
                }
                matcher.appendTail(tag);
                result.append(tag);
            } else {
                result.append(rewriteLink(trimmed, manifestUrl));
                if (line.endsWith("\r")) {
                    result.append('\r');
                }
            }
            result.append('\n');
        }
        result.setLength(result.length() - 1);
        return result.toString();
    }

    private String rewriteLink(String link, HttpUrl manifestUrl) {
        HttpUrl resolved = manifestUrl.resolve(link);
        return resolved == null ? link : toProxyUrl(resolved);
    }
}

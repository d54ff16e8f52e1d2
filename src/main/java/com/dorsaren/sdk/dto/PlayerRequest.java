package com.dorsaren.sdk.dto;

import java.util.Map;

/**
 * What the player sent to the proxy: the headers to pass on and the HTTP method.
 */
public class PlayerRequest {
    private final Map<String, String> headers;
    private final String method;

    public PlayerRequest(Map<String, String> headers, String method) {
        this.headers = headers;
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }
}

package com.dorsaren.sdk.dto;

import java.io.InputStream;
import java.util.Map;

/**
 * What the proxy answers the player with.
 */
public interface PlayerResponse {
    int getCode();

    Map<String, String> getHeaders();

    InputStream getInputStream();

    String getMimeType();

    long getSize();
}

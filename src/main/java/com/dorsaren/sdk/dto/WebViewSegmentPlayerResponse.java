/*
 * Presents segment bytes held in an okio Buffer as a 200 video/mp4 response with no extra headers.
 * Reading the stream consumes the buffer, so getSize reports the full length only before reading
 * starts.
 */
package com.dorsaren.sdk.dto;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import okio.Buffer;

public class WebViewSegmentPlayerResponse implements PlayerResponse {

    private final Buffer buffer;

    public WebViewSegmentPlayerResponse(Buffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int getCode() {
        return 200;
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public InputStream getInputStream() {
        return buffer.inputStream();
    }

    @Override
    public String getMimeType() {
        return "video/mp4";
    }

    @Override
    public long getSize() {
        return buffer.size();
    }
}

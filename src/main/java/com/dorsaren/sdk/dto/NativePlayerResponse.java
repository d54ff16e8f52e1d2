/*
 * Buffers one origin response whole so the proxy can answer the player with it. The constructor
 * copies the status, headers and content type, reads the body into memory, and then closes it. The
 * headers pass through HttpUtils.filterHeaders, so hop headers such as content-length never reach
 * the player; getSize comes from the buffered bytes instead.
 */
package com.dorsaren.sdk.dto;

import com.dorsaren.sdk.utils.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A response fetched directly from the origin. It takes ownership of the okhttp Response: the body
 * is read whole here, which closes it.
 */
public class NativePlayerResponse implements PlayerResponse {

    private final int code;
    private final Map<String, String> headers;
    private final String mimeType;
    private final byte[] data;

    public NativePlayerResponse(Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            Map<String, String> all = new LinkedHashMap<>();
            // Response.header(name) gives the last value of a repeated header, so each name keeps
            // only one value.
            for (String name : response.headers().names()) {
                all.put(name, response.header(name));
            }
            code = response.code();
            headers = HttpUtils.filterHeaders(all);
            MediaType contentType = body != null ? body.contentType() : null;
            mimeType = contentType != null ? contentType.toString() : "application/octet-stream";
            // With no body the data is empty and getSize is 0.
            data = body != null ? body.bytes() : new byte[0];
        }
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public InputStream getInputStream() {
        // Each call returns a fresh stream over the same bytes, starting at byte 0.
        return new ByteArrayInputStream(data);
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getSize() {
        return data.length;
    }
}

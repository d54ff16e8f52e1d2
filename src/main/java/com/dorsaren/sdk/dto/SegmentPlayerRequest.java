/*
 * Pairs a requested segment with the HTTP method and the headers that HttpUtils.filterHeaders
 * keeps from the incoming NanoHTTPD session.
 */
package com.dorsaren.sdk.dto;

import com.dorsaren.sdk.model.Segment;
import com.dorsaren.sdk.utils.HttpUtils;

import fi.iki.elonen.NanoHTTPD;

public class SegmentPlayerRequest extends PlayerRequest {
    private final Segment segment;

    public SegmentPlayerRequest(Segment segment, NanoHTTPD.IHTTPSession session) {
        super(HttpUtils.filterHeaders(session.getHeaders()), session.getMethod().name());
        this.segment = segment;
    }

    public Segment getSegment() {
        return segment;
    }

}

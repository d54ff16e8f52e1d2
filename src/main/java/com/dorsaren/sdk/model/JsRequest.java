package com.dorsaren.sdk.model;

import com.dorsaren.sdk.dto.SegmentPlayerRequest;
import com.dorsaren.sdk.loadtasks.interfaces.TaskLoadCallback;

/**
 * A segment request handed to the engine together with the callback that receives its result.
 */
public class JsRequest {
    private final SegmentPlayerRequest request;
    private final TaskLoadCallback callback;

    public JsRequest(SegmentPlayerRequest request, TaskLoadCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public SegmentPlayerRequest getRequest() {
        return request;
    }

    public TaskLoadCallback getCallback() {
        return callback;
    }
}

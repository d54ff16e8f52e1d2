/*
 * The payload of TeleportEvents.onSegmentUploaded: the SegmentStatResult of an uploaded segment.
 */
package com.dorsaren.sdk.model.stat;

public class UploadStatSegment {
    private final SegmentStatResult result;

    public UploadStatSegment(SegmentStatResult result) {
        this.result = result;
    }

    public SegmentStatResult getResult() {
        return result;
    }
}

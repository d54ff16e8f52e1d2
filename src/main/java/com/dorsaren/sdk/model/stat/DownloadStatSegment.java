/*
 * The payload of TeleportEvents.onSegmentLoaded: the SegmentStatResult of a loaded segment.
 */
package com.dorsaren.sdk.model.stat;

public class DownloadStatSegment {
    private final SegmentStatResult result;

    public DownloadStatSegment(SegmentStatResult result) {
        this.result = result;
    }

    public SegmentStatResult getResult() {
        return result;
    }
}

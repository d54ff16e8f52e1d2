package com.dorsaren.sdk.model.stat;

import com.dorsaren.sdk.events.Source;
import com.dorsaren.sdk.model.PeeringMode;

/**
 * Which segment moved, where it came from and the peering mode at that moment.
 */
public class SegmentStatResult {
    private final String segmentId;
    private final Source sourceId;
    private final PeeringMode mode;

    public SegmentStatResult(String segmentId, Source sourceId, PeeringMode mode) {
        this.segmentId = segmentId;
        this.sourceId = sourceId;
        this.mode = mode;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public Source getSourceId() {
        return sourceId;
    }

    public PeeringMode getMode() {
        return mode;
    }
}

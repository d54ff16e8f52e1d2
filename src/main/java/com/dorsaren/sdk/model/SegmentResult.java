package com.dorsaren.sdk.model;

/**
 * The bytes of a segment the engine loaded.
 */
public class SegmentResult {
    private final byte[] data;

    public SegmentResult(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

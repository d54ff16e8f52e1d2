/*
 * Where a segment came from, as carried by SegmentStatResult.
 */
package com.dorsaren.sdk.events;

public enum Source {
    CDN,
    PDN
}

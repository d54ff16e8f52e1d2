/*
 * Peering modes, reported through onPeeringModeChanged and kept in each SegmentStatResult.
 */
package com.dorsaren.sdk.model;

public enum PeeringMode {
    DOWNLOAD,
    FULL,
    OFF,
    UPLOAD
}

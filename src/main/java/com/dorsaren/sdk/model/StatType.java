/*
 * Which kind of stats TeleportSDK.getStats asks the StatsAggregator for.
 */
package com.dorsaren.sdk.model;

public enum StatType {
    FULL,
    FROM_LAST_CHECKPOINT
}

/*
 * Receives the Stats that TeleportSDK.getStats was asked for.
 */
package com.dorsaren.sdk.interfaces;

import com.dorsaren.sdk.model.Stats;

public interface StatsCallback {
    void onStatsReady(Stats stats);
}

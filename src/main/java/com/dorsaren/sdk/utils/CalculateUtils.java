package com.dorsaren.sdk.utils;

public final class CalculateUtils {

    private CalculateUtils() {
    }

    /**
     * Megabits per second for size bytes moved in time milliseconds; zero when no time has passed.
     */
    public static float calculateMbs(long size, long time) {
        if (time <= 0) {
            return 0f;
        }
        return size * 8f / (time * 1000f);
    }
}

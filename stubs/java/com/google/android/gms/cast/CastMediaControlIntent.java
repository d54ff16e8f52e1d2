// Stand-in for Google Cast's CastMediaControlIntent (play-services-cast, not served): the media route category of a receiver application.
package com.google.android.gms.cast;

import java.util.Locale;

public final class CastMediaControlIntent {
    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new IllegalArgumentException("applicationId cannot be empty");
        }
        return CATEGORY_CAST + "/" + applicationId.toUpperCase(Locale.ROOT);
    }
}

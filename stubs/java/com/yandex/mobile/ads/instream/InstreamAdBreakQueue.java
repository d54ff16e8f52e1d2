// Stand-in for Yandex Mobile Ads (not served by the registry): the ad breaks of a loaded ad, taken one at a time.
package com.yandex.mobile.ads.instream;

import androidx.annotation.Nullable;

public interface InstreamAdBreakQueue<T> {
    /** The next break, or null when none is left. */
    @Nullable
    T poll();
}

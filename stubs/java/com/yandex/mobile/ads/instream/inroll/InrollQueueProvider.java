// Stand-in for Yandex Mobile Ads (not served by the registry): the in-roll breaks of a loaded instream ad as a queue.
package com.yandex.mobile.ads.instream.inroll;

import android.content.Context;

import com.yandex.mobile.ads.instream.InstreamAd;
import com.yandex.mobile.ads.instream.InstreamAdBreakQueue;

public class InrollQueueProvider {
    public InrollQueueProvider(Context context, InstreamAd instreamAd) {
    }

    /** The stand-in's instream ads hold no in-roll breaks, so their queue is empty. */
    public InstreamAdBreakQueue<Inroll> getQueue() {
        return () -> null;
    }
}

// Stand-in for Yandex Mobile Ads (not served by the registry): an instream request finds no ad: the listener hears onInstreamAdFailedToLoad on the main thread.
package com.yandex.mobile.ads.instream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstreamAdLoader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InstreamAdLoadListener listener;

    public InstreamAdLoader(Context context) {
    }

    public void setInstreamAdLoadListener(InstreamAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadInstreamAd(Context context, InstreamAdRequestConfiguration configuration) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onInstreamAdFailedToLoad("No ad for page " + configuration.getPageId());
            }
        });
    }
}

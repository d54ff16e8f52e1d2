// Stand-in for Yandex Mobile Ads (not served by the registry): an in-roll ad break: prepared with the app's ad player, then played in an InstreamAdView.
package com.yandex.mobile.ads.instream.inroll;

import com.yandex.mobile.ads.instream.InstreamAdBreakEventListener;
import com.yandex.mobile.ads.instream.InstreamAdPlayer;
import com.yandex.mobile.ads.instream.InstreamAdView;

public interface Inroll {
    void setListener(InstreamAdBreakEventListener listener);

    void prepare(InstreamAdPlayer player);

    void play(InstreamAdView view);
}

// Stand-in for Yandex Mobile Ads (not served by the registry): the view an ad break plays in.
package com.yandex.mobile.ads.instream;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class InstreamAdView extends FrameLayout {
    public InstreamAdView(Context context) {
        super(context);
    }

    public InstreamAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package ru.welsavia.channelone.tv1player.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Keeps the device's advertising id, read once off the main thread at SDK init. It stays null
 * where Google Play services can't give it, or when the user limits ad tracking.
 */
public class AdvertisingIdHelper {

    private static final AdvertisingIdHelper INSTANCE = new AdvertisingIdHelper();

    private volatile String advertisingId = null;

    private AdvertisingIdHelper() {
    }

    public static AdvertisingIdHelper getInstance() {
        return INSTANCE;
    }

    public void setupAdvertisingString(Context context) {
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null && !info.isLimitAdTrackingEnabled()) {
                    advertisingId = info.getId();
                }
            } catch (Exception e) {
                Loggi.e("ADVERTISING_ID", e);
            }
        }, "advertising-id").start();
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
}

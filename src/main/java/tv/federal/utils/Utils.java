/*
 * Static helpers shared by the app: unit conversion, device and network identifiers, resource
 * access, and counters kept in PreferenceUtils. Resource and system lookups go through the
 * application context from BaseApplication's component unless a Context is passed in. The launch
 * counter and the watch time are stored totals that are read, increased and written back.
 */
package tv.federal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import tv.federal.BaseApplication;
import tv.federal.channels.R;

/**
 * Useful methods
 */
public class Utils {

    public static float convertDpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // For COMPLEX_UNIT_DIP, applyDimension multiplies by the display density, so 4 dp at
        // density 2.0 gives 8.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static float convertSpToPx(Context context, int sp) {
        Resources r = context.getResources();
        // Scaled pixels use scaledDensity, which includes the user's font-size setting, so the
        // result changes with that setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }

    public static String getAdvertisingID() {
        String NULL_AD_ID = "00000000-0000-0000-0000-000000000000";
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.getAppComponent().getContext());
            // When the user limits ad tracking, NULL_AD_ID is returned instead of the real id.
            if (adInfo.isLimitAdTrackingEnabled()) {
                return NULL_AD_ID;
            }
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If any of the three checked exceptions is thrown, adInfo stays null and NULL_AD_ID is
        // returned. Unchecked exceptions are not caught here.
        return adInfo != null ? adInfo.getId() : NULL_AD_ID;
    }

    public static int getAppLaunchNumber() {
        // Returns 0 until incrementAppLaunchNumber has run once.
        return PreferenceUtils.getPref().getInt("key_launch_app_number", 0);
    }

    public static String getDeviceId() {
        // Returns an empty string when no device id is stored.
        return PreferenceUtils.getPref().getString("key_device_id", "");
    }

    public static long getFirstInstallTime(Context context) {
        long firstInstallTime = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Exception e) {
        }
        // Stays 0 if the package lookup throws.
        return firstInstallTime;
    }

    public static int getInteger(int resId) {
        return getResources().getInteger(resId);
    }

    /**
     * Return MAC address
     */
    public static String getMACAddress() {
        try {
            // Returns the first interface whose hardware address is not null. If there is none, or
            // the enumeration throws, the method returns null.
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // %X formats a negative byte as unsigned, so -1 becomes "FF". The bytes 0x0A
                    // and -1 build "0A:FF:".
                    macBuilder.append(String.format("%02X:", b));
                }

                if (macBuilder.length() > 0) {
                    // Removes the trailing colon, so "0A:FF:" becomes "0A:FF". An empty address
                    // returns "".
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                return macBuilder.toString();
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
            if (processInfo.pid == android.os.Process.myPid()) {
                // Matches on this process's pid and returns null if no running process has that
                // pid.
                return processInfo.processName;
            }
        }
        return null;
    }

    public static Resources getResources() {
        return BaseApplication.getAppComponent().getContext().getResources();
    }

    public static String getString(int id, Object... args) {
        // args are passed as format arguments for the string resource.
        return BaseApplication.getAppComponent().getContext().getString(id, args);
    }

    /**
     * Return accumulated watch time
     */
    public static long getWatchTime() {
        return PreferenceUtils.getPref().getLong("key_watch_time", 0);
    }

    public static void incrementAppLaunchNumber() {
        int launchNumber = getAppLaunchNumber();
        // Read and write are separate steps. A stored 0 becomes 1 on the first call.
        PreferenceUtils.edit().putInt("key_launch_app_number", launchNumber + 1).apply();
    }

    public static boolean isConnectedToWiFi() {
        try {
            ConnectivityManager connManager = (ConnectivityManager) BaseApplication.getAppComponent().getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only the CONNECTED state counts. A missing Wi-Fi entry or any exception gives false.
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Determine if application is running on a tablet
     *
     * @return true, if application is running on a tablet
     */
    public static boolean isTablet() {
        // Reads a boolean resource, so the result comes from whichever resource set the system
        // picks for the current configuration.
        return BaseApplication.getAppComponent().getContext().getResources().getBoolean(R.bool.isTablet);
    }

    public static void writeWatchTime(long watchTime) {
        long oldWatchTime = getWatchTime();
        // Adds to the stored total: 100 plus 25 writes 125.
        PreferenceUtils.getPref().edit().putLong("key_watch_time", oldWatchTime + watchTime).apply();
    }
}

/*
 * Sets up the app at startup. In the main process only, it enables vector resources, starts
 * ValvoroSDK, builds the single AppComponent that other code reaches through the static
 * getAppComponent, and stores a lasting device ID. YandexMetrica analytics is started in every
 * process. createDeviceID reads the Context from that component, so it must run after initDI.
 */
package tv.federal;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.UUID;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

import tv.federal.channels.R;
import tv.federal.di.components.AppComponent;
import tv.federal.di.components.DaggerAppComponent;
import tv.federal.di.modules.ContextModule;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

public class BaseApplication extends MultiDexApplication {

    private static final String KEY_DEVICE_ID = "key_device_id";

    /**
     * Set only by initDI, which runs only in the main process, so getAppComponent returns null in
     * any other process of the app.
     */
    private static AppComponent mAppComponent;

    /**
     * Writes an ID only when none is stored yet, so the same value survives later launches.
     * ANDROID_ID is used when it is present, and a random UUID is used when it is empty, matches
     * the excluded value, or reading it throws.
     */
    private void createDeviceID() {
        if (PreferenceUtils.getPref().getString(KEY_DEVICE_ID, null) == null) {
            Context context = BaseApplication.getAppComponent()
                    .getContext();
            try {
                String androidId = Settings.Secure
                        .getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                // Fall back to a random ID when ANDROID_ID is missing or the known broken emulator value
                if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                    PreferenceUtils.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString()).apply();
                } else {
                    PreferenceUtils.edit().putString(KEY_DEVICE_ID, androidId).apply();
                }
            } catch (Exception e) {
                PreferenceUtils.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString()).apply();
            }
        }
    }

    public static AppComponent getAppComponent() {
        return mAppComponent;
    }

    private void initDI(Context context) {
        mAppComponent = DaggerAppComponent.builder()
                .contextModule(new ContextModule(context))
                .build();
    }

    /**
     * True when the running process name equals the package name, meaning this is the app's
     * default process rather than an extra one.
     */
    private boolean isMainProcess() {
        return getPackageName().equals(Utils.getProcessName(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Extra processes skip SDK setup, DI and device-ID storage. initDI must come before
        // createDeviceID because createDeviceID gets its Context from the component.
        if (isMainProcess()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            ValvoroSDK.init(this);
            initDI(getApplicationContext());
            createDeviceID();
        }
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_appmetric_api_key)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
    }
}

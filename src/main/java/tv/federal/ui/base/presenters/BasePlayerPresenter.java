/*
 * Base presenter for channel player screens, which keeps per-channel viewing state. While a view
 * is attached, a timer counts watched seconds, and the total is written once on destroy. A zoom
 * scale per channel is read from preferences as a JSON map, changed by the zoom clicks and merged
 * back on destroy. Favorites are a string set of channel ids that is toggled in preferences.
 * Analytics events mark the start of watching and, through a timer that pausing cancels, 60
 * seconds of watching.
 */
package tv.federal.ui.base.presenters;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.federal.BaseApplication;
import tv.federal.ui.base.views.BasePlayerView;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

abstract public class BasePlayerPresenter<T extends BasePlayerView> extends BasePresenter<T> {

    final protected int channelID;
    final protected String channelName;
    /**
     * Starting from the default 1.0, six steps of 0.05 reach either bound, 0.7 or 1.3.
     */
    private final float minScale = 0.7f;
    private final float maxScale = 1.3f;
    private final float scaleStep = 0.05f;
    /**
     * Maps channel id to zoom scale. It holds every stored channel, but only this presenter's
     * channel is changed and written back.
     */
    private HashMap<Integer, Float> scaleSettings;
    protected final FirebaseAnalytics firebaseAnalytics;

    /**
     * Counts seconds, incremented on the timer's thread while a view is attached.
     */
    private long watchTime = 0L;
    private Timer watchTimer = null;
    private Timer sendEventTimer = null;

    public BasePlayerPresenter(int channelID, String channelName) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(BaseApplication.getAppComponent().getContext());
        this.channelID = channelID;
        this.channelName = channelName;

        scaleSettings = readScaleSettings();
    }

    private static HashMap<Integer, Float> readScaleSettings() {
        String scaleSettingsJson = PreferenceUtils.getPref().getString("key_preferences_scale", "");
        // Gson yields null for the empty default string, which happens when nothing has been saved
        // yet, so the null check supplies an empty map.
        HashMap<Integer, Float> scaleSettings = new Gson().fromJson(scaleSettingsJson, new TypeToken<HashMap<Integer, Float>>() {
        }.getType());
        if (scaleSettings == null) {
            scaleSettings = new HashMap<>();
        }
        return scaleSettings;
    }

    @Override
    public void attachView(T view) {
        super.attachView(view);
        // Each attach starts a new timer that first ticks after one second and then every second.
        watchTimer = new Timer();
        watchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                watchTime++;
            }
        }, 1000, 1000);
    }

    @Override
    public void detachView(T view) {
        super.detachView(view);
        // The null check covers a detach without a matching attach and makes a second detach
        // harmless.
        if (watchTimer != null) {
            watchTimer.cancel();
            watchTimer = null;
        }
    }

    protected Float getScale(int channelId) {
        // A channel never zoomed has no entry and shows at 1.0.
        if (scaleSettings.get(channelId) != null) {
            return scaleSettings.get(channelId);
        }
        return 1.0f;
    }

    @Override
    public void onDestroy() {
        // The total from all attach periods is written here, once per presenter.
        Utils.writeWatchTime(watchTime);

        super.onDestroy();
        // Only this channel's scale is written into the stored map: other pages may have stored
        // theirs since this presenter read it.
        HashMap<Integer, Float> storedScaleSettings = readScaleSettings();
        // Without an entry the stored value for this channel is left unchanged, so a screen with
        // no zoom clicks writes back nothing new for it.
        if (scaleSettings.containsKey(channelID)) {
            storedScaleSettings.put(channelID, scaleSettings.get(channelID));
        }
        Gson gson = new Gson();
        PreferenceUtils.edit().putString("key_preferences_scale", gson.toJson(storedScaleSettings)).apply();
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();

        // Ids are kept as strings, so channel 5 is stored as "5". The empty default set covers the
        // case where no favorite was ever saved.
        Set<String> favorites = PreferenceUtils.getPref().getStringSet("key_favorite_channel_ids", new HashSet<>());
        String id = String.valueOf(channelID);
        getViewState().setFavorite(favorites.contains(id));
    }

    public void provideFavoriteClick() {
        // A copy is needed: the set returned by SharedPreferences must not be modified
        Set<String> favorites = new HashSet<>(PreferenceUtils.getPref().getStringSet("key_favorite_channel_ids", new HashSet<>()));
        String id = String.valueOf(channelID);
        if (favorites.contains(id))
            favorites.remove(id);
        else
            favorites.add(id);
        // Writing the changed copy replaces the whole stored set. The view is then told the new
        // state, so clicking twice returns to the start.
        PreferenceUtils.edit().putStringSet("key_favorite_channel_ids", favorites).apply();
        getViewState().setFavorite(favorites.contains(id));
    }

    public void provideScreenResumed() {
        Bundle bundle = new Bundle();
        bundle.putString("channel", channelName);
        firebaseAnalytics.logEvent("channel_started_watching", bundle);

        // The delayed event fires once, 60 seconds after resume, unless provideScreenPaused
        // cancels the timer first.
        sendEventTimer = new Timer();
        sendEventTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("channel", channelName);
                firebaseAnalytics.logEvent("channel_watched_more_than_60_seconds", bundle);
            }
        }, 60000);
    }

    public void provideScreenPaused() {
        if (sendEventTimer != null) {
            sendEventTimer.cancel();
            sendEventTimer = null;
        }
    }

    public void provideZoomDownClick() {
        float scale = getScale(channelID);
        // The bound is checked before the step is taken. The new scale is stored only in memory
        // until onDestroy.
        if (scale <= minScale) return;
        scale -= scaleStep;
        scaleSettings.put(channelID, scale);
        getViewState().onSetScale(scale);
        firebaseAnalytics.logEvent("zoom_out", null);
    }

    public void provideZoomUpClick() {
        float scale = getScale(channelID);
        if (scale >= maxScale) return;
        scale += scaleStep;
        scaleSettings.put(channelID, scale);
        getViewState().onSetScale(scale);
        firebaseAnalytics.logEvent("zoom_in", null);
    }

}

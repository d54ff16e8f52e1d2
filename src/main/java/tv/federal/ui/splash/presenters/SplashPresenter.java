/*
 * Runs the splash screen: on the first view attach it fetches the channel list and settings, then
 * either opens the main screen or asks the view to show an update dialog. The fetch result is
 * post-processed on an IO thread, where it initialises the ad SDK, stores the ad settings, creates
 * the stats client and preloads logos, and it is delivered on the main thread. The Channels result
 * is kept only when the update dialog is shown, so the skip and update clicks depend on that
 * dialog having been shown first. An update click downloads the package, writes it to the external
 * cache on a single background thread and hands the file to the view.
 */
package tv.federal.ui.splash.presenters;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import moxy.InjectViewState;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.federal.BaseApplication;
import tv.federal.channels.R;
import tv.federal.data.models.AppVersion;
import tv.federal.data.models.FirstAd;
import tv.federal.data.responses.Channels;
import tv.federal.di.services.IDownloadProgressCallback;
import tv.federal.di.services.exceptions.ApiException;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.splash.views.SplashView;
import tv.federal.utils.AdUtils;
import tv.federal.utils.ParamsEncoder;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

@InjectViewState
public class SplashPresenter extends BasePresenter<SplashView> implements IDownloadProgressCallback {
    /**
     * Package-private so SplashPresenter_MembersInjector can fill it during inject(this); it must
     * be set before the constructor adds this presenter to it.
     */
    HashSet<IDownloadProgressCallback> downloadProgressCallbacks;
    /**
     * One worker thread, so package writes run one at a time and never on the Retrofit callback
     * thread; it is shut down in onDestroy.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();

    /**
     * Holds -1 when the argument could not be parsed, and is passed unchanged to onOpenMainScreen.
     */
    private int channelId;

    /**
     * Set only when the update dialog is shown; while it is null, a skip click does nothing.
     */
    private Channels channels;

    /**
     * Call order matters: inject must come before downloadProgressCallbacks.add or the set is
     * still null. Any parse failure, including a null string, gives -1. The launch counter is
     * bumped before loadChannels later reads it as a request parameter.
     */
    public SplashPresenter(String channelIdString) {
        try {
            channelId = Integer.parseInt(channelIdString);
        } catch (Exception e) {
            channelId = -1;
        }
        Utils.incrementAppLaunchNumber();
        BaseApplication.getAppComponent().inject(this);
        downloadProgressCallbacks.add(this);
    }

    /**
     * Compares major, then minor, then patch, and is true only for a strictly newer version: 1.2.0
     * against 1.1.9 is true on minor, while equal versions give false.
     */
    private boolean checkNeedUpdate(AppVersion currentVersion, AppVersion newVersion) {
        return (newVersion.getMajor() > currentVersion.getMajor() ||
                newVersion.getMajor() == currentVersion.getMajor() && newVersion.getMinor() > currentVersion.getMinor() ||
                newVersion.getMajor() == currentVersion.getMajor() && newVersion.getMinor() == currentVersion.getMinor() && newVersion.getPatch() > currentVersion.getPatch());
    }

    /**
     * Reads the first-ad mode stored by loadChannels and falls back to AFTER_CHANNEL when none is
     * stored, which means withAd is false.
     */
    private void goToMainScreen(Channels channels) {
        FirstAd firstAd = FirstAd.valueOf(PreferenceUtils.getPref().getString("key_first_ad", FirstAd.AFTER_CHANNEL.name()));
        boolean withAd = false;
        if (firstAd == FirstAd.AFTER_SPLASH) {
            withAd = true;
        }
        getViewState().onOpenMainScreen(channels, channelId, withAd);
        // Ad settings are released only after the view was told to show the first ad.
        if (withAd) {
            AdUtils.releaseAdSettings();
        }
    }

    /**
     * Initialises only the SDK named by the server's provider value; Yandex gets an empty
     * completion listener.
     */
    private void initAdsLibrary(AdsType type) {
        switch (type) {
            case admob:
                MobileAds.initialize(BaseApplication.getAppComponent().getContext());
                break;
            case yandex:
                com.yandex.mobile.ads.common.MobileAds.initialize(
                        BaseApplication.getAppComponent().getContext(),
                        () -> {
                        });
                break;
        }
    }

    /**
     * Request parameters are the first install time, launch number, device id and watch time,
     * encoded together. Because of subscribeOn, everything in map runs on an IO thread before the
     * result reaches the main thread.
     */
    private void loadChannels() {
        mCoreServices.getApiService().getApi().getChannels(
                "https://api.streamhub.example/v1/android/light",
                ParamsEncoder.INSTANCE.encodeChannelsParams(
                        Utils.getFirstInstallTime(BaseApplication.getAppComponent().getContext()),
                        Utils.getAppLaunchNumber(),
                        Utils.getDeviceId(),
                        Utils.getWatchTime())).map(loadedChannels -> {
            initAdsLibrary(loadedChannels.getSettings().getAd().getProvider());
            // Persisted so that goToMainScreen can read the server's first-ad mode.
            PreferenceUtils.edit()
                    .putString("key_first_ad", loadedChannels.getSettings().getAd().getFullScreen().getFirstAd().name())
                    .putLong("key_time_to_show_ad", loadedChannels.getSettings().getAd().getFullScreen().getTime())
                    .apply();
            mCoreServices.getApiService().createStatsApiClient(loadedChannels.getSettings().getStats().getGpm().getServer());
            // Preloading warms Glide's cache, so logos can show at once on the main screen.
            for (IChannel channel : loadedChannels.getChannels()) {
                Glide.with(BaseApplication.getAppComponent().getContext())
                        .load(channel.getLogo())
                        .preload();
            }
            return loadedChannels;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channels -> {
                    // Two checks must both pass: the server flag and a version strictly newer than
                    // the hard-coded current one. If the server asks for an update but the version
                    // is not newer, the main screen opens.
                    if (channels.getSettings().getUpdateSettings().getNeedUpdate()) {
                        // An unparsable server version becomes 0.0.0, which is never newer, so the
                        // app proceeds.
                        AppVersion currentVersion = parseVersion("1.1.24");
                        AppVersion newVersion = parseVersion(channels.getSettings().getUpdateSettings().getNewAppVersion());
                        if (checkNeedUpdate(currentVersion, newVersion)) {
                            this.channels = channels;
                            getViewState().showUpdateDialog(channels.getSettings().getUpdateSettings().getCanSkip());
                        } else {
                            goToMainScreen(channels);
                        }
                    } else {
                        goToMainScreen(channels);
                    }
                }, new ApiException() {
                    @Override
                    public void call(String error) {
                        getViewState().onShowError(error);
                    }
                });
    }

    private AppVersion parseVersion(String version) {
        try {
            String[] versionNumbers = version.split("\\.");

            return new AppVersion(Integer.parseInt(versionNumbers[0]), Integer.parseInt(versionNumbers[1]), Integer.parseInt(versionNumbers[2]));
        } catch (Exception e) {
            return new AppVersion(0, 0, 0);
        }
    }

    /**
     * Progress callback from the injected set; the percentage is forwarded to the view as is.
     */
    @Override
    public void downloadUpdate(int percentage) {
        getViewState().setDownloadProgress(percentage);
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
        // onFirstViewAttach runs once per presenter, so channels are not fetched again when the
        // view reattaches.
        loadChannels();
    }

    public void provideSkipUpdateClick() {
        if (channels != null) {
            goToMainScreen(channels);
        }
    }

    /**
     * Reads the channels field, so it is valid only after showUpdateDialog. Retrofit delivers the
     * callbacks on the main thread, and the file writing is moved to bgExecutor.
     */
    public void provideUpdateClick(Context context) {
        getViewState().setShowProgressDialog(true);
        mCoreServices.getApiService().getFilesApi().downloadFile(channels.getSettings().getUpdateSettings().getLinkApp()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response with no body, such as an error status, throws IOException and takes
                // the error path below.
                bgExecutor.execute(() -> {
                    InputStream inputStream = null;
                    FileOutputStream os = null;
                    try {
                        ResponseBody body = response.body();
                        if (body == null) {
                            throw new IOException("Empty response body");
                        }
                        byte[] buffer = new byte[1024];
                        int len;
                        // A fixed name is used, so any previous download is deleted and the file
                        // is created fresh.
                        File apkFile = new File(context.getExternalCacheDir().getPath(), "new_version.apk");
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        apkFile.createNewFile();
                        os = new FileOutputStream(apkFile);
                        inputStream = body.source().inputStream();
                        // Copies in 1024-byte chunks until read returns -1, which ends the loop.
                        len = inputStream.read(buffer);
                        while (len > 0) {
                            os.write(buffer, 0, len);
                            len = inputStream.read(buffer);
                        }
                        // Reached only after the whole body was copied without an exception.
                        getViewState().openApk(apkFile);
                    } catch (IOException e) {
                        getViewState().setShowProgressDialog(false);
                        getViewState().onShowError(R.string.error_server_connection);
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // The progress dialog is hidden on every outcome, including success.
                        getViewState().setShowProgressDialog(false);
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or transport failure: no file is written.
                getViewState().setShowProgressDialog(false);
                getViewState().onShowError(R.string.error_server_connection);
            }
        });
    }

    @Override
    public void onDestroy() {
        // A download under way finishes; the worker thread then ends.
        bgExecutor.shutdown();
        super.onDestroy();
    }
}

/*
 * Shows a splash screen that loads an interstitial ad in the background, then opens the main
 * screen when its presenter asks, showing the ad first if it has loaded. It also runs the update
 * flow the presenter drives: an update dialog, a progress dialog for the download, and an install
 * prompt for the downloaded APK. The presenter is built with the id extra that getPushIntent sets,
 * so push launches and normal launches share one entry point.
 */
package tv.federal.ui.splash.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

import moxy.presenter.InjectPresenter;
import moxy.presenter.ProvidePresenter;

import tv.federal.channels.R;
import tv.federal.data.responses.Channels;
import tv.federal.ui.base.activities.BaseActivity;
import tv.federal.ui.main.activities.MainActivity;
import tv.federal.ui.splash.presenters.SplashPresenter;
import tv.federal.ui.splash.views.SplashView;

public class SplashActivity extends BaseActivity implements SplashView {
    @InjectPresenter
    SplashPresenter presenter;
    /**
     * Stays null until the asynchronous load succeeds; until then, onOpenMainScreen starts the
     * main screen without an ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created once in onCreate, then shown or hidden by the presenter through
     * setShowProgressDialog.
     */
    private ProgressDialog pdDownloadApp;

    public static Intent getPushIntent(Context context, String pushId) {
        Intent intent = new Intent(context, SplashActivity.class);
        // This key must match the one read in provide().
        intent.putExtra("id", pushId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        String appVersion = getString(R.string.activity_splash_app_version) + " 1.1.24 (46)";
        ((TextView) findViewById(R.id.tv_app_version)).setText(appVersion);

        String adUnitId = getString(R.string.admob_interstitial_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        };
        // The load runs asynchronously and only the success callback is overridden, so a failed
        // load leaves interstitialAd null.
        InterstitialAd.load(this, adUnitId, adRequest, adLoadCallback);

        pdDownloadApp = new ProgressDialog(this, android.R.style.Theme_Material_Dialog_Alert);
        pdDownloadApp.setIndeterminate(false);
        pdDownloadApp.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdDownloadApp.setCancelable(false);
        pdDownloadApp.setCanceledOnTouchOutside(false);
        pdDownloadApp.setMessage(getString(R.string.activity_splash_downloading_update));
        // Progress runs from 0 to 100, so setDownloadProgress expects a percentage; for example,
        // 40 fills two fifths of the bar.
        pdDownloadApp.setMax(100);
        pdDownloadApp.create();
    }

    @Override
    public void onOpenMainScreen(Channels channels, int channelId, boolean showAd) {
        if (showAd && interstitialAd != null) {
            // MainActivity starts only when the ad is dismissed, so the user goes from the ad
            // straight into the main screen.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    startActivity(MainActivity.getStartIntent(SplashActivity.this, channels, channelId));
                }
            });
            interstitialAd.show(this);
        } else {
            startActivity(MainActivity.getStartIntent(this, channels, channelId));
        }
    }

    @Override
    public void showUpdateDialog(boolean canSkip) {
        createAndShowUpdateAppDialog(canSkip);
    }

    @Override
    public void openApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for the app, and the file must lie in
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(this, "tv.federal.channels.files_provider", apkFile);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // Grants the receiving installer read access to the content URI, which it needs to open
        // the file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SplashActivity.this, getString(R.string.activity_splash_update_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setDownloadProgress(int progress) {
        // Posted to the UI thread so the presenter can report progress from the download thread.
        runOnUiThread(() -> pdDownloadApp.setProgress(progress));
    }

    @Override
    public void setShowProgressDialog(boolean isShow) {
        runOnUiThread(() -> {
            if (isShow) pdDownloadApp.show();
            else pdDownloadApp.dismiss();
        });
    }

    @ProvidePresenter
    SplashPresenter provide() {
        // getStringExtra returns null when the activity was not started through getPushIntent.
        return new SplashPresenter(getIntent().getStringExtra("id"));
    }

    private void createAndShowUpdateAppDialog(final boolean canSkip) {
        String message = canSkip
                ? getString(R.string.activity_splash_update_dialog_text_can_skip)
                : getString(R.string.activity_splash_update_dialog_text_require);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.activity_splash_update_dialog_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.activity_splash_update_dialog_update_btn), (dialog, which) -> presenter.provideUpdateClick(this))
                .setNeutralButton(getString(R.string.activity_splash_update_dialog_exit_btn), (dialog, which) -> finish())
                .setCancelable(false);

        // Only an update that can be skipped gets a skip button; a required update leaves the user
        // to choose between updating and exiting.
        if (canSkip) {
            builder.setNegativeButton(
                    getString(R.string.activity_splash_update_dialog_skip_btn),
                    (dialog, which) -> presenter.provideSkipUpdateClick()
            );
        }

        builder.create().show();
    }
}

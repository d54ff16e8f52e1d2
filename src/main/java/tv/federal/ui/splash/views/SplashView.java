/*
 * Splash screen view contract. The class-level OneExecutionStateStrategy applies to every method,
 * so each command reaches the view once and is not restored after recreation.
 */
package tv.federal.ui.splash.views;

import java.io.File;

import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.data.responses.Channels;
import tv.federal.ui.base.views.BaseView;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface SplashView extends BaseView {
    /**
     * channelId is -1 when the launch argument was not a number.
     */
    void onOpenMainScreen(Channels channels, int channelId, boolean showFirstAd);

    /**
     * canSkip tells the view whether it may offer a skip, which leads to provideSkipUpdateClick.
     */
    void showUpdateDialog(boolean canSkip);

    void setShowProgressDialog(boolean isShow);

    void setDownloadProgress(int percents);

    void openApk(File file);
}

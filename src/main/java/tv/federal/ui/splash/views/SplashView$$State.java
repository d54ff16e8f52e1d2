/*
 * Moxy view-state proxy for SplashView. Each call wraps its arguments in a command, passes it to
 * the queue via beforeApply, forwards the call to every attached view, then calls afterApply. With
 * no view attached the method returns after beforeApply, so the command stays queued and its apply
 * method replays it when a view attaches. All commands use OneExecutionStateStrategy, under which
 * Moxy drops a command once it has been delivered.
 */
package tv.federal.ui.splash.views;

import java.io.File;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.data.responses.Channels;

public class SplashView$$State extends MvpViewState<SplashView> implements SplashView {
    @Override
    public void onOpenMainScreen(Channels channels, int channelId, boolean showFirstAd) {
        OnOpenMainScreenCommand onOpenMainScreenCommand = new OnOpenMainScreenCommand(channels, channelId, showFirstAd);
        viewCommands.beforeApply(onOpenMainScreenCommand);
        // With no view, the command stays queued and is replayed on attach.
        if (hasNotView()) {
            return;
        }

        for (SplashView view : views) {
            view.onOpenMainScreen(channels, channelId, showFirstAd);
        }

        // Lets the strategy remove the delivered command from the queue.
        viewCommands.afterApply(onOpenMainScreenCommand);
    }

    @Override
    public void onShowError(int error) {
        // The int overload uses its own command class, OnShowError1Command, but shares the
        // "onShowError" tag with the String overload.
        OnShowError1Command onShowError1Command = new OnShowError1Command(error);
        viewCommands.beforeApply(onShowError1Command);
        if (hasNotView()) {
            return;
        }

        for (SplashView view : views) {
            view.onShowError(error);
        }

        viewCommands.afterApply(onShowError1Command);
    }

    @Override
    public void onShowError(String error) {
        OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(error);
        viewCommands.beforeApply(onShowErrorCommand);
        if (hasNotView()) {
            return;
        }

        for (SplashView view : views) {
            view.onShowError(error);
        }

        viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void openApk(File apkFile) {
        OpenApkCommand openApkCommand = new OpenApkCommand(apkFile);
        viewCommands.beforeApply(openApkCommand);
        if (hasNotView()) {
            return;
        }

        for (SplashView view : views) {
            view.openApk(apkFile);
        }

        viewCommands.afterApply(openApkCommand);
    }

    @Override
    public void setDownloadProgress(int percents) {
        SetDownloadProgressCommand setDownloadProgressCommand = new SetDownloadProgressCommand(percents);
        viewCommands.beforeApply(setDownloadProgressCommand);
        if (hasNotView()) {
            return;
        }

        for (SplashView view : views) {
            view.setDownloadProgress(percents);
        }

        viewCommands.afterApply(setDownloadProgressCommand);
    }

    @Override
    public void setShowProgressDialog(boolean isShow) {
        SetShowProgressDialogCommand setShowProgressDialogCommand = new SetShowProgressDialogCommand(isShow);
        viewCommands.beforeApply(setShowProgressDialogCommand);
        if (hasNotView()) {
            return;
        }

        for (SplashView view : views) {
            view.setShowProgressDialog(isShow);
        }

        viewCommands.afterApply(setShowProgressDialogCommand);
    }

    @Override
    public void showUpdateDialog(boolean canSkip) {
        ShowUpdateDialogCommand showUpdateDialogCommand = new ShowUpdateDialogCommand(canSkip);
        viewCommands.beforeApply(showUpdateDialogCommand);
        if (hasNotView()) {
            return;
        }

        for (SplashView view : views) {
            view.showUpdateDialog(canSkip);
        }

        viewCommands.afterApply(showUpdateDialogCommand);
    }

    /**
     * Each command stores the tag name and strategy through super, and apply replays the stored
     * arguments on the given view.
     */
    public class ShowUpdateDialogCommand extends ViewCommand<SplashView> {
        public final boolean canSkip;

        ShowUpdateDialogCommand(boolean canSkip) {
            super("showUpdateDialog", OneExecutionStateStrategy.class);
            this.canSkip = canSkip;
        }

        public void apply(SplashView mvpView) {
            mvpView.showUpdateDialog(this.canSkip);
        }
    }

    public class OpenApkCommand extends ViewCommand<SplashView> {
        /**
         * Holds the downloaded package file that openApk replays.
         */
        public final File apkFile;

        OpenApkCommand(File apkFile) {
            super("openApk", OneExecutionStateStrategy.class);
            this.apkFile = apkFile;
        }

        public void apply(SplashView mvpView) {
            mvpView.openApk(this.apkFile);
        }
    }

    public class SetShowProgressDialogCommand extends ViewCommand<SplashView> {
        public final boolean isShow;

        SetShowProgressDialogCommand(boolean isShow) {
            super("setShowProgressDialog", OneExecutionStateStrategy.class);
            this.isShow = isShow;
        }

        public void apply(SplashView mvpView) {
            mvpView.setShowProgressDialog(this.isShow);
        }
    }

    public class SetDownloadProgressCommand extends ViewCommand<SplashView> {
        /**
         * Progress value replayed on apply; the presenter forwards the callback's percentage
         * unchanged.
         */
        public final int percent;

        SetDownloadProgressCommand(int percent) {
            super("setDownloadProgress", OneExecutionStateStrategy.class);
            this.percent = percent;
        }

        public void apply(SplashView mvpView) {
            mvpView.setDownloadProgress(this.percent);
        }
    }

    public class OnShowErrorCommand extends ViewCommand<SplashView> {
        public final String message;

        OnShowErrorCommand(String message) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        public void apply(SplashView mvpView) {
            mvpView.onShowError(this.message);
        }
    }

    /**
     * Resource-id variant of the error command, used for string resources such as the connection
     * error.
     */
    public class OnShowError1Command extends ViewCommand<SplashView> {
        public final int resId;

        OnShowError1Command(int resId) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.resId = resId;
        }

        public void apply(SplashView mvpView) {
            mvpView.onShowError(this.resId);
        }
    }

    public class OnOpenMainScreenCommand extends ViewCommand<SplashView> {
        public final Channels channels;
        public final int channelId;
        /**
         * Carries the showFirstAd argument under a different name.
         */
        public final boolean withAd;

        OnOpenMainScreenCommand(Channels channels, int channelId, boolean withAd) {
            super("onOpenMainScreen", OneExecutionStateStrategy.class);
            this.channels = channels;
            this.channelId = channelId;
            this.withAd = withAd;
        }

        public void apply(SplashView mvpView) {
            mvpView.onOpenMainScreen(this.channels, this.channelId, this.withAd);
        }
    }
}

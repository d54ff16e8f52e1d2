package tv.federal.ui.splash.views;

import java.io.File;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.data.responses.Channels;

public class SplashView$$State extends MvpViewState<tv.federal.ui.splash.views.SplashView> implements tv.federal.ui.splash.views.SplashView {
    @Override
    public void onOpenMainScreen(Channels channels, int channelId, boolean showFirstAd) {
        SplashView$$State.OnOpenMainScreenCommand onOpenMainScreenCommand = new SplashView$$State.OnOpenMainScreenCommand(channels, channelId, showFirstAd);
        this.viewCommands.beforeApply(onOpenMainScreenCommand);
        if (this.hasNotView()) {
            return;
        }

        java.util.Iterator viewIterator = this.views.iterator();

        while (viewIterator.hasNext()) {
            tv.federal.ui.splash.views.SplashView view = (tv.federal.ui.splash.views.SplashView) viewIterator.next();
            view.onOpenMainScreen(channels, channelId, showFirstAd);
        }

        this.viewCommands.afterApply(onOpenMainScreenCommand);
    }

    @Override
    public void onShowError(int error) {
        SplashView$$State.OnShowError1Command onShowError1Command = new SplashView$$State.OnShowError1Command(error);
        this.viewCommands.beforeApply(onShowError1Command);
        if (this.hasNotView()) {
            return;
        }

        java.util.Iterator viewIterator = this.views.iterator();

        while (viewIterator.hasNext()) {
            tv.federal.ui.splash.views.SplashView view = (tv.federal.ui.splash.views.SplashView) viewIterator.next();
            view.onShowError(error);
        }

        this.viewCommands.afterApply(onShowError1Command);
    }

    @Override
    public void onShowError(String error) {
        SplashView$$State.OnShowErrorCommand onShowErrorCommand = new SplashView$$State.OnShowErrorCommand(error);
        this.viewCommands.beforeApply(onShowErrorCommand);
        if (this.hasNotView()) {
            return;
        }

        java.util.Iterator viewIterator = this.views.iterator();

        while (viewIterator.hasNext()) {
            tv.federal.ui.splash.views.SplashView view = (tv.federal.ui.splash.views.SplashView) viewIterator.next();
            view.onShowError(error);
        }

        this.viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void openApk(File apkFile) {
        SplashView$$State.OpenApkCommand openApkCommand = new SplashView$$State.OpenApkCommand(apkFile);
        this.viewCommands.beforeApply(openApkCommand);
        if (this.hasNotView()) {
            return;
        }

        java.util.Iterator viewIterator = this.views.iterator();

        while (viewIterator.hasNext()) {
            tv.federal.ui.splash.views.SplashView view = (tv.federal.ui.splash.views.SplashView) viewIterator.next();
            view.openApk(apkFile);
        }

        this.viewCommands.afterApply(openApkCommand);
    }

    @Override
    public void setDownloadProgress(int percents) {
        SplashView$$State.SetDownloadProgressCommand setDownloadProgressCommand = new SplashView$$State.SetDownloadProgressCommand(percents);
        this.viewCommands.beforeApply(setDownloadProgressCommand);
        if (this.hasNotView()) {
            return;
        }

        java.util.Iterator viewIterator = this.views.iterator();

        while (viewIterator.hasNext()) {
            tv.federal.ui.splash.views.SplashView view = (tv.federal.ui.splash.views.SplashView) viewIterator.next();
            view.setDownloadProgress(percents);
        }

        this.viewCommands.afterApply(setDownloadProgressCommand);
    }

    @Override
    public void setShowProgressDialog(boolean isShow) {
        SplashView$$State.SetShowProgressDialogCommand setShowProgressDialogCommand = new SplashView$$State.SetShowProgressDialogCommand(isShow);
        this.viewCommands.beforeApply(setShowProgressDialogCommand);
        if (this.hasNotView()) {
            return;
        }

        java.util.Iterator viewIterator = this.views.iterator();

        while (viewIterator.hasNext()) {
            tv.federal.ui.splash.views.SplashView view = (tv.federal.ui.splash.views.SplashView) viewIterator.next();
            view.setShowProgressDialog(isShow);
        }

        this.viewCommands.afterApply(setShowProgressDialogCommand);
    }

    @Override
    public void showUpdateDialog(boolean canSkip) {
        SplashView$$State.ShowUpdateDialogCommand showUpdateDialogCommand = new SplashView$$State.ShowUpdateDialogCommand(canSkip);
        this.viewCommands.beforeApply(showUpdateDialogCommand);
        if (this.hasNotView()) {
            return;
        }

        java.util.Iterator viewIterator = this.views.iterator();

        while (viewIterator.hasNext()) {
            tv.federal.ui.splash.views.SplashView view = (tv.federal.ui.splash.views.SplashView) viewIterator.next();
            view.showUpdateDialog(canSkip);
        }

        this.viewCommands.afterApply(showUpdateDialogCommand);
    }

    public class ShowUpdateDialogCommand extends ViewCommand<tv.federal.ui.splash.views.SplashView> {
        public final boolean canSkip;

        ShowUpdateDialogCommand(boolean canSkip) {
            super("showUpdateDialog", OneExecutionStateStrategy.class);
            this.canSkip = canSkip;
        }

        public void apply(tv.federal.ui.splash.views.SplashView mvpView) {
            mvpView.showUpdateDialog(this.canSkip);
        }
    }

    public class OpenApkCommand extends ViewCommand<tv.federal.ui.splash.views.SplashView> {
        public final File apkFile;

        OpenApkCommand(File apkFile) {
            super("openApk", OneExecutionStateStrategy.class);
            this.apkFile = apkFile;
        }

        public void apply(tv.federal.ui.splash.views.SplashView mvpView) {
            mvpView.openApk(this.apkFile);
        }
    }

    public class SetShowProgressDialogCommand extends ViewCommand<tv.federal.ui.splash.views.SplashView> {
        public final boolean isShow;

        SetShowProgressDialogCommand(boolean isShow) {
            super("setShowProgressDialog", OneExecutionStateStrategy.class);
            this.isShow = isShow;
        }

        public void apply(tv.federal.ui.splash.views.SplashView mvpView) {
            mvpView.setShowProgressDialog(this.isShow);
        }
    }

    public class SetDownloadProgressCommand extends ViewCommand<tv.federal.ui.splash.views.SplashView> {
        public final int percent;

        SetDownloadProgressCommand(int percent) {
            super("setDownloadProgress", OneExecutionStateStrategy.class);
            this.percent = percent;
        }

        public void apply(tv.federal.ui.splash.views.SplashView mvpView) {
            mvpView.setDownloadProgress(this.percent);
        }
    }

    public class OnShowErrorCommand extends ViewCommand<tv.federal.ui.splash.views.SplashView> {
        public final String message;

        OnShowErrorCommand(String message) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        public void apply(tv.federal.ui.splash.views.SplashView mvpView) {
            mvpView.onShowError(this.message);
        }
    }

    public class OnShowError1Command extends ViewCommand<tv.federal.ui.splash.views.SplashView> {
        public final int resId;

        OnShowError1Command(int resId) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.resId = resId;
        }

        public void apply(tv.federal.ui.splash.views.SplashView mvpView) {
            mvpView.onShowError(this.resId);
        }
    }

    public class OnOpenMainScreenCommand extends ViewCommand<tv.federal.ui.splash.views.SplashView> {
        public final Channels channels;
        public final int channelId;
        public final boolean withAd;

        OnOpenMainScreenCommand(Channels channels, int channelId, boolean withAd) {
            super("onOpenMainScreen", OneExecutionStateStrategy.class);
            this.channels = channels;
            this.channelId = channelId;
            this.withAd = withAd;
        }

        public void apply(tv.federal.ui.splash.views.SplashView mvpView) {
            mvpView.onOpenMainScreen(this.channels, this.channelId, this.withAd);
        }
    }
}

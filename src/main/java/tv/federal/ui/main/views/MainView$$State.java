/*
 * Records calls on the main screen view as commands and forwards them to the attached views
 * through the shared viewCommands queue. Every command here uses OneExecutionStateStrategy, so
 * each call is delivered once: right away if a view is attached, otherwise on the next attach.
 * After delivery the command is dropped, so a recreated view does not reopen fragments or dialogs.
 * Each method keeps the same order: build the command, call beforeApply, forward the call to any
 * attached views, then call afterApply.
 */
package tv.federal.ui.main.views;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.data.responses.Channels;

public class MainView$$State extends MvpViewState<MainView> implements MainView {

    @Override
    public void onShowError(String textError) {
        OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(textError);
        // beforeApply appends the command to the queue, so it is not lost if no view is attached
        // yet.
        viewCommands.beforeApply(onShowErrorCommand);

        // Returning here skips afterApply, so the command stays queued until a view attaches, then
        // runs once and is removed.
        if (hasNotView()) return;

        for (MainView view : views) {
            view.onShowError(textError);
        }

        // afterApply removes this command after all views have run it. Without it, the error would
        // show again on every later attach.
        viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void onShowError(int textErrorId) {
        OnShowError1Command onShowError1Command = new OnShowError1Command(textErrorId);
        viewCommands.beforeApply(onShowError1Command);

        if (hasNotView()) return;

        for (MainView view : views) {
            view.onShowError(textErrorId);
        }

        viewCommands.afterApply(onShowError1Command);
    }

    @Override
    public void onShowChannelsFragment(Channels channels, int channelIdToOpen) {
        OnShowChannelsFragmentCommand onShowChannelsFragmentCommand = new OnShowChannelsFragmentCommand(channels, channelIdToOpen);
        // Commands queued while no view is attached are kept in order. For example, if
        // onShowChannelsFragment and then onShowProgramFragment are called while detached, the
        // next view to attach runs both in that order, and then both are removed.
        viewCommands.beforeApply(onShowChannelsFragmentCommand);

        if (hasNotView()) return;

        for(MainView view : views) {
            view.onShowChannelsFragment(channels, channelIdToOpen);
        }

        viewCommands.afterApply(onShowChannelsFragmentCommand);
    }

    @Override
    public void onShowProgramFragment(Channels channels) {
        OnShowProgramFragmentCommand onShowProgramFragmentCommand = new OnShowProgramFragmentCommand(channels);
        viewCommands.beforeApply(onShowProgramFragmentCommand);

        if (hasNotView()) return;

        for(MainView view : views) {
            view.onShowProgramFragment(channels);
        }

        viewCommands.afterApply(onShowProgramFragmentCommand);
    }

    @Override
    public void onShowFeedbackDialog() {
        // A new command is built on every call, so two calls made while detached both stay queued,
        // and the dialog is shown twice on attach.
        OnShowFeedbackDialogCommand onShowFeedbackDialogCommand = new OnShowFeedbackDialogCommand();
        viewCommands.beforeApply(onShowFeedbackDialogCommand);

        if (hasNotView()) return;

        for(MainView view : views) {
            view.onShowFeedbackDialog();
        }

        viewCommands.afterApply(onShowFeedbackDialogCommand);
    }

    @Override
    public void onShowRatingDialog() {
        OnShowRatingDialogCommand onShowRatingDialogCommand = new OnShowRatingDialogCommand();
        viewCommands.beforeApply(onShowRatingDialogCommand);

        if (hasNotView()) return;

        for(MainView view : views) {
            view.onShowRatingDialog();
        }

        viewCommands.afterApply(onShowRatingDialogCommand);
    }

    @Override
    public void onOpenAppStore() {
        OnOpenAppStoreCommand onOpenAppStoreCommand = new OnOpenAppStoreCommand();
        viewCommands.beforeApply(onOpenAppStoreCommand);

        if (hasNotView()) return;

        for(MainView view : views) {
            view.onOpenAppStore();
        }

        viewCommands.afterApply(onOpenAppStoreCommand);
    }

    @Override
    public void onSendFeedback(String subject, String userIP, String userLocation) {
        // The subject, IP and location are captured when the call is made, so a delayed delivery
        // uses those values and not later ones.
        OnSendFeedbackCommand onSendFeedbackCommand = new OnSendFeedbackCommand(subject, userIP, userLocation);
        viewCommands.beforeApply(onSendFeedbackCommand);

        if (hasNotView()) return;

        for(MainView view : views) {
            view.onSendFeedback(subject, userIP, userLocation);
        }

        viewCommands.afterApply(onSendFeedbackCommand);
    }

    public class OnShowChannelsFragmentCommand extends ViewCommand<MainView> {
        public final Channels channels;
        /**
         * Passed unchanged to onShowChannelsFragment, including on a delayed delivery.
         */
        public final int channelIdToOpen;

        OnShowChannelsFragmentCommand(Channels channels, int channelIdToOpen) {
            super("onShowChannelsFragment", OneExecutionStateStrategy.class);
            this.channels = channels;
            this.channelIdToOpen = channelIdToOpen;
        }

        @Override
        public void apply(MainView mvpView) {
            mvpView.onShowChannelsFragment(channels, channelIdToOpen);
        }
    }

    public class OnShowProgramFragmentCommand extends ViewCommand<MainView> {
        public final Channels channels;

        OnShowProgramFragmentCommand(Channels channels) {
            super("onShowProgramFragment", OneExecutionStateStrategy.class);
            this.channels = channels;
        }

        @Override
        public void apply(MainView mvpView) {
            mvpView.onShowProgramFragment(channels);
        }
    }

    /**
     * Has no fields, so every instance replays the same call. Queue entries are told apart only by
     * object identity.
     */
    public class OnShowRatingDialogCommand extends ViewCommand<MainView> {

        OnShowRatingDialogCommand() {
            super("onShowRatingDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MainView mvpView) {
            mvpView.onShowRatingDialog();
        }
    }

    public class OnOpenAppStoreCommand extends ViewCommand<MainView> {

        OnOpenAppStoreCommand() {
            super("onOpenAppStore", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MainView mvpView) {
            mvpView.onOpenAppStore();
        }
    }

    public class OnShowFeedbackDialogCommand extends ViewCommand<MainView> {
        OnShowFeedbackDialogCommand() {
            super("onShowFeedbackDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MainView mvpView) {
            mvpView.onShowFeedbackDialog();
        }
    }

    public class OnSendFeedbackCommand extends ViewCommand<MainView> {
        public final String subject;
        public final String userIP;
        public final String userLocation;

        OnSendFeedbackCommand(String subject, String userIP, String userLocation) {
            super("onSendFeedback", OneExecutionStateStrategy.class);
            this.subject = subject;
            this.userIP = userIP;
            this.userLocation = userLocation;
        }

        @Override
        public void apply(MainView mvpView) {
            mvpView.onSendFeedback(subject, userIP, userLocation);
        }
    }

    /**
     * Shares the tag onShowError with OnShowError1Command. With OneExecutionStateStrategy each
     * command is removed only after its own delivery, so neither replaces the other.
     */
    public class OnShowErrorCommand extends ViewCommand<MainView> {
        public final String textError;

        OnShowErrorCommand(String textError) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.textError = textError;
        }

        @Override
        public void apply(MainView mvpView) {
            mvpView.onShowError(textError);
        }
    }

    public class OnShowError1Command extends ViewCommand<MainView> {
        public final int textErrorId;

        OnShowError1Command(int textErrorId) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.textErrorId = textErrorId;
        }

        @Override
        public void apply(MainView mvpView) {
            mvpView.onShowError(textErrorId);
        }
    }
}

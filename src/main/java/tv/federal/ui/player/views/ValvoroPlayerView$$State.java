/*
 * Wraps each ValvoroPlayerView call in a command, hands it to the command queue, forwards it to
 * every attached view, and then reports it back to the queue. The command's strategy decides what
 * the queue keeps, so a view that attaches later is replayed the state it missed.
 * AddToEndSingleStrategy keeps only the newest command of each kind, while
 * OneExecutionStateStrategy commands are removed once applied.
 */
package tv.federal.ui.player.views;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.ui.player.models.ProgramModel;

public class ValvoroPlayerView$$State extends MvpViewState<ValvoroPlayerView> implements ValvoroPlayerView {

    @Override
    public void onShowError(String textError) {
        // The command is queued before the view check, so an error raised with no view attached is
        // still shown once a view attaches.
        OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(textError);
        viewCommands.beforeApply(onShowErrorCommand);

        // Returning here skips afterApply, so this one-execution command stays queued until a view
        // attaches and applies it.
        if (hasNotView()) return;

        for (ValvoroPlayerView view : views) {
            view.onShowError(textError);
        }

        // For a one-execution command this removes it, so it is not replayed to a later view.
        viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void onShowError(int textErrorId) {
        // The resource-ID overload gets its own command class because both overloads share the
        // onShowError name.
        OnShowError1Command onShowError1Command = new OnShowError1Command(textErrorId);
        viewCommands.beforeApply(onShowError1Command);

        if (hasNotView()) return;

        for (ValvoroPlayerView view : views) {
            view.onShowError(textErrorId);
        }

        viewCommands.afterApply(onShowError1Command);
    }

    @Override
    public void setProgram(ProgramModel programModel) {
        SetProgramCommand setProgramCommand = new SetProgramCommand(programModel);
        viewCommands.beforeApply(setProgramCommand);

        // With no views the command stays only in the queue; because only the newest is kept, a
        // later view receives just the last programme.
        if (hasNotView()) {
            return;
        }


        // Every attached view gets the same model instance.
        for (ValvoroPlayerView view : views) {
            view.setProgram(programModel);
        }

        viewCommands.afterApply(setProgramCommand);
    }

    @Override
    public void setNextSourceBtnVisibility(boolean isVisible) {
        SetNextSourceBtnVisibilityCommand setNextSourceBtnVisibilityCommand = new SetNextSourceBtnVisibilityCommand(isVisible);
        // Button visibility follows the same queue-then-forward order as the other setters.
        viewCommands.beforeApply(setNextSourceBtnVisibilityCommand);

        if (hasNotView()) {
            return;
        }


        for (ValvoroPlayerView view : views) {
            view.setNextSourceBtnVisibility(isVisible);
        }

        viewCommands.afterApply(setNextSourceBtnVisibilityCommand);
    }

    @Override
    public void onSetChannelLogo(String channelLogoUrl) {
        // Only the most recent logo URL is replayed to a view that attaches later.
        OnSetChannelLogoCommand onSetChannelLogoCommand = new OnSetChannelLogoCommand(channelLogoUrl);
        viewCommands.beforeApply(onSetChannelLogoCommand);

        if (hasNotView()) {
            return;
        }


        for (ValvoroPlayerView view : views) {
            view.onSetChannelLogo(channelLogoUrl);
        }

        viewCommands.afterApply(onSetChannelLogoCommand);
    }

    @Override
    public void onSetScale(Float scale) {
        // The scale is a boxed Float and is passed through as is, null included.
        OnSetScaleCommand onSetScaleCommand = new OnSetScaleCommand(scale);
        viewCommands.beforeApply(onSetScaleCommand);

        if (hasNotView()) {
            return;
        }


        for (ValvoroPlayerView view : views) {
            view.onSetScale(scale);
        }

        viewCommands.afterApply(onSetScaleCommand);
    }

    @Override
    public void pausePlayer() {
        PausePlayerCommand pausePlayerCommand = new PausePlayerCommand();
        // Pause is one-execution: if it is issued with no view, it is delivered once on attach
        // rather than kept as lasting state.
        viewCommands.beforeApply(pausePlayerCommand);

        if (hasNotView()) {
            return;
        }


        for (ValvoroPlayerView view : views) {
            view.pausePlayer();
        }

        viewCommands.afterApply(pausePlayerCommand);
    }

    @Override
    public void resumePlayer() {
        ResumePlayerCommand resumePlayerCommand = new ResumePlayerCommand();
        viewCommands.beforeApply(resumePlayerCommand);

        if (hasNotView()) {
            return;
        }


        for (ValvoroPlayerView view : views) {
            view.resumePlayer();
        }

        viewCommands.afterApply(resumePlayerCommand);
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        // Each call creates a new command; the queue matches by kind, not by value, so setting the
        // same flag twice still replaces the earlier entry.
        SetFavoriteCommand setFavoriteCommand = new SetFavoriteCommand(isFavorite);
        viewCommands.beforeApply(setFavoriteCommand);

        if (hasNotView()) {
            return;
        }


        for (ValvoroPlayerView view : views) {
            view.setFavorite(isFavorite);
        }

        viewCommands.afterApply(setFavoriteCommand);
    }

    /**
     * Replays the stored model; its tag and strategy decide which earlier setProgram command the
     * queue drops.
     */
    public class SetProgramCommand extends ViewCommand<ValvoroPlayerView> {
        /**
         * Kept for replay, so the queue holds a reference to the last model until a newer one
         * replaces it.
         */
        public final ProgramModel programModel;

        SetProgramCommand(ProgramModel programModel) {
            super("setProgram", AddToEndSingleStrategy.class);
            this.programModel = programModel;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.setProgram(programModel);
        }
    }

    public class SetNextSourceBtnVisibilityCommand extends ViewCommand<ValvoroPlayerView> {
        public final boolean isVisible;

        SetNextSourceBtnVisibilityCommand(boolean isVisible) {
            super("setNextSourceBtnVisibility", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.setNextSourceBtnVisibility(isVisible);
        }
    }

    public class OnSetChannelLogoCommand extends ViewCommand<ValvoroPlayerView> {
        public final String channelLogoUrl;

        OnSetChannelLogoCommand(String channelLogoUrl) {
            super("onSetChannelLogo", AddToEndSingleStrategy.class);
            this.channelLogoUrl = channelLogoUrl;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.onSetChannelLogo(channelLogoUrl);
        }
    }

    public class OnSetScaleCommand extends ViewCommand<ValvoroPlayerView> {
        public final Float scale;

        OnSetScaleCommand(Float scale) {
            super("onSetScale", AddToEndSingleStrategy.class);
            this.scale = scale;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.onSetScale(scale);
        }
    }

    /**
     * Carries no data; replaying it just pauses the view again.
     */
    public class PausePlayerCommand extends ViewCommand<ValvoroPlayerView> {
        PausePlayerCommand() {
            super("pausePlayer", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.pausePlayer();
        }
    }

    /**
     * Like pause, resume is applied once and then dropped from the queue.
     */
    public class ResumePlayerCommand extends ViewCommand<ValvoroPlayerView> {
        ResumePlayerCommand() {
            super("resumePlayer", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.resumePlayer();
        }
    }

    /**
     * Favourite state is kept like the other setters, so a re-attached view shows the newest flag.
     */
    public class SetFavoriteCommand extends ViewCommand<ValvoroPlayerView> {
        public final boolean isFavorite;

        SetFavoriteCommand(boolean isFavorite) {
            super("setFavorite", AddToEndSingleStrategy.class);
            this.isFavorite = isFavorite;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.setFavorite(isFavorite);
        }
    }

    public class OnShowErrorCommand extends ViewCommand<ValvoroPlayerView> {
        public final String textError;

        OnShowErrorCommand(String textError) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.textError = textError;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.onShowError(textError);
        }
    }

    /**
     * Shares the onShowError tag with the text variant; apply calls the int overload.
     */
    public class OnShowError1Command extends ViewCommand<ValvoroPlayerView> {
        public final int textErrorId;

        OnShowError1Command(int textErrorId) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.textErrorId = textErrorId;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.onShowError(textErrorId);
        }
    }
}

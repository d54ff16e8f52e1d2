/*
 * Records each call on the channels screen view as a command object and forwards it to the
 * attached views, so a view that attaches later can be brought to the current state. Each public
 * method builds its command, passes it to the shared viewCommands queue through beforeApply, calls
 * the same method on every attached view, and then calls afterApply. The strategy named in each
 * command's constructor decides what the queue keeps. The list, category and label commands keep
 * only their latest call per tag, while the error and player commands are delivered once and then
 * dropped.
 */
package tv.federal.ui.channels.views;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.data.models.CategoryModel;
import tv.federal.data.models.ChannelListItem;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;

/**
 * All views in the inherited views collection receive the same calls, and they share one command
 * queue, so the queue holds a single state for all of them.
 */
public class ChannelsView$$State extends MvpViewState<ChannelsView> implements ChannelsView {

    @Override
    public void onShowError(String textError) {
        OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(textError);
        // beforeApply runs before any view is touched, so the command is queued even when no view
        // is attached.
        viewCommands.beforeApply(onShowErrorCommand);

        // With no view attached, the method returns before afterApply. The command stays queued
        // and is applied when a view attaches, and a one-execution command like this one is
        // removed only after that delivery.
        if (hasNotView()) return;

        for (ChannelsView view : views) {
            view.onShowError(textError);
        }

        viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void onShowError(int textErrorId) {
        OnShowError1Command onShowError1Command = new OnShowError1Command(textErrorId);
        viewCommands.beforeApply(onShowError1Command);

        if (hasNotView()) return;

        for (ChannelsView view : views) {
            view.onShowError(textErrorId);
        }

        viewCommands.afterApply(onShowError1Command);
    }

    @Override
    public void onShowChannels(List<ChannelListItem> items) {
        OnShowChannelsCommand onShowChannelsCommand = new OnShowChannelsCommand(items);
        // Under AddToEndSingleStrategy, beforeApply removes any earlier queued onShowChannels
        // command and appends this one. For example, after calls with list A and then list B, a
        // view that attaches sees only B.
        viewCommands.beforeApply(onShowChannelsCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views) {
            view.onShowChannels(items);
        }

        // For AddToEndSingleStrategy, afterApply leaves the command queued, so the list is
        // replayed to every later attach, unlike the one-execution commands.
        viewCommands.afterApply(onShowChannelsCommand);
    }

    @Override
    public void startPlayer(List<? extends IChannel> channels, int selectedChannelPosition, Stats stats, AdsType adsType) {
        StartPlayerCommand startPlayerCommand = new StartPlayerCommand(channels, selectedChannelPosition, stats, adsType);
        // Queued under OneExecutionStateStrategy: afterApply drops it once the attached views have
        // run it, so a view that attaches later does not start the player again. If no view was
        // attached, it is delivered on the next attach and then dropped.
        viewCommands.beforeApply(startPlayerCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views) {
            view.startPlayer(channels, selectedChannelPosition, stats, adsType);
        }

        viewCommands.afterApply(startPlayerCommand);
    }

    @Override
    public void showCategories(List<CategoryModel> categories) {
        ShowCategoriesCommand showCategoriesCommand = new ShowCategoriesCommand(categories);
        // Replaces any earlier queued showCategories command, so only the latest category list is
        // replayed.
        viewCommands.beforeApply(showCategoriesCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views) {
            view.showCategories(categories);
        }

        viewCommands.afterApply(showCategoriesCommand);
    }

    @Override
    public void selectCategory(int categoryId) {
        SelectCategoryCommand selectCategoryCommand = new SelectCategoryCommand(categoryId);
        // Only the most recent selected category is kept for replay; earlier selections are
        // discarded.
        viewCommands.beforeApply(selectCategoryCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views) {
            view.selectCategory(categoryId);
        }

        viewCommands.afterApply(selectCategoryCommand);
    }

    @Override
    public void setLabelText(String text) {
        SetLabelTextCommand setLabelTextCommand = new SetLabelTextCommand(text);
        // Label text and label visibility use separate tags, so each keeps its own latest value,
        // and both are replayed on attach in the order they were last queued.
        viewCommands.beforeApply(setLabelTextCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views) {
            view.setLabelText(text);
        }

        viewCommands.afterApply(setLabelTextCommand);
    }

    @Override
    public void setLabelTextVisibility(boolean isVisible) {
        SetLabelTextVisibilityCommand setLabelTextVisibilityCommand = new SetLabelTextVisibilityCommand(isVisible);
        viewCommands.beforeApply(setLabelTextVisibilityCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views) {
            view.setLabelTextVisibility(isVisible);
        }

        viewCommands.afterApply(setLabelTextVisibilityCommand);
    }

    public class OnShowChannelsCommand extends ViewCommand<ChannelsView> {
        public final List<ChannelListItem> items;

        OnShowChannelsCommand(List<ChannelListItem> items) {
            // The tag string is what AddToEndSingleStrategy compares to find earlier commands to
            // remove, so it must match the tag of the other commands for the same method.
            super("onShowChannels", AddToEndSingleStrategy.class);
            this.items = items;
        }

        @Override
        public void apply(ChannelsView mvpView) {
            mvpView.onShowChannels(items);
        }
    }

    public class StartPlayerCommand extends ViewCommand<ChannelsView> {
        /**
         * The arguments are held as given, so a delayed delivery passes the same list, position,
         * stats and ads type that the call received.
         */
        public final List<? extends IChannel> channels;
        public final int selectedChannelPosition;
        public final Stats stats;
        public final AdsType adsType;

        StartPlayerCommand(List<? extends IChannel> channels, int selectedChannelPosition, Stats stats, AdsType adsType) {
            super("startPlayer", OneExecutionStateStrategy.class);
            this.channels = channels;
            this.selectedChannelPosition = selectedChannelPosition;
            this.stats = stats;
            this.adsType = adsType;
        }

        @Override
        public void apply(ChannelsView mvpView) {
            mvpView.startPlayer(channels, selectedChannelPosition, stats, adsType);
        }
    }

    public class ShowCategoriesCommand extends ViewCommand<ChannelsView> {
        public final List<CategoryModel> categoryModels;

        ShowCategoriesCommand(List<CategoryModel> categoryModels) {
            super("showCategories", AddToEndSingleStrategy.class);
            this.categoryModels = categoryModels;
        }

        @Override
        public void apply(ChannelsView mvpView) {
            mvpView.showCategories(categoryModels);
        }
    }

    public class SelectCategoryCommand extends ViewCommand<ChannelsView> {
        public final int selectedCategory;

        SelectCategoryCommand(int selectedCategory) {
            super("selectCategory", AddToEndSingleStrategy.class);
            this.selectedCategory = selectedCategory;
        }

        @Override
        public void apply(ChannelsView mvpView) {
            mvpView.selectCategory(selectedCategory);
        }
    }

    public class SetLabelTextVisibilityCommand extends ViewCommand<ChannelsView> {
        public final boolean isVisible;

        SetLabelTextVisibilityCommand(boolean isVisible) {
            super("setLabelTextVisibility", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(ChannelsView mvpView) {
            mvpView.setLabelTextVisibility(isVisible);
        }
    }

    public class SetLabelTextCommand extends ViewCommand<ChannelsView> {
        public final String labelText;

        SetLabelTextCommand(String labelText) {
            super("setLabelText", AddToEndSingleStrategy.class);
            this.labelText = labelText;
        }

        @Override
        public void apply(ChannelsView mvpView) {
            mvpView.setLabelText(labelText);
        }
    }

    /**
     * Shares the tag onShowError with OnShowError1Command. Under OneExecutionStateStrategy neither
     * replaces the other, because each is removed only after its own delivery.
     */
    public class OnShowErrorCommand extends ViewCommand<ChannelsView> {
        public final String textError;

        OnShowErrorCommand(String textError) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.textError = textError;
        }

        @Override
        public void apply(ChannelsView mvpView) {
            mvpView.onShowError(textError);
        }
    }

    public class OnShowError1Command extends ViewCommand<ChannelsView> {
        public final int textErrorId;

        OnShowError1Command(int textErrorId) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.textErrorId = textErrorId;
        }

        @Override
        public void apply(ChannelsView mvpView) {
            mvpView.onShowError(textErrorId);
        }
    }
}

/*
 * Records each ProgramView call as a command and forwards it to every attached view, so a view
 * that attaches later can be brought to the same state. Each interface method wraps its arguments
 * in a matching inner command, passes it to the shared viewCommands queue through beforeApply,
 * calls the same method on all views, and then calls afterApply. The strategy given to each
 * command's constructor decides what the queue keeps: AddToEndSingleStrategy keeps only the latest
 * command per tag, and OneExecutionStateStrategy drops a command once it has run on a view. A
 * command queued while no view is attached is replayed through its apply method when a view
 * attaches.
 */
package tv.federal.ui.program.views;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.data.models.CategoryModel;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.program.models.IProgramItem;
import tv.federal.ui.program.models.ProgramChannelLittleModel;
import tv.federal.ui.program.presenters.ProgramPresenter;

/**
 * Every method keeps the order beforeApply, dispatch, afterApply. The queue is updated even when
 * the early return skips dispatch, and this is what lets a view attached later catch up.
 */
public class ProgramView$$State extends MvpViewState<ProgramView> implements ProgramView {

    @Override
    public void onShowError(String textError) {
        OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(textError);
        // The command is queued before the check for views, so the error is kept even when nothing
        // is attached and is shown once a view attaches.
        viewCommands.beforeApply(onShowErrorCommand);

        // With no view attached, afterApply is skipped too, so a one-execution command stays
        // queued until a view receives it.
        if (hasNotView()) return;

        for (ProgramView view : views) {
            view.onShowError(textError);
        }

        // For this one-execution command, afterApply removes it from the queue, so a view that
        // reattaches does not show the same error a second time.
        viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void onShowError(int textErrorId) {
        // This overload uses its own command class because the argument is an int rather than
        // text, but it shares the tag onShowError with the String overload.
        OnShowError1Command onShowError1Command = new OnShowError1Command(textErrorId);
        viewCommands.beforeApply(onShowError1Command);

        if (hasNotView()) return;

        for (ProgramView view : views) {
            view.onShowError(textErrorId);
        }

        viewCommands.afterApply(onShowError1Command);
    }

    @Override
    public void showCategories(List<CategoryModel> categories) {
        ShowCategoriesCommand showCategoriesCommand = new ShowCategoriesCommand(categories);
        // Any earlier showCategories command is replaced, so a reattached view gets only the most
        // recent list.
        viewCommands.beforeApply(showCategoriesCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgramView view : views) {
            view.showCategories(categories);
        }

        viewCommands.afterApply(showCategoriesCommand);
    }

    @Override
    public void selectCategory(int categoryId) {
        SelectCategoryCommand selectCategoryCommand = new SelectCategoryCommand(categoryId);
        viewCommands.beforeApply(selectCategoryCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgramView view : views) {
            view.selectCategory(categoryId);
        }

        viewCommands.afterApply(selectCategoryCommand);
    }

    @Override
    public void setChannels(List<ProgramChannelLittleModel> channels, boolean isFavoritesCategory) {
        // The list and the favorites flag are stored together in one command, so a replay always
        // pairs a list with the flag it was sent with.
        SetChannelsCommand setChannelsCommand = new SetChannelsCommand(channels, isFavoritesCategory);
        viewCommands.beforeApply(setChannelsCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgramView view : views) {
            view.setChannels(channels, isFavoritesCategory);
        }

        viewCommands.afterApply(setChannelsCommand);
    }

    @Override
    public void setDayOfWeek(ProgramPresenter.DayOfWeek dayOfWeek) {
        SetDayOfWeekCommand setDayOfWeekCommand = new SetDayOfWeekCommand(dayOfWeek);
        viewCommands.beforeApply(setDayOfWeekCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgramView view : views) {
            view.setDayOfWeek(dayOfWeek);
        }

        viewCommands.afterApply(setDayOfWeekCommand);
    }

    @Override
    public void setTodayChip(ProgramPresenter.DayOfWeek dayOfWeek) {
        SetTodayChipCommand setTodayChipCommand = new SetTodayChipCommand(dayOfWeek);
        viewCommands.beforeApply(setTodayChipCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgramView view : views) {
            view.setTodayChip(dayOfWeek);
        }

        viewCommands.afterApply(setTodayChipCommand);
    }

    @Override
    public void updateProgramItem(int position) {
        // Each call replaces the previous one with the same tag. For example, after
        // updateProgramItem(3) and then updateProgramItem(5), a reattached view receives only the
        // update for position 5.
        UpdateProgramItemCommand updateProgramItemCommand = new UpdateProgramItemCommand(position);
        viewCommands.beforeApply(updateProgramItemCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgramView view : views) {
            view.updateProgramItem(position);
        }

        viewCommands.afterApply(updateProgramItemCommand);
    }

    @Override
    public void showProgram(List<IProgramItem> programList) {
        // The command holds the list by reference until it is replaced, so any later changes to
        // the same list object are what a reattached view sees.
        ShowProgramCommand showProgramCommand = new ShowProgramCommand(programList);
        viewCommands.beforeApply(showProgramCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgramView view : views) {
            view.showProgram(programList);
        }

        viewCommands.afterApply(showProgramCommand);
    }

    @Override
    public void startPlayer(List<? extends IChannel> channels, int selectedIndex, Stats stats, AdsType adsType) {
        // Unlike the other commands, this one is not kept after it has run, so the player is not
        // started again when the view is recreated.
        StartPlayerCommand startPlayerCommand = new StartPlayerCommand(channels, selectedIndex, stats, adsType);
        viewCommands.beforeApply(startPlayerCommand);

        if (hasNotView()) {
            return;
        }

        for (ProgramView view : views) {
            view.startPlayer(channels, selectedIndex, stats, adsType);
        }

        viewCommands.afterApply(startPlayerCommand);
    }

    /**
     * Each inner command keeps the arguments of one call and replays them through apply. The first
     * constructor argument is the tag that AddToEndSingleStrategy uses to find the older command
     * to replace.
     */
    public class ShowCategoriesCommand extends ViewCommand<ProgramView> {
        public final List<CategoryModel> categoryModels;

        ShowCategoriesCommand(List<CategoryModel> categoryModels) {
            super("showCategories", AddToEndSingleStrategy.class);
            this.categoryModels = categoryModels;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.showCategories(categoryModels);
        }
    }

    public class SelectCategoryCommand extends ViewCommand<ProgramView> {
        public final int selectedCategory;

        SelectCategoryCommand(int selectedCategory) {
            // Replay follows the order of the latest calls. If showCategories was last called
            // after selectCategory, a reattached view gets the category before the list it
            // belongs to.
            super("selectCategory", AddToEndSingleStrategy.class);
            this.selectedCategory = selectedCategory;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.selectCategory(selectedCategory);
        }
    }

    public class SetChannelsCommand extends ViewCommand<ProgramView> {
        public final List<ProgramChannelLittleModel> channels;
        public final boolean isFavorites;

        SetChannelsCommand(List<ProgramChannelLittleModel> channels, boolean isFavorites) {
            super("setChannels", AddToEndSingleStrategy.class);
            this.channels = channels;
            this.isFavorites = isFavorites;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.setChannels(channels, isFavorites);
        }
    }

    /**
     * setDayOfWeek and setTodayChip use different tags, so the selected day and the today chip are
     * both kept for replay.
     */
    public class SetDayOfWeekCommand extends ViewCommand<ProgramView> {
        public final ProgramPresenter.DayOfWeek dayOfWeek;
        
        SetDayOfWeekCommand(ProgramPresenter.DayOfWeek dayOfWeek) {
            super("setDayOfWeek", AddToEndSingleStrategy.class);
            this.dayOfWeek = dayOfWeek;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.setDayOfWeek(dayOfWeek);
        }
    }

    public class SetTodayChipCommand extends ViewCommand<ProgramView> {
        public final ProgramPresenter.DayOfWeek dayOfWeek;

        SetTodayChipCommand(ProgramPresenter.DayOfWeek dayOfWeek) {
            super("setTodayChip", AddToEndSingleStrategy.class);
            this.dayOfWeek = dayOfWeek;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.setTodayChip(dayOfWeek);
        }
    }

    public class UpdateProgramItemCommand extends ViewCommand<ProgramView> {
        public final int position;

        UpdateProgramItemCommand(int position) {
            super("updateProgramItem", AddToEndSingleStrategy.class);
            this.position = position;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.updateProgramItem(position);
        }
    }

    public class ShowProgramCommand extends ViewCommand<ProgramView> {
        public final List<IProgramItem> channelProgram;

        ShowProgramCommand(List<IProgramItem> channelProgram) {
            super("showProgram", AddToEndSingleStrategy.class);
            this.channelProgram = channelProgram;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.showProgram(channelProgram);
        }
    }

    public class StartPlayerCommand extends ViewCommand<ProgramView> {
        public final List<? extends IChannel> channels;
        public final int selectedPosition;
        public final Stats stats;
        public final AdsType adsType;

        StartPlayerCommand(List<? extends IChannel> channels, int selectedPosition, Stats stats, AdsType adsType) {
            // OneExecutionStateStrategy matches the method's override in ProgramView. If no view
            // is attached when startPlayer is called, the command waits in the queue and starts
            // the player once on reattach.
            super("startPlayer", OneExecutionStateStrategy.class);
            this.channels = channels;
            this.selectedPosition = selectedPosition;
            this.stats = stats;
            this.adsType = adsType;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.startPlayer(channels, selectedPosition, stats, adsType);
        }
    }

    public class OnShowErrorCommand extends ViewCommand<ProgramView> {
        public final String textError;

        OnShowErrorCommand(String textError) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.textError = textError;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.onShowError(textError);
        }
    }

    public class OnShowError1Command extends ViewCommand<ProgramView> {
        public final int textErrorId;

        OnShowError1Command(int textErrorId) {
            // This command shares its tag with OnShowErrorCommand, but under a one-execution
            // strategy the tag does not make either command replace the other.
            super("onShowError", OneExecutionStateStrategy.class);
            this.textErrorId = textErrorId;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.onShowError(textErrorId);
        }
    }
}

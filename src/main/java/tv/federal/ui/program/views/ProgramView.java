/*
 * Declares the screen operations a program presenter drives: the category list and selection, the
 * channels, the day selection, program list updates and the player launch. The class-level
 * AddToEndSingleStrategy makes each call replayable and keeps only the latest call per method.
 */
package tv.federal.ui.program.views;

import java.util.List;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.data.models.CategoryModel;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.views.BaseView;
import tv.federal.ui.program.models.IProgramItem;
import tv.federal.ui.program.models.ProgramChannelLittleModel;
import tv.federal.ui.program.presenters.ProgramPresenter;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface ProgramView extends BaseView {
    void showCategories(List<CategoryModel> categories);

    void selectCategory(int categoryId);

    void setChannels(List<ProgramChannelLittleModel> channels, final boolean isFavoritesCategory);

    void setDayOfWeek(ProgramPresenter.DayOfWeek dayOfWeek);

    void setTodayChip(ProgramPresenter.DayOfWeek dayOfWeek);

    void updateProgramItem(int position);

    void showProgram(List<IProgramItem> programList);

    /**
     * This overrides the default so that a player already started is not launched again when the
     * view is restored.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void startPlayer(List<? extends IChannel> channels, int selectedIndex, Stats stats, AdsType adsType);
}

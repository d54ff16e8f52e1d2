package tv.federal.ui.channels.views;

import java.util.List;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.data.models.CategoryModel;
import tv.federal.data.models.ChannelListItem;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.views.BaseView;

/**
 * The default strategy delivers each command at most once: a recreated view does not restart the
 * player. The channel list is kept, so a recreated view shows it again.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface ChannelsView
        extends BaseView {

    @StateStrategyType(AddToEndSingleStrategy.class)
    void onShowChannels(List<ChannelListItem> items);

    void startPlayer(List<? extends IChannel> channels, int selectedChannelPosition, Stats stats, AdsType adsType);

    /**
     * Category commands stay queued and are replayed on reattach. A newer call of the same method
     * replaces the older one.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showCategories(List<CategoryModel> categories);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void selectCategory(int categoryId);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setLabelText(String text);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setLabelTextVisibility(boolean isVisible);

}

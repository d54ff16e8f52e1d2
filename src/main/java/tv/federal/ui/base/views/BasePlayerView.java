package tv.federal.ui.base.views;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.StateStrategyType;

/**
 * What every player screen shows: the channel's favourite mark and its zoom. Both keep their
 * latest value for a view that attaches later.
 */
public interface BasePlayerView extends BaseView {
    @StateStrategyType(AddToEndSingleStrategy.class)
    void setFavorite(boolean isFavorite);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void onSetScale(Float scale);
}

package tv.federal.ui.base.views;

import moxy.MvpView;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

/**
 * Commands run once and are not replayed on reattach, so an error is not shown again after
 * recreation.
 */
@StateStrategyType(OneExecutionStateStrategy.class)
public interface BaseView extends MvpView {
    void onShowError(String textError);

    void onShowError(int textErrorId);
}

package tv.federal.ui.player.presenters;

import moxy.MvpView;
import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.player.views.ValvoroPlayerView$$State;

/**
 * Moxy looks this class up by name to give ValvoroPlayerPresenter its view state.
 */
public class ValvoroPlayerPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new ValvoroPlayerView$$State();
    }
}

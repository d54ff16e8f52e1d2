package tv.federal.ui.channels.presenters;

import moxy.MvpView;
import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.channels.views.ChannelsView$$State;

/**
 * Moxy looks this class up by name to give ChannelsPresenter its view state.
 */
public class ChannelsPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new ChannelsView$$State();
    }
}

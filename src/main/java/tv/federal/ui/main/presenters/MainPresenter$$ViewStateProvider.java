package tv.federal.ui.main.presenters;

import moxy.MvpView;
import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.main.views.MainView$$State;

/**
 * Moxy looks this class up by name to give MainPresenter its view state.
 */
public class MainPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new MainView$$State();
    }
}

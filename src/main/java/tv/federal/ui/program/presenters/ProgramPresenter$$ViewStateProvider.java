package tv.federal.ui.program.presenters;

import moxy.MvpView;
import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.program.views.ProgramView$$State;

/**
 * Moxy looks this class up by name to give ProgramPresenter its view state.
 */
public class ProgramPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new ProgramView$$State();
    }
}

package tv.federal.ui.splash.presenters;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.splash.views.SplashView$$State;

/**
 * Moxy finds this by the presenter's name plus "$$ViewStateProvider" and gives each new
 * SplashPresenter the view state it returns.
 */
public class SplashPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState getViewState() {
        return new SplashView$$State();
    }
}

package tv.federal.ui.player.presenters

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import tv.federal.ui.player.views.`PlayerContainerView$$State`

/**
 * Moxy looks this class up by name to give PlayerContainerPresenter its view state.
 */
class `PlayerContainerPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `PlayerContainerView$$State`()
}

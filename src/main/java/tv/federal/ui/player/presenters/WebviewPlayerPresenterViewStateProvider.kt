package tv.federal.ui.player.presenters

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import tv.federal.ui.player.views.`WebviewPlayerView$$State`

/**
 * Moxy looks this class up by name to give WebviewPlayerPresenter its view state.
 */
class `WebviewPlayerPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `WebviewPlayerView$$State`()
}

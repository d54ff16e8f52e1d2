package tv.federal.ui.player.presenters

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import tv.federal.ui.player.views.`NativePlayerView$$State`

/**
 * Moxy looks this class up by name to give NativePlayerPresenter its view state.
 */
class `NativePlayerPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `NativePlayerView$$State`()
}

package tv.federal.ui.player.presenters

import moxy.InjectViewState
import tv.federal.ui.base.presenters.BasePlayerPresenter
import tv.federal.ui.player.views.WebviewPlayerView

/**
 * Plays a channel whose source is a web page: the page is opened once, on the first attach.
 */
@InjectViewState
class WebviewPlayerPresenter(
    private val url: String,
    id: Int,
    name: String
) : BasePlayerPresenter<WebviewPlayerView>(id, name) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.launchWebView(url)
    }
}

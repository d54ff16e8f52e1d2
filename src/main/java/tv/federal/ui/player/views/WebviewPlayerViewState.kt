/*
 * Relays WebviewPlayerView calls through the shared viewCommands queue, in the same queue, check,
 * deliver, release order as the other state classes. launchWebView and the error calls are
 * one-execution, so a URL sent while detached opens once on the next attach and is not reopened
 * when a view returns. The favorite and scale calls keep only their latest value and replay it on
 * every attach.
 */
package tv.federal.ui.player.views

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class `WebviewPlayerView$$State` : MvpViewState<WebviewPlayerView>(), WebviewPlayerView {

    override fun onShowError(textError: String) {

        val command = OnShowErrorCommand(textError)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.onShowError(textError)
        }

        viewCommands.afterApply(command)

    }

    override fun onShowError(textErrorId: Int) {

        val command = OnShowError1Command(textErrorId)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.onShowError(textErrorId)
        }

        viewCommands.afterApply(command)

    }

    /**
     * Comes from BasePlayerView. Only the newest favorite flag stays queued, replacing any earlier
     * SetFavoriteCommand.
     */
    override fun setFavorite(isFavorite: Boolean) {

        val command = SetFavoriteCommand(isFavorite)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.setFavorite(isFavorite)
        }

        viewCommands.afterApply(command)

    }

    /**
     * Example: two calls with different URLs while no view is attached leave both commands queued.
     * On attach the view gets launchWebView twice, first URL then second.
     */
    override fun launchWebView(url: String) {

        val command = LaunchWebViewCommand(url)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.launchWebView(url)
        }

        viewCommands.afterApply(command)

    }

    /**
     * A null scale is stored and replayed like any other value. A later call replaces the queued
     * one.
     */
    override fun onSetScale(scale: Float?) {

        val command = OnSetScaleCommand(scale)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.onSetScale(scale)
        }

        viewCommands.afterApply(command)

    }


    inner class SetFavoriteCommand(val isFavorite: Boolean) :
        ViewCommand<WebviewPlayerView>("setFavorite", AddToEndSingleStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.setFavorite(isFavorite)
        }
    }

    inner class LaunchWebViewCommand(val url: String) :
        ViewCommand<WebviewPlayerView>("launchWebView", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.launchWebView(url)
        }
    }

    inner class OnSetScaleCommand(val scale: Float?) :
        ViewCommand<WebviewPlayerView>("onSetScale", AddToEndSingleStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.onSetScale(scale)
        }
    }


    inner class OnShowErrorCommand(val textError: String) :
        ViewCommand<WebviewPlayerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.onShowError(textError)
        }
    }

    /**
     * Both error overloads share the "onShowError" tag but use separate classes, and each is
     * dropped once a view has shown it.
     */
    inner class OnShowError1Command(val textErrorId: Int) :
        ViewCommand<WebviewPlayerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.onShowError(textErrorId)
        }
    }
}

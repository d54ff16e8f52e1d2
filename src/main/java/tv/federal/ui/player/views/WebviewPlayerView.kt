/*
 * Declares the one call specific to the web player screen, which opens a URL and is delivered once
 * under the default strategy.
 */
package tv.federal.ui.player.views

import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import tv.federal.ui.base.views.BasePlayerView

@StateStrategyType(value = OneExecutionStateStrategy::class)
interface WebviewPlayerView : BasePlayerView {

    fun launchWebView(url: String)

}

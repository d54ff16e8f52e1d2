/*
 * Declares the calls for the screen that hosts the channel player. The interface default,
 * AddToEndSingleStrategy, applies only to methods without their own annotation, and every method
 * declared here carries one.
 */
package tv.federal.ui.player.views

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import tv.federal.ui.base.views.BaseView
import tv.federal.ui.player.models.IPlayerChannel

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface PlayerContainerView : BaseView {

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun setChannels(channels: List<IPlayerChannel>, selectedChannelPosition: Int)

    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun onNextClick(byUser: Boolean)

    /**
     * SkipStrategy never queues the call, so a closePlayer made while no view is attached is lost.
     */
    @StateStrategyType(value = SkipStrategy::class)
    fun closePlayer()

    /**
     * Kept until a view takes it, and not shown again when the view comes back from the ad.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showAd(isPlayerPendingToFinish: Boolean)

    @StateStrategyType(value = SkipStrategy::class)
    fun finishPlayer()

}

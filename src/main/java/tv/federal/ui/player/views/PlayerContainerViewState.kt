/*
 * Relays PlayerContainerView calls to attached views through the shared viewCommands queue. Every
 * method follows the same order: queue with beforeApply, return if no view is attached, deliver,
 * then afterApply. One-execution commands (errors, channels, next-click, ad) survive a detached
 * period and are delivered once. Skip-strategy commands (close and finish) are never stored, so
 * they reach only views that are attached at the time of the call.
 */
package tv.federal.ui.player.views

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import tv.federal.ui.player.models.IPlayerChannel

class `PlayerContainerView$$State` : MvpViewState<PlayerContainerView>(), PlayerContainerView {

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

    override fun showAd(isPlayerPendingToFinish: Boolean) {

        val command = ShowAdCommand(isPlayerPendingToFinish)
        // OneExecutionStateStrategy keeps it until a view takes it, so with no view attached it
        // runs on the next attach.
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showAd(isPlayerPendingToFinish)
        }

        viewCommands.afterApply(command)

    }

    /**
     * With no view attached, finishPlayer does nothing at all: SkipStrategy leaves the queue
     * unchanged in beforeApply, and the early return skips delivery.
     */
    override fun finishPlayer() {

        val command = FinishPlayerCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.finishPlayer()
        }

        viewCommands.afterApply(command)

    }

    /**
     * Same as finishPlayer: a close made while detached is neither delivered nor remembered.
     */
    override fun closePlayer() {

        val command = ClosePlayerCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.closePlayer()
        }

        viewCommands.afterApply(command)

    }

    /**
     * The list and the position travel together in one command, so a delivery always pairs
     * selectedChannelPosition with the list it was sent with. The list is held by reference. The
     * command is one-execution, so a view that re-attaches after taking it does not get the
     * channels again from this queue.
     */
    override fun setChannels(
        channels: List<IPlayerChannel>,
        selectedChannelPosition: Int
    ) {

        val command = SetChannelsCommand(channels, selectedChannelPosition)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.setChannels(channels, selectedChannelPosition)
        }

        viewCommands.afterApply(command)

    }

    /**
     * One-execution commands are added to the end of the queue without replacing earlier ones.
     * Example: calling onNextClick(false) twice while detached queues two commands, so the view
     * gets two next-clicks on attach, in order.
     */
    override fun onNextClick(byUser: Boolean) {

        val command = OnNextClickCommand(byUser)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.onNextClick(byUser)
        }

        viewCommands.afterApply(command)

    }


    /**
     * An ad request is kept until a view takes it, so a view that attaches later still shows the
     * ad, once.
     */
    inner class ShowAdCommand(val isPlayerPendingToFinish: Boolean) :
        ViewCommand<PlayerContainerView>("showAd", OneExecutionStateStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.showAd(isPlayerPendingToFinish)
        }
    }

    /**
     * SkipStrategy keeps nothing in the queue, so apply runs only for views attached at the time
     * of the call.
     */
    inner class FinishPlayerCommand :
        ViewCommand<PlayerContainerView>("finishPlayer", SkipStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.finishPlayer()
        }
    }

    inner class ClosePlayerCommand :
        ViewCommand<PlayerContainerView>("closePlayer", SkipStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.closePlayer()
        }
    }

    /**
     * Keeps both arguments so a delayed delivery after attach receives exactly the pair the
     * presenter passed.
     */
    inner class SetChannelsCommand(
        val channels: List<IPlayerChannel>,
        val selectedChannelPosition: Int
    ) :
        ViewCommand<PlayerContainerView>("setChannels", OneExecutionStateStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.setChannels(channels, selectedChannelPosition)
        }
    }

    inner class OnNextClickCommand(val byUser: Boolean) :
        ViewCommand<PlayerContainerView>("onNextClick", OneExecutionStateStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.onNextClick(byUser)
        }
    }


    inner class OnShowErrorCommand(val textError: String) :
        ViewCommand<PlayerContainerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.onShowError(textError)
        }
    }

    inner class OnShowError1Command(val textErrorId: Int) :
        ViewCommand<PlayerContainerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.onShowError(textErrorId)
        }
    }
}

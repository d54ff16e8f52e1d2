/*
 * Implements NativePlayerView as a relay to whatever views are attached. Each call wraps its
 * arguments in a command, records it in the shared viewCommands queue, and pushes it to every
 * attached view. The command's strategy then decides whether it stays in the queue. Every method
 * keeps the same order: beforeApply runs before the hasNotView check, so a call made while
 * detached is still queued and is replayed by MvpViewState on the next attach. afterApply runs
 * only after delivery, which is where OneExecutionStateStrategy drops a command so it is not shown
 * twice.
 */
package tv.federal.ui.player.views

import com.google.android.exoplayer2.ExoPlayer
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import tv.federal.data.models.StreamQuality
import tv.federal.ui.player.models.ProgramModel

class `NativePlayerView$$State` : MvpViewState<NativePlayerView>(), NativePlayerView {

    /**
     * OnShowErrorCommand is one-execution, so the message stays queued only until some view has
     * shown it.
     */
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

    /**
     * Uses the same "onShowError" tag as the String overload but its own command class, so calls
     * to the two overloads are queued as separate commands.
     */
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

    override fun setChannelLogo(logoUrl: String) {

        val command = SetChannelLogoCommand(logoUrl)
        // The command is queued before the view check so it is kept when no view is attached.
        // Under AddToEndSingleStrategy it then runs on the next attach.
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.setChannelLogo(logoUrl)
        }

        viewCommands.afterApply(command)

    }

    /**
     * setFavorite is not declared in NativePlayerView and reaches it through BasePlayerView. It is
     * queued with AddToEndSingleStrategy, so only the latest favorite flag is replayed on attach.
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

    override fun setProgram(programModel: ProgramModel) {

        val command = SetProgramCommand(programModel)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.setProgram(programModel)
        }

        viewCommands.afterApply(command)

    }

    /**
     * Unlike the logo and program, the mute flag is one-execution, so it is not replayed to a view
     * that re-attaches after having already received it.
     */
    override fun setMute(isMuted: Boolean) {

        val command = SetMuteCommand(isMuted)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.setMute(isMuted)
        }

        viewCommands.afterApply(command)

    }

    /**
     * The latest show flag is kept and replayed on every attach, while showQualitySettings below
     * is delivered only once. A re-attached view therefore gets this flag but not the
     * currentQuality passed there.
     */
    override fun onShowQualitySettings(isShow: Boolean) {

        val command = OnShowQualitySettingsCommand(isShow)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.onShowQualitySettings(isShow)
        }

        viewCommands.afterApply(command)

    }

    /**
     * currentQuality may be null and is passed to each view unchanged. The command is dropped
     * after the first delivery.
     */
    override fun showQualitySettings(currentQuality: StreamQuality?) {

        val command = ShowQualitySettingsCommand(currentQuality)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showQualitySettings(currentQuality)
        }

        viewCommands.afterApply(command)

    }

    /**
     * Example: calling with 2 and then 3 while no view is attached leaves a single
     * UpdateBufferingCommand holding 3, so on attach the view sees only 3.
     */
    override fun updateBuffering(playbackState: Int) {

        val command = UpdateBufferingCommand(playbackState)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.updateBuffering(playbackState)
        }

        viewCommands.afterApply(command)

    }

    override fun showNextSourceButton(isShow: Boolean) {

        val command = ShowNextSourceButtonCommand(isShow)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showNextSourceButton(isShow)
        }

        viewCommands.afterApply(command)

    }

    /**
     * Takes no argument. A call made while detached is still delivered once, on the next attach.
     */
    override fun onNextSource() {

        val command = OnNextSourceCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.onNextSource()
        }

        viewCommands.afterApply(command)

    }

    override fun setShowNextSourceTooltip(isShow: Boolean) {

        val command = SetShowNextSourceTooltipCommand(isShow)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.setShowNextSourceTooltip(isShow)
        }

        viewCommands.afterApply(command)

    }

    /**
     * A closeChannel made while no view is attached stays queued and runs as soon as a view
     * attaches, so a view can be closed right after it comes back.
     */
    override fun closeChannel() {

        val command = CloseChannelCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.closeChannel()
        }

        viewCommands.afterApply(command)

    }

    /**
     * onSetScale comes from BasePlayerView. A null scale is stored and passed through as is, and
     * only the latest value is replayed.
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

    /**
     * The queued command holds the ExoPlayer reference until a view takes it. After delivery it is
     * dropped, so a view that re-attaches does not get the player again from this queue.
     */
    override fun onAttachPlayerToView(exoPlayer: ExoPlayer) {

        val command = OnAttachPlayerToViewCommand(exoPlayer)
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.onAttachPlayerToView(exoPlayer)
        }

        viewCommands.afterApply(command)

    }

    /**
     * One-execution like the other no-argument calls. A call made while detached shows the logo
     * once, on the next attach.
     */
    override fun showValvoroLogo() {

        val command = ShowValvoroLogoCommand()
        viewCommands.beforeApply(command)

        if (hasNotView()) {
            return
        }

        views.forEach {
            it.showValvoroLogo()
        }

        viewCommands.afterApply(command)

    }


    /**
     * Each command's apply repeats the matching view call with its stored arguments. MvpViewState
     * calls apply when replaying the queue to a newly attached view.
     */
    inner class SetChannelLogoCommand(val logoUrl: String) :
        ViewCommand<NativePlayerView>("setChannelLogo", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.setChannelLogo(logoUrl)
        }
    }

    inner class SetFavoriteCommand(val isFavorite: Boolean) :
        ViewCommand<NativePlayerView>("setFavorite", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.setFavorite(isFavorite)
        }
    }

    inner class SetProgramCommand(val programModel: ProgramModel) :
        ViewCommand<NativePlayerView>("setProgram", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.setProgram(programModel)
        }
    }

    /**
     * The strategy here matches the interface default for setMute, so setMute and the replay path
     * treat the flag the same way.
     */
    inner class SetMuteCommand(val isMuted: Boolean) :
        ViewCommand<NativePlayerView>("setMute", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.setMute(isMuted)
        }
    }

    inner class OnShowQualitySettingsCommand(val isShow: Boolean) :
        ViewCommand<NativePlayerView>("onShowQualitySettings", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onShowQualitySettings(isShow)
        }
    }

    inner class ShowQualitySettingsCommand(val currentQuality: StreamQuality?) :
        ViewCommand<NativePlayerView>("showQualitySettings", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.showQualitySettings(currentQuality)
        }
    }

    inner class UpdateBufferingCommand(val playbackState: Int) :
        ViewCommand<NativePlayerView>("updateBuffering", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.updateBuffering(playbackState)
        }
    }

    inner class ShowNextSourceButtonCommand(val isShow: Boolean) :
        ViewCommand<NativePlayerView>("showNextSourceButton", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.showNextSourceButton(isShow)
        }
    }

    inner class OnNextSourceCommand :
        ViewCommand<NativePlayerView>("onNextSource", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onNextSource()
        }
    }

    inner class SetShowNextSourceTooltipCommand(val isShow: Boolean) :
        ViewCommand<NativePlayerView>(
            "setShowNextSourceTooltip",
            OneExecutionStateStrategy::class.java
        ) {
        override fun apply(view: NativePlayerView) {
            view.setShowNextSourceTooltip(isShow)
        }
    }

    inner class CloseChannelCommand :
        ViewCommand<NativePlayerView>("closeChannel", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.closeChannel()
        }
    }

    inner class OnSetScaleCommand(val scale: Float?) :
        ViewCommand<NativePlayerView>("onSetScale", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onSetScale(scale)
        }
    }

    inner class OnAttachPlayerToViewCommand(val exoPlayer: ExoPlayer) :
        ViewCommand<NativePlayerView>("onAttachPlayerToView", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onAttachPlayerToView(exoPlayer)
        }
    }

    inner class ShowValvoroLogoCommand :
        ViewCommand<NativePlayerView>("showValvoroLogo", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.showValvoroLogo()
        }
    }

    /**
     * Both error commands are one-execution, so an error raised while detached is shown once on
     * attach and never again.
     */
    inner class OnShowErrorCommand(val textError: String) :
        ViewCommand<NativePlayerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onShowError(textError)
        }
    }

    inner class OnShowError1Command(val textErrorId: Int) :
        ViewCommand<NativePlayerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onShowError(textErrorId)
        }
    }
}

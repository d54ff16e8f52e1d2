/*
 * Declares the calls a presenter makes on the native player screen, and how Moxy holds each call
 * for views that attach later. Methods without their own annotation use the interface default,
 * OneExecutionStateStrategy: they run once on a view and are not replayed. Methods marked
 * AddToEndSingleStrategy keep only their latest call and replay it on every attach.
 */
package tv.federal.ui.player.views

import com.google.android.exoplayer2.ExoPlayer
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import tv.federal.data.models.StreamQuality
import tv.federal.ui.base.views.BasePlayerView
import tv.federal.ui.player.models.ProgramModel

@StateStrategyType(value = OneExecutionStateStrategy::class)
interface NativePlayerView : BasePlayerView {

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun setChannelLogo(logoUrl: String)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun setProgram(programModel: ProgramModel)

    fun setMute(isMuted: Boolean)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun onShowQualitySettings(isShow: Boolean)

    fun showQualitySettings(currentQuality: StreamQuality?)

    /**
     * Only the most recent playbackState is kept, so a view that re-attaches sees the current
     * buffering state rather than the whole history.
     */
    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun updateBuffering(playbackState: Int)

    @StateStrategyType(value = AddToEndSingleStrategy::class)
    fun showNextSourceButton(isShow: Boolean)

    fun onNextSource()

    fun setShowNextSourceTooltip(isShow: Boolean)

    fun closeChannel()

    fun onAttachPlayerToView(exoPlayer: ExoPlayer)

    fun showValvoroLogo()

}

/*
 * Turns player completion events into changes on the owning fragment and into calls on the host's
 * ValvoroTVPlayerListener. Listener notifications and the quality dialog go through the fragment's
 * runInMainThread. Flag writes and progress-bar visibility changes run directly on the calling
 * thread. Pre-, mid- and pause-roll events map the same way: started sends
 * onAdvertValvoroTVPlayer(true), completed sends false, paused sends
 * onPausedAdvertValvoroTVPlayer, and error sends onErrorValvoroTVPlayer with ErrorCode.ADVERT.
 */
package ru.welsavia.channelone.tv1player.player

import android.view.View
import ru.welsavia.channelone.tv1player.player.model.ErrorId
import ru.welsavia.channelone.tv1player.util.IdHelper
import ru.welsavia.channelone.tv1player.util.StringUtils

class CompletionCallbacksImpl(private val fragment: ValvoroTVPlayerFragment) : CompletionCallbacks {

    /**
     * Set from the fragment's listener when this object is built; because it is a var, reassigning
     * it redirects every later notification sent from the methods below.
     */
    internal var playerListener: ValvoroTVPlayerListener = fragment.mValvoroTVPlayerListener

    /**
     * Every listener notification in this class is routed through here to the fragment's own
     * runInMainThread.
     */
    private fun runInMainThread(payload: () -> Unit) {
        fragment.runInMainThread(payload)
    }

    override fun onBlackoutFinish(isNeedHideBlackoutMessage: Boolean) {
        if (isNeedHideBlackoutMessage) {
            fragment.hideDefaultBlackoutMessage()
        }
    }

    /**
     * When the flag is false nothing changes; when true, the welcome progress bar and welcome
     * message are hidden before the default blackout message is shown.
     */
    override fun onBlackoutStart(isNeedDefaultBlackoutMessage: Boolean) {
        if (isNeedDefaultBlackoutMessage) {
            fragment.run {
                hideWelcomeProgressBar()
                hideValvoroWelcomeMessage()
                showDefaultBlackoutMessage()
            }
        }
    }

    override fun onFirstPlayOrAdTracked() {
        fragment.firstStart = false
    }

    override fun onMainVideoPlaybackCompleted() {
        fragment.mainVideoPlaybackCompleted = true
    }

    /**
     * Gives up only when the resolver reports an empty URL queue; in every other case the
     * fragment's restartPlayer is called instead.
     */
    override fun onMainVideoPlaybackError() {
        val liveStreamInfoResolver = fragment.liveStreamInfoResolver
        // A null resolver makes the safe call yield null, and null == true is false, so a missing
        // resolver leads to restartPlayer rather than the error path.
        val isUrlsQueueEmpty = liveStreamInfoResolver?.isUrlsQueueEmpty() == true
        if (isUrlsQueueEmpty) {
            val errorCode = IdHelper.generateErrorCode()
            // Both the error tracking and the listener's MAIN_VIDEO error report happen only when
            // the player is non-null.
            fragment.valvoroTVPlayer?.let { player ->
                player.trackMainContentError(
                    StringUtils.createErrorTitle(ErrorId.LS),
                    errorCode, ErrorId.LS
                )
                runInMainThread {
                    playerListener.onErrorValvoroTVPlayer(
                        "Main Video Playback ErrorType", VideoPlayer.ErrorCode.MAIN_VIDEO
                    )
                }
            }
            // Runs even when valvoroTVPlayer is null, and uses the same errorCode that was tracked
            // above, so the code shown matches the tracked one.
            fragment.removePlayerAndShowError(errorCode)
        } else {
            fragment.restartPlayer()
        }
    }

    override fun onMidRollCompleted() {
        runInMainThread {
            playerListener.onAdvertValvoroTVPlayer(false)
        }
    }

    override fun onMidRollError() {
        runInMainThread {
            playerListener.onErrorValvoroTVPlayer("MidRollError", VideoPlayer.ErrorCode.ADVERT)
        }
    }

    override fun onMidRollPaused() {
        runInMainThread {
            playerListener.onPausedAdvertValvoroTVPlayer()
        }
    }

    override fun onMidRollStarted(adId: String) {
        runInMainThread {
            playerListener.onAdvertValvoroTVPlayer(true)
        }
    }

    override fun onMute(mute: Boolean) {
        runInMainThread {
            playerListener.onMute(mute)
        }
    }

    override fun onPauseClick() {
        runInMainThread {
            playerListener.onPauseClick()
        }
    }

    override fun onPauseRollCompleted() {
        runInMainThread {
            playerListener.onAdvertValvoroTVPlayer(false)
        }
    }

    override fun onPauseRollError() {
        runInMainThread {
            playerListener.onErrorValvoroTVPlayer("PauseRollError", VideoPlayer.ErrorCode.ADVERT)
        }
    }

    override fun onPauseRollPaused() {
        runInMainThread {
            playerListener.onPausedAdvertValvoroTVPlayer()
        }
    }

    override fun onPauseRollStarted(adId: String) {
        runInMainThread {
            playerListener.onAdvertValvoroTVPlayer(true)
        }
    }

    override fun onPlayClick() {
        runInMainThread {
            playerListener.onPlayClick()
        }
    }

    override fun onPreRollCompleted() {
        runInMainThread {
            playerListener.onAdvertValvoroTVPlayer(false)
        }
    }

    override fun onPreRollError() {
        runInMainThread {
            playerListener.onErrorValvoroTVPlayer("PreRollError", VideoPlayer.ErrorCode.ADVERT)
        }
    }

    override fun onPreRollPaused() {
        runInMainThread {
            playerListener.onPausedAdvertValvoroTVPlayer()
        }
    }

    override fun onPreRollStarted(adId: String) {
        runInMainThread {
            playerListener.onAdvertValvoroTVPlayer(true)
        }
    }

    override fun onQualityClick() {
        runInMainThread {
            playerListener.onQualityClick()
        }
    }

    override fun onStartMainVideo() {
        fragment.mainVideoWasStarted = true
    }

    override fun onStopClick() {
        runInMainThread {
            playerListener.onStopClick()
        }
    }

    /**
     * A false argument leaves the large progress bar's visibility unchanged; only
     * onStreamPlayerEnabled hides it again.
     */
    override fun onStreamPlayerDisabled(showProgressBar: Boolean) {
        if (showProgressBar) {
            fragment.largeProgressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Hides both the logo and large progress bars directly, without going through runInMainThread.
     */
    override fun onStreamPlayerEnabled() {
        fragment.logoProgressBar.visibility = View.GONE
        fragment.largeProgressBar.visibility = View.GONE
    }

    override fun onSubtitlesClick() {
        runInMainThread {
            playerListener.onSubtitlesButtonClick()
        }
    }

    /**
     * Only the timestamp is forwarded to the listener; timeZoneCorrection is ignored here.
     */
    override fun onTimeLineChanged(timestamp: Long, timeZoneCorrection: Long) {
        runInMainThread {
            playerListener.onTimelineChanged(timestamp)
        }
    }

    override fun onTryToShowPreRoll() {
        fragment.needToShowPreRoll = false
    }

    override fun showQualityControl() {
        runInMainThread {
            fragment.showQualitySelectDialog()
        }
    }
}

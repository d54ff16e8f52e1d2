/*
 * Mediates between a VideoPanel view and a VideoPlayer. Panel actions arrive through
 * VideoPanelActionsListener, which forwards clicks to the optional Callbacks and changes player
 * state. Player events come back through VideoPlayerListener, which updates the panel and forwards
 * to Callbacks. A main-thread coroutine scope runs one auto-hide timer, which hides the panel only
 * if the player is STARTED when it fires. start() stores the resume position and auto-play flag
 * and attaches listeners; stop() detaches the player listener, stops the player, releases the
 * panel and cancels the timer.
 */
package ru.welsavia.channelone.tv1player.player

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.entities.Subtitle
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.PlaybackPosition

/**
 * Implements CoroutineScope so that launch in startPanelTimer runs as a child of mJob.
 */
class VideoPanelPresenter(
    private val mVideoPanel: VideoPanel,
    private val mVideoPlayer: VideoPlayer
) : CoroutineScope {

    companion object {
        private val TAG = VideoPanelPresenter::class.java.simpleName
        /**
         * Short delay used only when a click ends an interaction that began with the panel already
         * visible; every other timer start uses 3000 ms.
         */
        private const val DELAY_TO_HIDE_VIDEO_PANEL = 1000L
    }

    /**
     * A getter with no backing field reads mJob only when accessed, so being declared above mJob
     * causes no uninitialized read.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + mJob

    /**
     * With a SupervisorJob, a failing timer coroutine does not cancel the scope or later timers.
     */
    private val mJob: CompletableJob = SupervisorJob()
    /**
     * Stays null until start(); every use goes through ?. so events before start() reach no
     * listener.
     */
    private var mCallbacks: Callbacks? = null
    /**
     * Read in onPrepared: a non-empty position makes the player seek there before playback starts
     * or pauses.
     */
    private var mPlaybackPosition = PlaybackPosition.getEmptyPlaybackPosition()
    /**
     * Decides in onPrepared whether non-advert content starts playing or is paused.
     */
    private var mAutoPlayback: Boolean = true
    /**
     * Set by onStartSeek and cleared by onSeekComplete; while true, panel interactions always show
     * the seek state.
     */
    private var mSeekInProgress: Boolean = false
    private val emptyCallbacksListener: Callbacks
    /**
     * Holds at most one pending hide, because startPanelTimer cancels the previous job before
     * launching a new one.
     */
    private var mHidePanelTimer: Job? = null

    init {
        // The player listener set here is replaced again by each start() call.
        mVideoPanel.setActionsListener(VideoPanelActionsListener())
        mVideoPlayer.setCallbacksListener(VideoPlayerListener(this))
        // Used in place of a missing listener
        emptyCallbacksListener = object : Callbacks {
            override fun onError(ex: Exception) {}

            override fun onInitBufferingEnd() {}

            override fun onInitBufferingStart() {}

            override fun onMute(mute: Boolean) {}

            override fun onPauseAfterStart() {}

            override fun onPauseClick() {}

            override fun onPlayClick() {}

            override fun onQualityClick() {}

            override fun onStart() {}

            override fun onStop() {}

            override fun onStopClick() {}

            override fun onSubtitlesClick() {}

            override fun onTimeLineChanged(timestamp: Long) {}

            override fun showQualityControl() {}

            override fun updateBufferingInfo(percent: Int) {}

            override fun updateMuteState(mute: Boolean) {}

            override fun updateSkipTime(currentMillis: Int, fullTime: Int) {}

            override fun updateTime(currentMillis: Int, fullTime: Int) {}
        }
    }

    /**
     * Maps null to the no-op listener, so after start() mCallbacks is never null.
     */
    private fun setCallbacks(listener: Callbacks?) {
        mCallbacks = listener ?: emptyCallbacksListener
    }

    /**
     * Restarting the countdown resets it: a 3000 ms call at t=0 and another at t=2000 hide at
     * t=5000, not t=3000. If the player is paused or stopped when the delay ends, the panel stays
     * visible.
     */
    private fun startPanelTimer(millis: Long) {
        mHidePanelTimer?.cancel()
        mHidePanelTimer = launch(Dispatchers.Main) {
            delay(millis)
            if (mVideoPlayer.currentState == VideoPlayer.State.STARTED)
                mVideoPanel.hide()
        }
    }

    private fun stopPanelTimer() {
        mHidePanelTimer?.cancel()
    }

    /**
     * Inner, so it reads the presenter's panel, player, flags and timer directly.
     */
    inner class VideoPanelActionsListener : VideoPanel.Actions {

        /**
         * Remembered at interaction start so onStopInteractionWithPanel can tell a tap on a
         * visible panel from one that revealed it.
         */
        private var startInteractionWithVisiblePanel: Boolean = false

        /**
         * Extends the countdown only while visible; a hidden panel gets no timer here.
         */
        override fun onContinueInteractionWithPanel() {
            if (mVideoPanel.isVisible()) startPanelTimer(3000)
        }

        override fun onPauseClick() {
            mCallbacks?.onPauseClick()
            mVideoPlayer.setState(VideoPlayer.State.PAUSED, mVideoPlayer.contentType)
        }

        /**
         * Only notifies the listener; the player's state is not changed here.
         */
        override fun onPlayClick() {
            mCallbacks?.onPlayClick()
        }

        override fun onQualityClick() {
            mCallbacks?.onQualityClick()
            mCallbacks?.showQualityControl()
        }

        /**
         * Stops the timer so the panel is not hidden mid-interaction. While buffering, a started
         * or paused player leaves the panel as it is.
         */
        override fun onStartInteractionWithPanel() {
            startInteractionWithVisiblePanel = mVideoPanel.isVisible()
            stopPanelTimer()
            if (mSeekInProgress) {
                mVideoPanel.showSeekState()
            } else {
                if (mVideoPlayer.currentState == VideoPlayer.State.STARTED) {
                    if (!mVideoPlayer.isBufferingActive()) {
                        mVideoPanel.showPlayState()
                    }
                } else if (mVideoPlayer.currentState == VideoPlayer.State.PAUSED) {
                    if (!mVideoPlayer.isBufferingActive()) {
                        mVideoPanel.showPauseState()
                    }
                } else if (mVideoPlayer.currentState == VideoPlayer.State.STOPPED) {
                    mVideoPanel.showStopState()
                }
            }
        }

        override fun onStopClick() {
            mCallbacks?.onStopClick()
            mVideoPlayer.setState(VideoPlayer.State.STOPPED, mVideoPlayer.contentType)
        }

        /**
         * Example: the panel was visible and the interaction ends with a click, so it hides after
         * 1000 ms; otherwise it shows the play state and hides after 3000 ms. This happens only if
         * the player is started and not buffering. Otherwise no timer restarts, and the panel
         * stays up because onStartInteractionWithPanel stopped it.
         */
        override fun onStopInteractionWithPanel(click: Boolean) {
            if (mSeekInProgress) {
                mVideoPanel.showSeekState()
            } else {
                if (mVideoPlayer.currentState == VideoPlayer.State.STARTED) {
                    if (!mVideoPlayer.isBufferingActive()) {
                        if (startInteractionWithVisiblePanel && click)
                            startPanelTimer(DELAY_TO_HIDE_VIDEO_PANEL)
                        else {
                            mVideoPanel.showPlayState()
                            startPanelTimer(3000)
                        }
                    }
                }
            }
        }

        /**
         * The listener is told before the player moves to the next subtitle.
         */
        override fun onSubtitlesClick() {
            mCallbacks?.onSubtitlesClick()
            mVideoPlayer.selectNextSubtitle()
        }
    }

    /**
     * Nested rather than inner, so it holds the presenter explicitly; it can still reach the
     * presenter's private members.
     */
    private class VideoPlayerListener(val videoPanelPresenter: VideoPanelPresenter) :
        PlayerCallbacks {

        /**
         * stop() detaches this listener from the player before the error is passed on.
         */
        override fun onError(ex: Exception) {
            Loggi.d(TAG, "video player error")
            videoPanelPresenter.stop()
            videoPanelPresenter.mCallbacks?.onError(ex)
        }

        override fun onMute(mute: Boolean) {
            Loggi.d(TAG, "onMute() mute = $mute")
            videoPanelPresenter.mVideoPanel.showMuteState(mute)
            videoPanelPresenter.mCallbacks?.onMute(mute)
        }

        override fun onPause() {
            Loggi.d(TAG, "pause")
            videoPanelPresenter.mVideoPanel.showPauseState()
            videoPanelPresenter.stopPanelTimer()
        }

        /**
         * Order matters: loading is hidden and the listener notified, then the stored position is
         * sought before playback starts or pauses. Advert content is left in whatever state the
         * player has. Otherwise auto-play starts it, or it is paused with the timer cancelled and
         * onPauseAfterStart reported.
         */
        override fun onPrepared() {
            Loggi.d(TAG, "onPrepared()")
            videoPanelPresenter.mVideoPanel.hideLoading()
            videoPanelPresenter.mCallbacks?.onInitBufferingEnd()
            if (!videoPanelPresenter.mPlaybackPosition.isEmpty()) videoPanelPresenter.mVideoPlayer.seekTo(
                videoPanelPresenter.mPlaybackPosition
            )
            if (videoPanelPresenter.mVideoPlayer.contentType == VideoPlayer.ContentType.ADVERT) {
            } else {
                if (videoPanelPresenter.mAutoPlayback)
                    videoPanelPresenter.mVideoPlayer.setState(
                        VideoPlayer.State.STARTED,
                        videoPanelPresenter.mVideoPlayer.contentType
                    )
                else {
                    videoPanelPresenter.stopPanelTimer()
                    videoPanelPresenter.mVideoPlayer.setState(
                        VideoPlayer.State.PAUSED,
                        videoPanelPresenter.mVideoPlayer.contentType
                    )
                    videoPanelPresenter.mCallbacks?.onPauseAfterStart()
                }
            }
        }

        override fun onPreparing() {
            Loggi.d(TAG, "onPreparing()")
            videoPanelPresenter.mVideoPanel.showLoading()
            videoPanelPresenter.mCallbacks?.onInitBufferingStart()
        }

        /**
         * Same panel handling as onStarted, but no listener call.
         */
        override fun onResume() {
            Loggi.d(TAG, "play")
            videoPanelPresenter.mVideoPanel.showPlayState()
            videoPanelPresenter.startPanelTimer(3000)
        }

        /**
         * Clears the seek flag first so later interactions show the real play or pause state.
         */
        override fun onSeekComplete() {
            Loggi.d(TAG, "seek complete")
            videoPanelPresenter.mSeekInProgress = false
            if (videoPanelPresenter.mVideoPlayer.currentState == VideoPlayer.State.STARTED) {
                videoPanelPresenter.mVideoPanel.showPlayState()
                videoPanelPresenter.startPanelTimer(3000)
            } else if (videoPanelPresenter.mVideoPlayer.currentState == VideoPlayer.State.PAUSED)
                videoPanelPresenter.mVideoPanel.showPauseState()
        }

        override fun onStartSeek() {
            Loggi.d(TAG, "start seek")
            videoPanelPresenter.mSeekInProgress = true
            videoPanelPresenter.mVideoPanel.showSeekState()
        }

        override fun onStarted() {
            Loggi.d(TAG, "onStarted()")
            videoPanelPresenter.mVideoPanel.showPlayState()
            videoPanelPresenter.startPanelTimer(3000)
            videoPanelPresenter.mCallbacks?.onStart()
        }

        /**
         * stop() runs before the listener hears onStop, so the panel is already released.
         */
        override fun onStop() {
            Loggi.d(TAG, "playback stoped")
            videoPanelPresenter.stop()
            videoPanelPresenter.mCallbacks?.onStop()
        }

        override fun onSubtitlesChanged(subtitles: Subtitle?) {
            Loggi.d(TAG, "onSubtitlesChanged() to subtitles${subtitles}")
            videoPanelPresenter.mVideoPanel.setSubtitle(subtitles)
        }

        override fun onSubtitlesReceived(isReceived: Boolean) {
            Loggi.d(TAG, "onSubtitlesReceived()")
            videoPanelPresenter.mVideoPanel.hasSubtitles(isReceived)
        }

        override fun onTimeLineChanged(timestamp: Long) {
            videoPanelPresenter.mCallbacks?.onTimeLineChanged(timestamp)
        }

        override fun updateBufferingInfo(percent: Int) {
            Loggi.d(TAG, "updateBufferingInfo() buffer = $percent")
            videoPanelPresenter.mCallbacks?.updateBufferingInfo(percent)
            videoPanelPresenter.mVideoPanel.setBufferInfo(percent)
        }

        /**
         * The player passes (duration, position) but the listener gets (position, duration). The
         * log shows whole seconds: 65432 ms logs as 65.
         */
        override fun updateTimeInfo(duration: Int, currentPosition: Int) {
            Loggi.d(TAG, "updateTimeInfo() time info: ${currentPosition / 1000} / ${duration / 1000}")
            videoPanelPresenter.mCallbacks?.updateTime(currentPosition, duration)
        }
    }

    /**
     * show() undoes each step: it enables, shows and restores the volume.
     */
    fun hide() {
        mVideoPanel.gone()
        mVideoPanel.disable()
        mVideoPlayer.muteVolume()
    }

    fun pause() {
        mVideoPlayer.setState(VideoPlayer.State.PAUSED, mVideoPlayer.contentType)
        stopPanelTimer()
    }

    /**
     * While buffering, loading is shown instead of the play or pause state. The 3000 ms timer
     * starts in every state, but it hides the panel only if the player is STARTED.
     */
    fun show() {
        mVideoPanel.enable()
        mVideoPanel.show()
        if (mVideoPlayer.currentState == VideoPlayer.State.STARTED) {
            if (mVideoPlayer.isBufferingActive()) mVideoPanel.showLoading()
            else mVideoPanel.showPlayState()
        } else if (mVideoPlayer.currentState == VideoPlayer.State.PAUSED) {
            if (mVideoPlayer.isBufferingActive()) mVideoPanel.showLoading()
            else mVideoPanel.showPauseState()
        } else if (mVideoPlayer.currentState == VideoPlayer.State.STOPPED)
            mVideoPanel.showStopState()
        startPanelTimer(3000)
        mVideoPlayer.restoreVolume()
    }

    /**
     * The position and flag are stored before the listener is attached, so the next onPrepared
     * sees them.
     */
    fun start(
        playbackPosition: PlaybackPosition,
        autoPlayback: Boolean,
        listener: Callbacks?
    ) {
        mPlaybackPosition = playbackPosition
        mAutoPlayback = autoPlayback
        // stop() detaches the player listener; a later start (back from a blackout) attaches it again.
        mVideoPlayer.setCallbacksListener(VideoPlayerListener(this))
        setCallbacks(listener)
        mVideoPanel.show()
        // The panel starts empty until player events set its state.
        mVideoPanel.showEmptyState()
    }

    /**
     * When called from onError or onStop, the listener running the call detaches itself.
     */
    fun stop() {
        mVideoPlayer.setCallbacksListener(null)
        mVideoPlayer.setState(VideoPlayer.State.STOPPED, mVideoPlayer.contentType)
        mVideoPanel.release()
        stopPanelTimer()
    }

    /**
     * Every method is abstract; a null listener passed to start() is replaced by the presenter's
     * no-op implementation.
     */
    interface Callbacks {

        fun onError(ex: Exception)

        fun onInitBufferingEnd()

        fun onInitBufferingStart()

        fun onMute(mute: Boolean)

        fun onPauseAfterStart()

        fun onPauseClick()

        fun onPlayClick()

        fun onQualityClick()

        fun onStart()

        fun onStop()

        fun onStopClick()

        fun onSubtitlesClick()

        fun onTimeLineChanged(timestamp: Long)

        fun showQualityControl()

        fun updateBufferingInfo(percent: Int)

        fun updateMuteState(mute: Boolean)

        fun updateSkipTime(currentMillis: Int, fullTime: Int)

        fun updateTime(currentMillis: Int, fullTime: Int)
    }
}

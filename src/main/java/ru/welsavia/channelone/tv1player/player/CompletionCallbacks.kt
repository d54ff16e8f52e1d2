/*
 * Each advert slot (pre-roll, mid-roll and pause-roll) has its own started, paused, completed and
 * error callbacks. MidRollVastProcessingListener calls the mid-roll ones as the ad SDK reports
 * events.
 */
package ru.welsavia.channelone.tv1player.player

/**
 * What the player tells its fragment: main video, blackout and advert events, and the user's
 * clicks on the panel.
 */
interface CompletionCallbacks {
    fun onBlackoutFinish(isNeedHideBlackoutMessage: Boolean)
    fun onBlackoutStart(isNeedDefaultBlackoutMessage: Boolean)
    fun onFirstPlayOrAdTracked()
    fun onMainVideoPlaybackCompleted()
    fun onMainVideoPlaybackError()
    fun onMidRollCompleted()
    fun onMidRollError()
    fun onMidRollPaused()
    /**
     * adId is never null: the mid-roll listener passes an empty string when the advert has no id.
     */
    fun onMidRollStarted(adId: String)
    fun onMute(mute: Boolean)
    fun onPauseClick()
    fun onPauseRollCompleted()
    fun onPauseRollError()
    fun onPauseRollPaused()
    fun onPauseRollStarted(adId: String)
    fun onPlayClick()
    fun onPreRollCompleted()
    fun onPreRollError()
    fun onPreRollPaused()
    fun onPreRollStarted(adId: String)
    fun onQualityClick()
    fun onStartMainVideo()
    fun onStopClick()
    fun onStreamPlayerDisabled(showProgressBar: Boolean)
    fun onStreamPlayerEnabled()
    fun onSubtitlesClick()
    fun onTimeLineChanged(timestamp: Long, timeZoneCorrection: Long)
    fun onTryToShowPreRoll()
    fun showQualityControl()
}

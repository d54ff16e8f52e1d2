/*
 * Splits elapsed wall-clock time among player states and reports the totals as Mustache
 * placeholder values. Each state change first commits the time since lastChangeTimestamp to the
 * counter of the state being left, then switches state, so time is charged to the state that was
 * active. It also counts stalls longer than one second and remembers which state to return to when
 * buffering ends.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerState
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.url.Mustache.*
import ru.welsavia.channelone.tv1player.util.Loggi

internal class TimeCountsResolver {

    companion object {
        private const val SUBTAG = "TRACKER_TIMER"
        private const val ONE_SEC = 1000L
    }

    private val initBeforeStreamRequest = AtomicLong(0)
    private val initBeforeStreamStart = AtomicLong(0)
    private val bufferingTime = AtomicLong(0)
    private val bufferingCount = AtomicInteger(0)
    private val adTime = AtomicLong(0)
    private val pausedTime = AtomicLong(0)
    private val mainContentTime = AtomicLong(0)
    private val blackOutTime = AtomicLong(0)

    /**
     * Time spent in currentState is added to its counter only at the next commitTimer.
     */
    private var currentState = TimerState.INIT_BEFORE_STREAM_REQUEST
    /**
     * Never holds BUFFERING, so the end of a stall returns to the state it interrupted, such as
     * MAIN_CONTENT or AD.
     */
    private var beforeBufferingState = currentState
    private var lastChangeTimestamp = System.currentTimeMillis()
    /** When the current stall began. */
    private var bufferingStartTimestamp = lastChangeTimestamp

    fun release() {
        Loggi.d(SUBTAG, "Release timers")
        resetAll()
    }

    /**
     * The startup wait spent here goes to bufferingTime, not to the initial-start counter.
     */
    fun onInitialBuffering() {
        setCurrentTask(TimerState.BUFFERING)
    }

    fun onPlayerInitBeforeStreamStart() {
        setCurrentTask(TimerState.INIT_BEFORE_STREAM_START)
    }

    fun onMainContentStarted() {
        setCurrentTask(TimerState.MAIN_CONTENT)
    }

    fun onBuffering(isBuffering: Boolean) {

        if (isBuffering) setCurrentTask(TimerState.BUFFERING)
        else {
            // An end-of-buffering event while not buffering gives a stall of 0, which is never
            // counted.
            val stall = if (currentState == TimerState.BUFFERING) System.currentTimeMillis() - bufferingStartTimestamp else 0L
            setCurrentTask(beforeBufferingState)

            // Checks this stall alone: after 1 200 ms of earlier stalls, a 100 ms stall does not
            // count.
            commitBufferingCountIfNeed(stall)
        }
    }

    fun onAdStarted() {
        setCurrentTask(TimerState.AD)
    }

    fun onBlackoutStarted() {
        setCurrentTask(TimerState.BLACKOUT)
    }

    fun onPaused() {
        setCurrentTask(TimerState.PAUSED)
    }

    fun onGoToBackground() {
        Loggi.d(SUBTAG, "Player is coming to background, stop all timers")
        // Commits time up to now without changing state; onResume then moves lastChangeTimestamp
        // forward, so the time spent in the background is charged to no state.
        commitTimer()
    }

    fun onClear() {
        resetAll()
    }

    fun onResume() {
        lastChangeTimestamp = System.currentTimeMillis()
    }

    fun getTimerValues(): Map<Mustache, String> {

        // Committing first includes the still-open interval of the current state. The seconds
        // counters are truncated, so 2 999 ms of content reports 2, while the two initial counters
        // are reported in milliseconds.
        commitTimer()
        return mutableMapOf(
            INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC to initBeforeStreamRequest.get().toString(),
            STREAM_OR_AD_INITIAL_BEFFERING_MSEC to initBeforeStreamStart.get().toString(),
            BUFFERING_SEC to (bufferingTime.get() / ONE_SEC).toString(),
            BUFFERING_COUNT to bufferingCount.get().toString(),
            CONTENT_SEC to (mainContentTime.get() / ONE_SEC).toString(),
            CLIENT_AD_SEC to (adTime.get() / ONE_SEC).toString(),
            PAUSE_SEC to (pausedTime.get() / ONE_SEC).toString(),
            BLACKOUT_SEC to (blackOutTime.get() / ONE_SEC).toString(),
        )
    }

    fun resetTimer(mustache: Mustache) {

        // Clears one counter and ignores other placeholder keys; the current state and timestamp
        // are kept, so counting goes on from the next commit.
        when (mustache) {
            INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC -> initBeforeStreamRequest.set(0L)
            STREAM_OR_AD_INITIAL_BEFFERING_MSEC -> initBeforeStreamStart.set(0L)
            BUFFERING_SEC -> bufferingTime.set(0L)
            BUFFERING_COUNT -> bufferingCount.set(0)
            CLIENT_AD_SEC -> adTime.set(0L)
            PAUSE_SEC -> pausedTime.set(0L)
            CONTENT_SEC -> mainContentTime.set(0L)
            BLACKOUT_SEC -> blackOutTime.set(0L)
            else -> Unit
        }
    }

    private fun commitTimer() {

        val now = System.currentTimeMillis()
        val delta = now - lastChangeTimestamp

        when (currentState) {
            TimerState.INIT_BEFORE_STREAM_REQUEST -> {
                initBeforeStreamRequest.addAndGet(delta)
            }

            TimerState.INIT_BEFORE_STREAM_START -> {
                initBeforeStreamStart.addAndGet(delta)
            }

            TimerState.BUFFERING -> {
                bufferingTime.addAndGet(delta)
            }

            TimerState.AD -> {
                adTime.addAndGet(delta)
            }

            TimerState.PAUSED -> {
                pausedTime.addAndGet(delta)
            }

            TimerState.MAIN_CONTENT -> {
                mainContentTime.addAndGet(delta)
            }

            TimerState.BLACKOUT -> {
                blackOutTime.addAndGet(delta)
            }

            else -> Unit
        }

        // Moving the timestamp forward means a later commit never adds the same interval twice.
        lastChangeTimestamp = now
    }

    /**
     * Only the totals are cleared; the state and lastChangeTimestamp remain, so the interval since
     * the last change is still charged at the next commit.
     */
    private fun resetAll() {
        initBeforeStreamRequest.set(0L)
        initBeforeStreamStart.set(0L)
        bufferingTime.set(0L)
        adTime.set(0)
        pausedTime.set(0L)
        mainContentTime.set(0L)
        bufferingCount.set(0)
        blackOutTime.set(0L)
    }

    private fun setCurrentTask(newState: TimerState) {

        commitTimer()
        setCurrentState(newState)
    }

    private fun setCurrentState(value: TimerState) {
        // The start time is set only on entering BUFFERING, so a repeated buffering event does not
        // restart the stall.
        if (value == TimerState.BUFFERING && currentState != TimerState.BUFFERING) {
            bufferingStartTimestamp = System.currentTimeMillis()
        }

        currentState = value
        setBeforeBufferingState(value)
    }

    private fun setBeforeBufferingState(value: TimerState) {

        if (value != TimerState.BUFFERING) {
            beforeBufferingState = value
        }
    }

    private fun commitBufferingCountIfNeed(delta: Long) {

        // The check is strictly greater than one second: a 1 000 ms stall is not counted, but a 1
        // 001 ms one is.
        if (delta > ONE_SEC) bufferingCount.incrementAndGet()
    }
}

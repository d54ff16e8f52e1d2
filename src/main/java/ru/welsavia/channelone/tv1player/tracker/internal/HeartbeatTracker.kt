/*
 * Sends periodic heartbeats through a ValvoroStatisticTracker on two independent schedules, plain
 * and TNS, both run by one Handler. Each start posts a self-rescheduling Runnable only if its
 * started flag is clear, so repeated starts do not add a second loop. Each stop removes the
 * pending callback and clears the flag.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import ru.welsavia.channelone.tv1player.util.Loggi

class HeartbeatTracker(
    private val valvoroStatisticTracker: ValvoroStatisticTracker? = null
) {

    companion object {
        const val DEFAULT_HEARTBEAT_INTERVAL = 30 * 1000L
        const val HEARTBEAT_TAG = "HEARTBEAT"
        const val HEARTBEAT_TNS_TAG = "HEARTBEAT_TNS"
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the tracker must
     * be created on a thread with a Looper, and the heartbeats run there.
     */
    private val heartbeatHandler = Handler()
    /**
     * A period of -1, a missing tracker or a missing value falls back to 30 000 ms; any other
     * value is used as given.
     */
    private val heartbeatInterval: Long =
        if (valvoroStatisticTracker?.trackingInfo?.heartbeatPeriodMs == -1L) DEFAULT_HEARTBEAT_INTERVAL
        else valvoroStatisticTracker?.trackingInfo?.heartbeatPeriodMs ?: DEFAULT_HEARTBEAT_INTERVAL
    private val heartbeatTnsInterval: Long =
        if (valvoroStatisticTracker?.trackingInfo?.heartbeatTnsPeriodMs == -1L) DEFAULT_HEARTBEAT_INTERVAL
        else valvoroStatisticTracker?.trackingInfo?.heartbeatTnsPeriodMs ?: DEFAULT_HEARTBEAT_INTERVAL

    private var isHeartbeatTrackerStarted = false
    private var isTnsHeartbeatTrackerStarted = false

    private val heartbeatTask = object : Runnable {
        override fun run() {
            // With no tracker the task neither sends nor reposts itself, so the loop ends after
            // one empty run.
            valvoroStatisticTracker?.let {
                it.heartbeat()
                heartbeatHandler.postDelayed(this, heartbeatInterval)
            }
        }
    }

    private val heartbeatTnsTask = object : Runnable {
        override fun run() {
            valvoroStatisticTracker?.let {
                it.heartbeatTns()
                heartbeatHandler.postDelayed(this, heartbeatTnsInterval)
            }
        }
    }

    fun sendSingleHeartbeatTns() {

        // Removing the pending TNS task and posting it again sends a TNS heartbeat at once and
        // restarts its period from now.
        stopHeartbeatTns()
        startHeartbeatTns()
    }

    fun startHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to start heartbeat")
        if (!isHeartbeatTrackerStarted) {
            isHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTask)
        }
    }

    fun startHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to start heartbeat tns")
        if (!isTnsHeartbeatTrackerStarted) {
            isTnsHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTnsTask)
        }
    }

    fun stopHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to stop heartbeat")
        heartbeatHandler.removeCallbacks(heartbeatTask)
        isHeartbeatTrackerStarted = false
    }

    fun stopHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to stop heartbeat tns")
        heartbeatHandler.removeCallbacks(heartbeatTnsTask)
        isTnsHeartbeatTrackerStarted = false
    }

    fun stopHeartbeats() {
        stopHeartbeat()
        stopHeartbeatTns()
    }
}

/*
 * Polls a restrictions repository and switches the listener between the main video and a
 * replacement, depending on the viewer's country. startObserveRestrictions launches two loops on
 * the IO dispatcher. One replaces restrictionData every refreshPeriod. The other reads
 * restrictionData every APPLY_PERIOD and decides which stream should play. Listener calls are made
 * on the Main dispatcher. stopObserveRestrictions cancels both loops, and a later start relaunches
 * them.
 */
package ru.welsavia.channelone.tv1player.player

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData
import ru.welsavia.channelone.tv1player.player.model.mapper.RestrictionDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/**
 * Class for observe restrictions and switch to replacement if the current restriction forbids the stream.
 *
 * @param refreshPeriod Time period for refresh restrictions data.
 */
internal class RestrictionsResolver(
    private val restrictionsListener: RestrictionsListener,
    private val refreshPeriod: Long,
    private val restrictionsRepository: RestrictionsRepository?,
    private val geoInfo: GeoInfo,
) : CoroutineScope {

    companion object {
        /**
         * Passed to delay, so it is in milliseconds: the current restriction is re-evaluated twice
         * a second.
         */
        private const val APPLY_PERIOD = 500L
        private const val NOT_VALID_TIMESTAMP = -1L
    }

    private var streamTimeStamp = NOT_VALID_TIMESTAMP

    private enum class StreamType {
        MAIN_VIDEO,
        REPLACEMENT
    }

    /**
     * Keeps a second start call from launching duplicate loops. Only stopObserveRestrictions
     * clears it.
     */
    private var isRestrictionUpdateStarted = false
    private var restrictionApplySchedule: Job? = null
    private var restrictionUpdateSchedule: Job? = null
    private var restrictionData: RestrictionData = RestrictionData.createEmptyRestrictionData()

    /**
     * A SupervisorJob keeps a failure in one loop from cancelling the other. Main is the default
     * dispatcher, but both loops run on IO instead.
     */
    private val job: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun setStreamTimeStamp(currentTimeStamp: Long) {
        this.streamTimeStamp = currentTimeStamp
    }

    /**
     * The first fetch waits a full refreshPeriod. Until then restrictionData is empty, so each
     * apply tick calls stopRestrictionIfNeed.
     */
    fun startObserveRestrictions() {
        Loggi.w("Try to start restrictions observe.")
        if (isRestrictionUpdateStarted.not()) {
            launchRestrictionUpdateSchedule()
            launchRestrictionApplySchedule()
            isRestrictionUpdateStarted = true
        }
    }

    fun stopObserveRestrictions() {
        Loggi.w("Try to stop restrictions observe.")

        if (isRestrictionUpdateStarted) {
            // restrictionData is kept, so a later start resumes from the last fetched data.
            restrictionUpdateSchedule?.cancel()
            restrictionApplySchedule?.cancel()
            isRestrictionUpdateStarted = false
        }
    }

    /**
     * Returns the first restriction in list order whose window strictly contains the data's own
     * currentTimestamp. A timestamp equal to beginTs or endTs matches nothing.
     */
    private fun findCurrentRestriction(restrictionData: RestrictionData): Restriction? {
        return restrictionData.restrictions.find {
            it.beginTs < restrictionData.currentTimestamp && restrictionData.currentTimestamp < it.endTs
        }
    }

    private fun launchRestrictionApplySchedule() {
        restrictionApplySchedule?.cancel()
        restrictionApplySchedule = launch(Dispatchers.IO) {
            while (isActive) {
                delay(APPLY_PERIOD)

                // With no repository, every tick does nothing.
                if (restrictionsRepository != null) {
                    val streamType = streamOrReplacement(restrictionData)
                    if (!restrictionData.isEmptyRestriction() && streamType == StreamType.REPLACEMENT) {
                        startRestrictionIfNeed()
                    } else {
                        stopRestrictionIfNeed()
                    }
                }
            }
        }
    }

    private fun launchRestrictionUpdateSchedule() {
        restrictionUpdateSchedule?.cancel()
        restrictionUpdateSchedule = launch(Dispatchers.IO) {
            while (isActive) {
                // The delay comes before the fetch, so every refresh, including the first, waits
                // refreshPeriod.
                delay(refreshPeriod)

                if (restrictionsRepository != null) {
                    val apiResult = restrictionsRepository.restrictionsResult()
                    // The new result replaces the old data entirely, so restrictions absent from
                    // the new result stop applying at the next apply tick.
                    this@RestrictionsResolver.restrictionData =
                        RestrictionDataMapper.mapApiResultToRestriction(apiResult)
                    Loggi.d(restrictionData.toString())
                }
            }
        }
    }

    /**
     * A replacement starts only while the player is STARTED. In any other state nothing happens.
     */
    private suspend fun startRestrictionIfNeed() = withContext(Dispatchers.Main) {
        if (restrictionsListener.playerState == VideoPlayer.State.STARTED) {
            restrictionsListener.startRestriction()
        }
    }

    /**
     * Runs on every tick that needs no replacement, so this check restarts the main video only
     * when a restriction is playing.
     */
    private suspend fun stopRestrictionIfNeed() = withContext(Dispatchers.Main) {
        if (restrictionsListener.getPlayerContentType() == VideoPlayer.ContentType.RESTRICTION) {
            restrictionsListener.startMainVideo()
        }
    }

    /**
     * If broadcastingAllowed is false, the replacement always plays. Otherwise, for viewer country
     * X: both lists empty gives main video; allowed empty with forbidden [Y] gives main video;
     * forbidden containing X gives the replacement; allowed [X] with X not forbidden gives main
     * video; allowed [Y] with forbidden empty falls through to the replacement.
     */
    private fun streamOrReplacement(restrictionData: RestrictionData): StreamType {
        val currentRestriction = findCurrentRestriction(restrictionData)

        if (currentRestriction == null) {
            return StreamType.MAIN_VIDEO
        }

        val allowedAll = currentRestriction.allowedCountries.isEmpty() &&
            currentRestriction.forbiddenCountries.isEmpty()

        val forbiddenAll = currentRestriction.allowedCountries.isEmpty() &&
            !currentRestriction.forbiddenCountries.contains(geoInfo.country)

        val allowedCurrent = currentRestriction.forbiddenCountries.contains(geoInfo.country)

        val forbiddenCurrent = currentRestriction.allowedCountries.contains(geoInfo.country) &&
            !currentRestriction.forbiddenCountries.contains(geoInfo.country)

        val blacklist = currentRestriction.broadcastingAllowed.not()

        return when {
            blacklist -> StreamType.REPLACEMENT
            allowedAll -> StreamType.MAIN_VIDEO
            forbiddenAll -> StreamType.MAIN_VIDEO
            allowedCurrent -> StreamType.REPLACEMENT
            forbiddenCurrent -> StreamType.MAIN_VIDEO
            else -> StreamType.REPLACEMENT
        }
    }
}

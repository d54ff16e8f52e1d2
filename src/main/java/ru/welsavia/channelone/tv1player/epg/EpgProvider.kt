/*
 * Fetches an EPG document from a URL on an IO coroutine that starts as soon as the provider is
 * built, and records the offset between the local clock and the server's Date header. After each
 * fetch attempt it cancels the previous refresh job and launches a new one. That job periodically
 * maps the latest response, picks the program airing now and derives that program's ads, tracking
 * and TVIS URL, falling back to the response-wide values. Both loops share epgResponse and
 * timestampShift: the fetch loop writes them and the refresh loop reads them. Listeners hear about
 * new programs, TVIS URL changes and fetch failures, and releaseEpgProvider cancels both jobs.
 */
package ru.welsavia.channelone.tv1player.epg

import com.google.gson.stream.MalformedJsonException

import java.util.Date
import kotlinx.coroutines.CancellationException

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ru.welsavia.channelone.tv1player.api.EpgApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.entries.AdPositionEntry
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.entries.TvisEntry
import ru.welsavia.channelone.tv1player.entities.EpgProgramData
import ru.welsavia.channelone.tv1player.epg.mapper.EpgMapper
import ru.welsavia.channelone.tv1player.epg.model.ClientProgram
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.EpgInitialData
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.TimeUtils.msToSeconds
import ru.welsavia.channelone.tv1player.util.awaitResponse

class EpgProvider(
    private val epgInitialData: EpgInitialData,
    var epgListener: InternalEpgListener,
    private val epgApiListener: EpgApiListener,
) {

    companion object {
        private const val DATE_HEADER_NAME = "date"

        /**
         * 10_000 ms is 10 seconds, and 5 * 60 * 1000 ms is 300000 ms, or 5 minutes.
         */
        const val DEFAULT_EPG_REFRESH_PERIOD = 10_000L
        const val DEFAULT_API_REFRESH_PERIOD = 5 * 60 * 1000L
    }

    /**
     * Launched during construction, so the first request can be in flight before the caller has
     * used the instance.
     */
    private var getJob = GlobalScope.launch(Dispatchers.IO) { initEpg() }
    private var refreshJob: Job? = null
    private var epgResponse: EpgResponse? = null
    private var currentProgramValue: Program? = null
    var currentTracking: Tracking? = null
        private set
    private var currentTvisEntry: String? = null
    private var currentAds: List<AdPositionEntry>? = null
    // Difference between the local clock and the server's Date header, in ms
    private var timestampShift: Long = 0

    /**
     * A program-specific list wins only when a matching EpgProgramData exists and its adPositions
     * is non-null; otherwise the response-wide list is returned.
     */
    private fun findActualAds(
        epgAd: List<AdPositionEntry>?,
        epgProgramsData: List<EpgProgramData>,
        currentProgram: Program?,
    ): List<AdPositionEntry>? = if (currentProgram == null) {
        epgAd
    } else {
        epgProgramsData.find { it.program == currentProgram }?.adPositions ?: epgAd
    }

    private fun findActualTracking(
        tracking: Tracking?,
        epgProgramsData: List<EpgProgramData>,
        currentProgram: Program?,
    ): Tracking? = if (currentProgram == null) {
        tracking
    } else {
        epgProgramsData.find { it.program == currentProgram }?.tracking ?: tracking
    }

    private fun findActualTvisServer(
        tvisEntries: List<TvisEntry>?,
        epgProgramsData: List<EpgProgramData>,
        currentProgram: Program?,
    ): List<TvisEntry>? = if (currentProgram == null) {
        tvisEntries
    } else {
        epgProgramsData.find { it.program == currentProgram }?.tvisEntries ?: tvisEntries
    }

    /**
     * Both bounds are strict and compared in seconds, so a timestamp converting exactly to a
     * program's start or end second matches neither neighbour and yields the empty program.
     */
    private fun findCurrentProgram(epg: Epg, timestamp: Long): Program {
        return epg.programs.find {
            it.period.startTime < timestamp.msToSeconds() && it.period.endTime > timestamp.msToSeconds()
        } ?: Program.emptyProgram()
    }

    val currentAd: List<AdPositionEntry>?
        get() = this.currentAds

    val currentClientProgram: ClientProgram
        get() = currentProgram.toClientProgram()

    val currentProgram: Program
        get() = currentProgramValue ?: Program.emptyProgram()

    val currentTvisUrl: String?
        get() = currentTvisEntry

    private suspend fun initEpg() = coroutineScope {
        // With an empty URL nothing is fetched and no refresh job is launched, so no program or
        // TVIS change is ever reported.
        if (epgInitialData.url.isEmpty()) {
            return@coroutineScope
        }

        while (isActive) {
            try {
                val getEpgTask = RetrofitSimpleClient.getClient().create(EpgApi::class.java)
                    .getEpg(epgInitialData.url)
                    .awaitResponse()
                Loggi.d("EPG_GET task completed")
                // On any failure below this line, epgResponse keeps the previous cycle's value.
                epgResponse = getEpgTask.body()
                val now = Date().time
                // A missing Date header falls back to local time, making the shift roughly zero.
                val responseServerTimestamp = getEpgTask.headers().getDate(DATE_HEADER_NAME)
                    ?: Date()
                timestampShift = now - responseServerTimestamp.time

            } catch (e: HttpRequestException) {
                Loggi.w("Epg response has http error")
                epgApiListener.onEpgApiRequestHttpErrorCode(e.code, epgInitialData.url, e)
            } catch (e: MalformedJsonException) {
                Loggi.w("Epg response parse error. " + e.message)
                epgApiListener.onEpgApiParseResponseError(epgInitialData.url, e)
            } catch (e: CancellationException) {
                // released while the request was on its way: no refresh loop starts after that
                throw e
            } catch (e: Exception) {
                Loggi.w("Epg is unavailable", e)
            }

            // This runs after failures too, so refreshing continues on the last good response.
            refreshJob?.cancel()

            // Launched in GlobalScope rather than as a child of getJob, so cancelling getJob alone
            // would not stop it; releaseEpgProvider cancels both.
            refreshJob = GlobalScope.launch(start = CoroutineStart.DEFAULT, context = Dispatchers.IO) {
                refreshEpgData()
            }

            delay(epgInitialData.epgApiRequestRepeatMs)
        }
    }

    internal suspend fun refreshEpgData() = coroutineScope {
        while (isActive) {
            epgResponse?.let { epgResponse ->
                val epgPrograms = epgResponse.programmes
                if (epgPrograms == null) {
                    Loggi.w("Epg response is empty")
                    // Skips only this pass; the delay below still runs and the next pass retries.
                    return@let
                }
                val epgProgramsData = epgPrograms.map { programme -> EpgMapper.mapProgram(programme, epgResponse.id) }
                val epg = epgProgramsData.map { epgProgramData -> epgProgramData.program }
                val epgData = EpgMapper.map(epgResponse, epg)

                val currentTimestamp = Date().time + timestampShift

                Loggi.d("EPG_TIMESTAMP $currentTimestamp")

                val currentProgram = findCurrentProgram(epgData.epg, currentTimestamp)
                // When nothing is airing, the last real program stays current and no callback
                // fires.
                if (this@EpgProvider.currentProgramValue != currentProgram && !currentProgram.isEmptyProgram()) {
                    this@EpgProvider.currentProgramValue = currentProgram
                    epgListener.newProgramStarted(currentProgram)
                }

                // Ads are recomputed on every pass, even when the program did not change.
                currentAds = findActualAds(epgData.adPositions, epgProgramsData, currentProgram)

                val newActualServer = findActualTvisServer(epgData.tvisEntries, epgProgramsData, currentProgram)
                    ?.firstOrNull()?.tvisUrl
                // Null is compared like any URL, so a change between a URL and null also notifies
                // the listener.
                if (newActualServer != currentTvisEntry) {
                    currentTvisEntry = newActualServer
                    epgListener.onTvisUrlChanged()
                }

                currentTracking = findActualTracking(epgData.tracking, epgProgramsData, currentProgram)

                Loggi.d("EPG_REFRESH task completed")
            }
            // Sits outside let, so the loop keeps polling while no response has arrived yet.
            delay(epgInitialData.epgRefreshRepeatMs)
        }
    }

    fun releaseEpgProvider() {
        Loggi.d("Release epg provider")
        // Cancelling getJob first prevents a pending fetch from launching a fresh refresh job
        // after refreshJob is cancelled.
        getJob.cancel()
        refreshJob?.cancel()
    }
}

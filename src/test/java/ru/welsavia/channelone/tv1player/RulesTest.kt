package ru.welsavia.channelone.tv1player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.entities.VideoProperties
import ru.welsavia.channelone.tv1player.player.QualityRules
import ru.welsavia.channelone.tv1player.tracker.internal.TimeCountsResolver
import ru.welsavia.channelone.tv1player.url.Mustache

/**
 * The quality rules the player picks tracks by, and the tracker's time counters.
 */
class RulesTest {

    private val tracks = listOf(
        VideoProperties(1920, 1080, 5_000_000),
        VideoProperties(1280, 720, 2_500_000),
        VideoProperties(640, 360, 800_000),
        null
    )

    @Test
    fun forcedCapKeepsQualitiesUnderIt() {
        val rules = QualityRules()
        // The capping config's 3000 kbps, as VideoPlayer hands it on in bits per second.
        rules.setForceCappingBitrate(3_000_000)
        assertEquals(2_500_000, rules.select(Quality.High, tracks)!!.bitrate)
        // Two tracks are left, so Low takes the last of them.
        assertEquals(800_000, rules.select(Quality.Low, tracks)!!.bitrate)
        assertEquals(3_000_000, rules.getMaxBitrate())
    }

    @Test
    fun capBelowEveryTrackLeavesNothingToPin() {
        val rules = QualityRules()
        rules.setForceCappingBitrate(100_000)
        assertNull(rules.select(Quality.High, tracks))
        assertNull(rules.select(Quality.Auto, tracks))
    }

    @Test
    fun resolutionCapAndDisabledAutoCapping() {
        val rules = QualityRules()
        rules.setMaxResolution(720, 1280)
        assertEquals(1280, rules.select(Quality.High, tracks)!!.width)
        rules.setAutoCappingIsEnabled(false)
        // Without auto capping the list is taken as given.
        assertEquals(1920, rules.select(Quality.High, tracks)!!.width)
        rules.setMaxBitrateForAutoQuality(1_000_000)
        assertEquals(1_000_000, rules.getMaxBitrate())
    }

    @Test
    fun initTimersGoUnderTheirOwnMustaches() {
        val timers = TimeCountsResolver()
        Thread.sleep(60)
        timers.onPlayerInitBeforeStreamStart()
        val values = timers.getTimerValues()
        // Time before the stream was asked for goes under the request mustache; the stream's own
        // start has only just begun.
        assertTrue(values[Mustache.INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC]!!.toLong() >= 50)
        assertTrue(values[Mustache.STREAM_OR_AD_INITIAL_BEFFERING_MSEC]!!.toLong() < 50)
        timers.resetTimer(Mustache.INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC)
        assertEquals("0", timers.getTimerValues()[Mustache.INIT_BEFORE_STREAM_OR_AD_REQUEST_MSEC])
    }

    @Test
    fun onlyStallsLongerThanASecondAreCounted() {
        val timers = TimeCountsResolver()
        timers.onMainContentStarted()
        timers.onBuffering(true)
        Thread.sleep(1100)
        timers.onBuffering(false)
        timers.onBuffering(true)
        timers.onBuffering(false)
        assertEquals("1", timers.getTimerValues()[Mustache.BUFFERING_COUNT])
    }
}

/*
 * Checks how StatsAggregator builds checkpoint and full reports from the engine's totals plus the
 * segments added through addStat. It uses an engine whose CDN and peer totals the test sets by
 * hand.
 */
package com.dorsaren.sdk

import com.dorsaren.sdk.interfaces.StatsCallback
import com.dorsaren.sdk.model.SegmentLoadStat
import com.dorsaren.sdk.model.StatType
import com.dorsaren.sdk.model.Stats
import com.dorsaren.sdk.model.stat.Traffic
import org.junit.Assert.assertEquals
import org.junit.Test

class StatsAggregatorTest {
    /** Reports whatever totals the test sets. */
    private class ScriptedEngine : Engine() {
        var cdn = Traffic()
        var pdn = Traffic()

        override fun getStats(callback: StatsCallback) = callback.onStatsReady(Stats(cdn, pdn, Traffic()))
    }

    private val engine = ScriptedEngine()
    private val aggregator = StatsAggregator(engine)

    private fun report(type: StatType): Stats {
        var result: Stats? = null
        // This works only because ScriptedEngine answers its callback at once, so the result is
        // set before getStats returns.
        aggregator.getStats(type) { result = it }
        return result!!
    }

    @Test
    fun checkpointReportsOnlyWhatMovedSinceThePreviousReport() {
        engine.cdn = Traffic(3000, 3, 100, 0f)
        engine.pdn = Traffic(2000, 2, 50, 0f)
        aggregator.addStat(SegmentLoadStat(1000, 20))
        val first = report(StatType.FROM_LAST_CHECKPOINT)
        // 4000 and 4 are the engine's 3000 bytes and 3 segments plus the one 1000-byte segment
        // from addStat.
        assertEquals(4000L, first.cdn.size)
        assertEquals(4, first.cdn.count)
        assertEquals(2000L, first.pdn.size)

        engine.cdn = Traffic(5000, 5, 200, 0f)
        aggregator.addStat(SegmentLoadStat(1000, 60))
        val second = report(StatType.FROM_LAST_CHECKPOINT)
        // CDN totals are now 5000 + 2000 bytes and 200 + 80 time. Minus the previous 4000 and 120,
        // that leaves 3000 and 160, and 0.15 matches 3000 × 8 / 160 / 1000.
        assertEquals(3000L, second.cdn.size)
        assertEquals(160L, second.cdn.time)
        assertEquals(0.15f, second.cdn.speed, 1e-6f)
        assertEquals(0L, second.pdn.size)
        assertEquals(0f, second.pdn.speed, 0f)
    }

    @Test
    fun checkpointAfterAFullReportDoesNotCountSegmentsAgain() {
        aggregator.addStat(SegmentLoadStat(800, 40))
        assertEquals(800L, report(StatType.FULL).cdn.size)

        val sinceFull = report(StatType.FROM_LAST_CHECKPOINT)
        assertEquals(0L, sinceFull.cdn.size)
        assertEquals(0, sinceFull.cdn.count)
    }
}

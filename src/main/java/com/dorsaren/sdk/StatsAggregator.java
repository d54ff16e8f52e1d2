/*
 * Keeps running download statistics by adding locally recorded segment loads to the engine's own
 * CDN traffic, and reports either totals since start or the change since the previous report.
 * addStat adds each segment's size and time into segmentTraffic, which is summed in inside the
 * engine.getStats callback. Both kinds of report copy the combined totals into baseline and move
 * checkpointTime to now, so a checkpoint report covers only what happened after the most recent
 * report of either kind. resetCheckpoint restarts both clocks without touching baseline.
 */
package com.dorsaren.sdk;

import com.dorsaren.sdk.interfaces.StatsCallback;
import com.dorsaren.sdk.model.SegmentLoadStat;
import com.dorsaren.sdk.model.StatType;
import com.dorsaren.sdk.model.Stats;
import com.dorsaren.sdk.model.stat.Traffic;
import com.dorsaren.sdk.utils.CalculateUtils;

public class StatsAggregator {

    private Engine engine;
    /**
     * Segment loads added through addStat; nothing in this class resets it, so it keeps growing
     * and is summed into CDN traffic on every report.
     */
    private volatile Traffic segmentTraffic;

    private long checkpointTime;
    private long startTime;

    /**
     * Combined totals at the last report; diffStats subtracts it field by field, and because it
     * starts at zero the first checkpoint report equals the full totals.
     */
    private final Stats baseline = new Stats();


    StatsAggregator(Engine engine) {
        this.engine = engine;
        this.segmentTraffic = new Traffic();
        checkpointTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
    }

    /**
     * Per-field difference between the given totals and baseline; for example a CDN size of 1500
     * against a baseline of 1000 gives 500, and speed is recomputed from the differences rather
     * than subtracted.
     */
    private Stats diffStats(Stats stats) {
        Stats result = new Stats();
        Traffic cdn = result.getCdn();
        Traffic pdn = result.getPdn();
        Traffic upload = result.getUpload();

        Traffic totalCdn = stats.getCdn();
        Traffic totalPdn = stats.getPdn();
        Traffic totalUpload = stats.getUpload();

        cdn.setCount(totalCdn.getCount() - baseline.getCdn().getCount());
        cdn.setSize(totalCdn.getSize() - baseline.getCdn().getSize());
        cdn.setTime(totalCdn.getTime() - baseline.getCdn().getTime());
        cdn.setSpeed(CalculateUtils.calculateMbs(cdn.getSize(), cdn.getTime()));

        pdn.setCount(totalPdn.getCount() - baseline.getPdn().getCount());
        pdn.setSize(totalPdn.getSize() - baseline.getPdn().getSize());
        pdn.setTime(totalPdn.getTime() - baseline.getPdn().getTime());
        pdn.setSpeed(CalculateUtils.calculateMbs(pdn.getSize(), pdn.getTime()));

        upload.setCount(totalUpload.getCount() - baseline.getUpload().getCount());
        upload.setSize(totalUpload.getSize() - baseline.getUpload().getSize());
        upload.setTime(totalUpload.getTime() - baseline.getUpload().getTime());
        upload.setSpeed(CalculateUtils.calculateMbs(upload.getSize(), upload.getTime()));

        return result;
    }

    /**
     * Synchronized like addStat, so segmentTraffic is read as one consistent snapshot even while
     * another thread is adding a segment.
     */
    private synchronized Traffic addTraffic(Traffic t1, Traffic t2) {
        Traffic result = new Traffic();

        result.setTime(t1.getTime() + t2.getTime());
        result.setSize(t1.getSize() + t2.getSize());
        result.setCount(t1.getCount() + t2.getCount());
        result.setSpeed(CalculateUtils.calculateMbs(result.getSize(), result.getTime()));

        return result;
    }

    private void reportFullStats(StatsCallback callback) {
        Engine engine = this.engine;
        if (engine != null) {
            engine.getStats(stats -> {
                Stats combined = stats.clone();
                // clone shares the Traffic objects with stats, so CDN is replaced with a new sum
                // rather than edited in place.
                combined.setCdn(addTraffic(stats.getCdn(), segmentTraffic));
                // Updating the baseline here makes the next checkpoint report start from this full
                // report.
                updateBaseline(combined);
                long now = System.currentTimeMillis();
                combined.setDuration(now - startTime);
                checkpointTime = now;
                callback.onStatsReady(combined);

            });
        }
    }

    private void reportFromLastCheckpoint(StatsCallback callback) {
        Engine engine = this.engine;
        if (engine != null) {
            engine.getStats(stats -> {
                Traffic combinedCdn = addTraffic(stats.getCdn(), segmentTraffic);
                Stats combinedStats = stats.clone();
                combinedStats.setCdn(combinedCdn);
                // The diff must be taken before updateBaseline, which would otherwise make every
                // field zero.
                Stats result = diffStats(combinedStats);
                result.setDuration(System.currentTimeMillis() - checkpointTime);
                updateBaseline(combinedStats);
                checkpointTime = System.currentTimeMillis();
                callback.onStatsReady(result);
            });
        }

    }

    private synchronized void updateBaseline(Stats data) {
        baseline.getUpload().setTime(data.getUpload().getTime());
        baseline.getUpload().setSize(data.getUpload().getSize());
        baseline.getUpload().setCount(data.getUpload().getCount());
        baseline.getUpload().setSpeed(CalculateUtils.calculateMbs(baseline.getUpload().getSize(), baseline.getUpload().getTime()));

        baseline.getCdn().setTime(data.getCdn().getTime());
        baseline.getCdn().setSize(data.getCdn().getSize());
        baseline.getCdn().setCount(data.getCdn().getCount());
        baseline.getCdn().setSpeed(CalculateUtils.calculateMbs(baseline.getCdn().getSize(), baseline.getCdn().getTime()));

        baseline.getPdn().setTime(data.getPdn().getTime());
        baseline.getPdn().setSize(data.getPdn().getSize());
        baseline.getPdn().setCount(data.getPdn().getCount());
        baseline.getPdn().setSpeed(CalculateUtils.calculateMbs(baseline.getPdn().getSize(), baseline.getPdn().getTime()));
    }

    /**
     * Sets both clocks to the same instant; baseline is kept, so later diffs still subtract the
     * last reported totals.
     */
    void resetCheckpoint(long now) {
        checkpointTime = now;
        startTime = now;
    }

    /**
     * A type other than FULL or FROM_LAST_CHECKPOINT, or a null engine, leaves the callback
     * uncalled.
     */
    void getStats(StatType type, StatsCallback callback) {
        if (type == StatType.FULL) {
            reportFullStats(callback);
        } else if (type == StatType.FROM_LAST_CHECKPOINT) {
            reportFromLastCheckpoint(callback);
        }

    }

    /**
     * Each non-null segment adds one to count; a null segment is ignored.
     */
    public synchronized void addStat(SegmentLoadStat segment) {
        if (segment == null) {
            return;
        }
        segmentTraffic.setCount(segmentTraffic.getCount() + 1);
        segmentTraffic.setSize(segmentTraffic.getSize() + segment.getSize());
        segmentTraffic.setTime(segmentTraffic.getTime() + segment.getTime());
        segmentTraffic.setSpeed(CalculateUtils.calculateMbs(segmentTraffic.getSize(), segmentTraffic.getTime()));
    }


}

/*
 * Groups three Traffic records, named cdn, pdn and upload, with a duration, and can be copied with
 * clone.
 */
package com.dorsaren.sdk.model;

import com.dorsaren.sdk.model.stat.Traffic;
import com.dorsaren.sdk.utils.CalculateUtils;

public class Stats implements Cloneable {
    private Traffic cdn;
    private Traffic upload;
    private Traffic pdn;

    private long duration = 0;


    /**
     * Starts every counter at zero, which StatsAggregator relies on for its first diff.
     */
    public Stats() {
        this(new Traffic(0, 0, 0, 0), new Traffic(0, 0, 0, 0), new Traffic(0, 0, 0, 0));
    }

    /**
     * Arguments come in the order cdn, pdn, upload, unlike the field declarations.
     */
    public Stats(Traffic cdn, Traffic pdn, Traffic upload) {
        this.cdn = cdn;
        this.pdn = pdn;
        this.upload = upload;
    }


    /**
     * Shallow copy: the clone shares the three Traffic objects, so only replacing one through
     * setCdn keeps the original unchanged, while changing values through a getter alters both.
     */
    @Override
    public Stats clone() {
        try {
            return (Stats) super.clone();
        } catch (CloneNotSupportedException e) {
            // This copy builds fresh Traffic objects and recomputes speed from the copied size and
            // time.
            Stats clone = new Stats();

            clone.getUpload().setTime(this.getUpload().getTime());
            clone.getUpload().setSize(this.getUpload().getSize());
            clone.getUpload().setCount(this.getUpload().getCount());
            clone.getUpload().setSpeed(CalculateUtils.calculateMbs(clone.getUpload().getSize(), clone.getUpload().getTime()));

            clone.getCdn().setTime(this.getCdn().getTime());
            clone.getCdn().setSize(this.getCdn().getSize());
            clone.getCdn().setCount(this.getCdn().getCount());
            clone.getCdn().setSpeed(CalculateUtils.calculateMbs(clone.getCdn().getSize(), clone.getCdn().getTime()));


            clone.getPdn().setTime(this.getPdn().getTime());
            clone.getPdn().setSize(this.getPdn().getSize());
            clone.getPdn().setCount(this.getPdn().getCount());
            clone.getPdn().setSpeed(CalculateUtils.calculateMbs(clone.getPdn().getSize(), clone.getPdn().getTime()));

            return clone;
        }
    }

    public Traffic getCdn() {
        return cdn;
    }


    public long getDuration() {
        return duration;
    }

    public Traffic getPdn() {
        return pdn;
    }

    public Traffic getUpload() {
        return upload;
    }

    /**
     * Only cdn can be replaced; pdn and upload stay the objects given at construction.
     */
    public void setCdn(Traffic cdn) {
        this.cdn = cdn;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Debug text in which the duration is labelled aggregation time.
     */
    @Override
    public String toString() {
        return "Stats{" +
            "aggregation time: " + duration +
            " cdn=" + cdn.toString() +
            ", pdn=" + pdn.toString() +
            ", upload=" + upload.toString() +
            '}';
    }
}

/*
 * Mutable counters for one kind of traffic: a count, a size, accumulated time and a speed. Speed
 * is stored, not derived, so callers recompute it with CalculateUtils after changing size or time.
 */
package com.dorsaren.sdk.model.stat;

public class Traffic {
    private long size;
    private int count;
    private long time;
    private float speed;

    public Traffic() {
        this(0, 0, 0, 0);
    }

    /**
     * Parameters run size, count, time, speed; the no-argument constructor passes all zeros.
     */
    public Traffic(int size, int count, long time, float speed) {
        this.size = size;
        this.count = count;
        this.time = time;
        this.speed = speed;
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "Traffic{" +
            "size=" + size +
            ", count=" + count +
            ", time=" + time +
            ", speed=" + speed +
            '}';
    }
}

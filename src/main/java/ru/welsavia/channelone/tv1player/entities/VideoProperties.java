/*
 * Immutable: width, height and bitrate are set once in the constructor and only read afterwards.
 */
package ru.welsavia.channelone.tv1player.entities;

/**
 * One video track of the stream; bitrate in bits per second.
 */
public class VideoProperties {

    private final int width;
    private final int height;
    private final int bitrate;

    public VideoProperties(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    @Override
    public String toString() {
        // For 1280, 720 and 2500000 this gives VideoProperties{1280x720, bitrate=2500000}.
        return "VideoProperties{" + width + "x" + height + ", bitrate=" + bitrate + '}';
    }
}

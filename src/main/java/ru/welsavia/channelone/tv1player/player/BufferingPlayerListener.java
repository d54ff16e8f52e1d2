package ru.welsavia.channelone.tv1player.player;

/**
 * Told when the stream starts and ends buffering; the init pair covers the first buffering before
 * playback.
 */
public interface BufferingPlayerListener {

    BufferingPlayerListener Empty = new BufferingPlayerListener() {
        @Override
        public void bufferingStart() {
        }

        @Override
        public void bufferingEnd() {
        }

        @Override
        public void initBufferingStart() {
        }

        @Override
        public void initBufferingEnd() {
        }
    };

    void bufferingStart();

    void bufferingEnd();

    void initBufferingStart();

    void initBufferingEnd();
}

/*
 * Receives a video player's reports on its stream: preparing, prepared, start, pause, resume,
 * stop, seeks, mute changes, errors, subtitle availability and choice, timeline moves, buffering
 * percentage, and duration with current position.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.entities.Subtitle;

/**
 * What VideoPlayer tells about the stream it plays; times in milliseconds.
 */
public interface PlayerCallbacks {
    void onError(Exception ex);

    void onMute(boolean mute);

    void onPause();

    void onPrepared();

    void onPreparing();

    void onResume();

    void onSeekComplete();

    void onStartSeek();

    void onStarted();

    void onStop();

    void onSubtitlesChanged(Subtitle subtitles);

    void onSubtitlesReceived(boolean isReceived);

    void onTimeLineChanged(long timestamp);

    void updateBufferingInfo(int percent);

    void updateTimeInfo(int duration, int currentPosition);
}

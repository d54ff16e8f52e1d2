package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.player.model.OrbitInfo;

/**
 * The host app's listener of the player fragment. onInitValvoroTVPlayer hands it the player's API
 * once the player exists; the other calls come on the main thread.
 */
public interface ValvoroTVPlayerListener {
    void onInitValvoroTVPlayer(ValvoroTvPlayerApi playerApi);

    void onOrbitChanged(OrbitInfo orbitInfo);

    void onAdvertValvoroTVPlayer(boolean isAdvertPlaying);

    void onPausedAdvertValvoroTVPlayer();

    void onErrorValvoroTVPlayer(String message, VideoPlayer.ErrorCode errorCode);

    void onMute(boolean isMuted);

    void onTimelineChanged(long timeline);

    void onVideoResolutionChanged(int width, int height);

    void onPlayClick();

    void onPauseClick();

    void onStopClick();

    void onQualityClick();

    void onSubtitlesButtonClick();
}

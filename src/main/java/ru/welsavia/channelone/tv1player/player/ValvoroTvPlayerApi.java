/*
 * Declares what the host app can do with a running player: read its playback, position, quality,
 * volume and screen state, drive play, pause, stop and seek, switch quality and subtitles, and
 * register listeners for its events. Most listener types it takes are VideoPlayer's nested
 * interfaces, so the host hears events in the same form VideoPlayer raises them.
 */
package ru.welsavia.channelone.tv1player.player;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.Date;

import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener;
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * The player as the host app controls it, handed over in
 * ValvoroTVPlayerListener.onInitValvoroTVPlayer.
 */
public interface ValvoroTvPlayerApi {

    /**
     * The only listener type declared in this interface; setOnSeekAllowedChangeListener below
     * takes it.
     */
    interface OnSeekAllowedChangeListener {
        void onSeekAllowedChanged(boolean isSeekAllowed);
    }

    /**
     * Both subtitle calls return a boolean, so the caller learns whether the switch took effect.
     */
    boolean disableSubtitles();

    boolean enableSubtitles(Subtitle subtitle);

    int getBitrate();

    VideoPlayer.ContentType getContentType();

    long getCurrentBandwidth();

    long getCurrentPlaybackPosition();

    Date getCurrentTime();

    int getCurrentWindowIndex();

    long getDuration();

    boolean getFullScreenState();

    /**
     * getPlayerState and getState both return VideoPlayer.State.
     */
    VideoPlayer.State getPlayerState();

    String getPlayingVideoFormat();

    Quality getQuality();

    boolean getSeekState();

    VideoPlayer.State getState();

    String getSteamUrl();

    int getSummaryWatchTime();

    int getTimeFromStartWatching();

    String getTitle();

    int getVideoId();

    VolumeState getVolumeState();

    void pause();

    void resume();

    void stop();

    void seekTo(long seek);

    void setBufferingPlayerListener(BufferingPlayerListener bufferingPlayerListener);

    void setCallbacksListener(PlayerCallbacks callbacksListener);

    void setDisplay(StyledPlayerView videoView);

    void setOnBufferingChangedListener(VideoPlayer.OnBufferingChangedListener listener);

    void setOnCaptionsChangeListener(VideoPlayer.OnSubtitlesChangeListener subtitlesChangeListener);

    void setOnDurationChangeListener(VideoPlayer.OnDurationChangeListener listener);

    void setOnErrorListener(VideoPlayer.OnErrorListener listener);

    void setOnFetchAvailableQualitiesListener(VideoPlayer.OnFetchAvailableQualitiesListener listener);

    void setOnFullScreenChangeListener(OnFullScreenChangeListener onFullScreenChangeListener);

    void setOnMetadataChangeListener(VideoPlayer.OnMetadataChangeListener listener);

    void setOnQualityChangeListener(VideoPlayer.OnQualityChangeListener listener);

    void setOnSeekAllowedChangeListener(OnSeekAllowedChangeListener onSeekAllowedChangeListener);

    void setOnStateChangedListener(VideoPlayer.OnStateChangedListener listener);

    void setOnSubtitlesAvailableListener(VideoPlayer.OnSubtitlesAvailableListener listener);

    void setOnVisibilityChangeListener(OnVisibilityChangeListener onVisibilityChangeListener);

    void setOnVolumeChangedListener(VideoPlayer.OnVolumeChangedListener listener);

    /**
     * Registers the resolution listener even though its name has no set prefix; VideoPlayer has a
     * method of the same name and shape.
     */
    void onVideoResolutionChangedListener(VideoPlayer.OnVideoResolutionChangedListener listener);

    /**
     * Returns a boolean like the subtitle calls, so the caller can tell whether the quality was
     * applied.
     */
    boolean setQuality(Quality quality);

    void setToolbarListener(ValvoroPlayerToolbarListener listener);

    void setVolumeEnabled(boolean enabled);
}

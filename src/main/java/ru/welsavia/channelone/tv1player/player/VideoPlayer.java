/*
 * prepareVideo builds or reuses an ExoPlayer, picks an HLS, DASH or default media source, clears
 * the old track lists, enters PREPARING and starts a one-second ticker. The ExoPlayer listener
 * turns readiness, buffering and end of stream into setState and setBuffering calls, reads tracks
 * into quality and subtitle lists, and forwards errors. The ticker reports duration, position,
 * buffer level and the stream's clock. Quality and subtitle choices both rebuild
 * DefaultTrackSelector parameters, with quality capped by QualityRules. After release the next
 * prepareVideo builds a fresh ExoPlayer; volume and the quality rules carry over because they live
 * on this object.
 */
package ru.welsavia.channelone.tv1player.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.entities.VideoProperties;
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

/**
 * Plays one stream at a time on ExoPlayer and keeps the player's own state (State, ContentType)
 * apart from ExoPlayer's, so the panel and the trackers see PREPARING, PREPARED, STARTED, PAUSED
 * and STOPPED. All calls must come on the main thread.
 */
public class VideoPlayer {

    /**
     * prepareVideo sets PREPARING, and the ExoPlayer listener sets PREPARED (only from PREPARING)
     * and STOPPED (at stream end); STARTED and PAUSED come only from callers of setState.
     */
    public enum State {
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED
    }

    /**
     * This class never works out the content type itself; it stores whatever setState or
     * prepareVideo receive and passes it with every state notification.
     */
    public enum ContentType {
        MAIN,
        ADVERT,
        RESTRICTION,
        GEO_BLOCKED
    }

    public enum ErrorCode {
        MAIN_VIDEO,
        ADVERT
    }

    public interface OnStateChangedListener {
        /**
         * A no-op default, so setState can call the listener without a null check;
         * setOnStateChangedListener maps null to this.
         */
        OnStateChangedListener Empty = (state, contentType) -> {
        };

        void onStateChanged(State state, ContentType contentType);
    }

    public interface OnBufferingChangedListener {
        /**
         * Called only when the flag flips, and never while the state is PREPARING (see
         * setBuffering).
         */
        void onBufferingChanged(boolean isBuffering);
    }

    public interface OnSubtitlesChangeListener {
        void onSubtitlesChange(boolean isSubtitlesEnabled);
    }

    /**
     * Gets the stream's timestamp (epoch milliseconds of the frame shown) about once a second.
     */
    public interface OnMetadataChangeListener {
        void onMetadataChanged(long currentTimestamp);
    }

    public interface OnQualityChangeListener {
        OnQualityChangeListener Empty = quality -> {
        };

        void onQualityChange(Quality quality);
    }

    public interface OnVideoResolutionChangedListener {
        void onVideoResolutionChanged(int width, int height);
    }

    public interface OnDurationChangeListener {
        /**
         * The ticker calls this only when the duration differs from the last one seen, including a
         * change to or from C.TIME_UNSET.
         */
        void onDurationChanged(long durationMs);
    }

    public interface OnErrorListener {
        /**
         * Gets every ExoPlayer error except a behind-live-window error, which the player recovers
         * from without telling anyone.
         */
        void onError(Exception exception);
    }

    public interface OnFetchAvailableQualitiesListener {
        /**
         * Gets the full list of video tracks on every tracks change, even when the list is the
         * same as before.
         */
        void onFetchAvailableQualities(List<VideoProperties> qualities);
    }

    public interface OnSubtitlesAvailableListener {
        /**
         * Called only when the new subtitle list is not equal to the previous one by List.equals.
         */
        void onSubtitlesAvailable(List<Subtitle> subtitles);
    }

    public interface OnVolumeChangedListener {
        /**
         * Gets every value passed to setVolume, including 0 from muteVolume and the saved level
         * from restoreVolume.
         */
        void onVolumeChanged(float volume);
    }

    private static final String TAG = VideoPlayer.class.getSimpleName();
    /**
     * Also the first delay after startTicker, so the first tick comes about one second after
     * prepareVideo.
     */
    private static final long TICK_PERIOD_MS = 1000L;

    private final Context context;
    private final String userAgent;
    /**
     * Bound to the main looper, so every tick runs on the main thread alongside the ExoPlayer
     * calls.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Lives on this object rather than on the ExoPlayer, so caps set here survive a release and
     * are applied again by createPlayer.
     */
    private final QualityRules qualityRules = new QualityRules();

    /**
     * Null before the first prepareVideo and after release; the getters then return 0,
     * C.TIME_UNSET or null.
     */
    private ExoPlayer player;
    /**
     * Replaced by each createPlayer; release leaves it set.
     */
    private DefaultTrackSelector trackSelector;
    private StyledPlayerView display;
    private MediaSource mediaSource;

    private State currentState = State.STOPPED;
    private ContentType contentType = ContentType.MAIN;
    /**
     * Last buffering flag seen; setBuffering skips repeats and release resets it to false.
     */
    private boolean bufferingActive = false;
    /**
     * Applied to each new ExoPlayer in createPlayer, so the level carries across a rebuild.
     */
    private float volume = 1f;
    /**
     * Updated only when muting from a level above zero. Example: volume 0.6, mute gives 0 and
     * saves 0.6; a second mute saves nothing; restore returns 0.6.
     */
    private float volumeBeforeMute = 1f;
    /**
     * Both stay 0 until the first onVideoSizeChanged and are not reset by release or prepareVideo.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Starts unset, so a first tick that already knows the duration reports it; it is not reset
     * between sources.
     */
    private long lastDuration = C.TIME_UNSET;

    /**
     * Replaced on each tracks change and emptied by prepareVideo; QualityRules.select picks from
     * this list.
     */
    private List<VideoProperties> availableVideoProperties = new ArrayList<>();
    private List<Subtitle> availableSubtitles = new ArrayList<>();
    /**
     * Null means subtitles are off; selectNextSubtitle finds its place in the cycle from it.
     */
    private Subtitle selectedSubtitle = null;

    private PlayerCallbacks callbacks;
    private OnStateChangedListener onStateChangedListener = OnStateChangedListener.Empty;
    private OnBufferingChangedListener onBufferingChangedListener;
    private OnSubtitlesChangeListener onCaptionsChangeListener;
    /**
     * Gets the same enabled flag as onCaptionsChangeListener, right after it.
     */
    private OnSubtitlesChangeListener internalOnSubtitlesChangedListener;
    private OnMetadataChangeListener onMetadataChangeListener;
    private OnVideoResolutionChangedListener onVideoResolutionChangedListener;
    private OnDurationChangeListener onDurationChangeListener;
    private OnErrorListener onErrorListener;
    private OnFetchAvailableQualitiesListener onFetchAvailableQualitiesListener;
    private OnSubtitlesAvailableListener onSubtitlesAvailableListener;
    private OnVolumeChangedListener onVolumeChangedListener;

    /**
     * Each run posts itself again, so it keeps ticking until stopTicker removes it; entering
     * PAUSED does not stop it, only STOPPED and release do.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
            handler.postDelayed(this, TICK_PERIOD_MS);
        }
    };

    private final Player.Listener exoListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Buffering is cleared while the state is still PREPARING, so the end of the initial
            // load is not reported as a buffering change.
            if (playbackState == Player.STATE_READY) {
                setBuffering(false);
                // READY also comes after every later rebuffer or seek; only the first one after
                // prepareVideo moves to PREPARED.
                if (currentState == State.PREPARING) {
                    setState(State.PREPARED, contentType);
                }
            } else if (playbackState == Player.STATE_BUFFERING) {
                setBuffering(true);
            } else if (playbackState == Player.STATE_ENDED) {
                // Going to STOPPED here also stops ExoPlayer, stops the ticker and calls onStop
                // once.
                setState(State.STOPPED, contentType);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // A live stream that fell behind its window is taken back to the live edge.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW && player != null) {
                // After an error ExoPlayer sits idle, so it needs both a move to the live edge and
                // a new prepare before it plays again.
                player.seekToDefaultPosition();
                player.prepare();
                return;
            }
            Loggi.e(TAG, "playback error", error);
            if (onErrorListener != null) onErrorListener.onError(error);
            if (callbacks != null) callbacks.onError(error);
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            readTracks(tracks);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            videoWidth = videoSize.width;
            videoHeight = videoSize.height;
            if (onVideoResolutionChangedListener != null) {
                onVideoResolutionChangedListener.onVideoResolutionChanged(videoWidth, videoHeight);
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            // Only seeks lead to onSeekComplete, pairing with the onStartSeek that the seekTo
            // methods send first; other discontinuities are ignored.
            if (reason == Player.DISCONTINUITY_REASON_SEEK && callbacks != null) {
                callbacks.onSeekComplete();
            }
        }
    };

    public VideoPlayer(Context context, String userAgent) {
        // Keeps the application context when there is one, so the player does not hold on to an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    // region state

    /**
     * Moves the player to the state and tells the listeners; STARTED plays, PAUSED pauses and
     * STOPPED stops ExoPlayer. STARTED right after PREPARED is the first start (onStarted), after
     * PAUSED a resume (onResume).
     */
    public void setState(State state, ContentType contentType) {
        // The old state is kept so callbacks can tell a first start from a resume and skip
        // repeats. Example: PAUSED to STARTED calls onResume, PREPARED to STARTED calls onStarted,
        // STARTED to STARTED calls neither.
        State previous = currentState;
        this.currentState = state;
        this.contentType = contentType;
        switch (state) {
            case STARTED:
                if (player != null) player.setPlayWhenReady(true);
                if (callbacks != null) {
                    if (previous == State.PAUSED) callbacks.onResume();
                    else if (previous != State.STARTED) callbacks.onStarted();
                }
                break;
            case PAUSED:
                if (player != null) player.setPlayWhenReady(false);
                if (callbacks != null && previous != State.PAUSED) callbacks.onPause();
                break;
            // Stops ExoPlayer without releasing it, so the next prepareVideo can reuse the
            // instance when no new one is asked for.
            case STOPPED:
                if (player != null) player.stop();
                stopTicker();
                if (callbacks != null && previous != State.STOPPED) callbacks.onStop();
                break;
            case PREPARING:
                if (callbacks != null && previous != State.PREPARING) callbacks.onPreparing();
                break;
            // Unlike the other states, onPrepared has no repeat guard and fires on every call.
            case PREPARED:
                if (callbacks != null) callbacks.onPrepared();
                break;
        }
        // The state listener hears every call, even when the state did not change.
        onStateChangedListener.onStateChanged(currentState, this.contentType);
    }

    public State getCurrentState() {
        return currentState;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public boolean isBufferingActive() {
        return bufferingActive;
    }

    private void setBuffering(boolean buffering) {
        // Repeats are dropped, so listeners hear only actual changes.
        if (bufferingActive == buffering) return;
        bufferingActive = buffering;
        // The first buffering belongs to preparing, which the panel shows on its own.
        if (currentState != State.PREPARING && onBufferingChangedListener != null) {
            onBufferingChangedListener.onBufferingChanged(buffering);
        }
    }

    // endregion

    // region playback

    /**
     * Loads the source and moves to PREPARING; PREPARED follows once ExoPlayer is ready. A new
     * ExoPlayer is built when asked for, or when there is none (never built, or released).
     */
    public void prepareVideo(Context context,
                             boolean needCreateNewInstance,
                             SourceInfo sourceInfo,
                             DrmInfo drmInfo,
                             LoadControlsProperties loadControlsProperties,
                             ContentType contentType) {
        // Release runs first so the ticker and listener of any old player are removed; with no
        // player it only resets the ticker and the buffering flag.
        if (needCreateNewInstance || player == null) {
            release();
            createPlayer(context, sourceInfo, loadControlsProperties);
        }
        // A new data source factory on each call, using the constructor's user agent;
        // cross-protocol redirects let a stream move between http and https.
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context,
                new DefaultHttpDataSource.Factory()
                        .setUserAgent(userAgent)
                        .setAllowCrossProtocolRedirects(true));
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(sourceInfo.getVideoUrl().getComplete()));
        // HLS gets an HLS source, MPD and MPDP both get DASH, and any other type goes to
        // DefaultMediaSourceFactory, which infers the format from the URI.
        switch (sourceInfo.getVideoType()) {
            case HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                break;
            case MPD:
            case MPDP:
                mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                break;
            default:
                mediaSource = new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem);
                break;
        }
        // Fresh lists make readTracks compare against nothing. Example: the old source had two
        // subtitles and the new one has none; the new empty list equals this empty one, so nothing
        // is reported.
        availableVideoProperties = new ArrayList<>();
        availableSubtitles = new ArrayList<>();
        selectedSubtitle = null;
        // PREPARING is set before prepare, so the buffering that prepare starts is not reported as
        // a buffering change.
        setState(State.PREPARING, contentType);
        // The source loads but does not play until a caller sets STARTED.
        player.setPlayWhenReady(false);
        player.setMediaSource(mediaSource);
        player.prepare();
        startTicker();
    }

    private void createPlayer(Context context, SourceInfo sourceInfo, LoadControlsProperties properties) {
        trackSelector = new DefaultTrackSelector(context);
        DefaultBandwidthMeter.Builder bandwidthMeter = new DefaultBandwidthMeter.Builder(context);
        // Integer.MAX_VALUE and non-positive values count as no estimate. Example: 0 or MAX_VALUE
        // leaves the meter's default, 2000000 seeds it with 2000000.
        if (sourceInfo.getInitialBitrate() != Integer.MAX_VALUE && sourceInfo.getInitialBitrate() > 0) {
            bandwidthMeter.setInitialBitrateEstimate(sourceInfo.getInitialBitrate());
        }
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter.build());
        if (properties != null) {
            // Seconds become milliseconds, and the clamps keep DefaultLoadControl's rules that max
            // is at least min and both playback thresholds are at most min. Example: min 15, max
            // 10, playback 20, rebuffer 5 give 15000, 15000, 15000, 5000. Without properties
            // ExoPlayer's default load control is used.
            int minBufferMs = properties.getMinBufferSec() * 1000;
            int maxBufferMs = Math.max(minBufferMs, properties.getMaxBufferSec() * 1000);
            int forPlaybackMs = Math.min(minBufferMs, properties.getBufferForPlaybackSec() * 1000);
            int afterRebufferMs = Math.min(minBufferMs, properties.getBufferForPlaybackAfterRebufferSec() * 1000);
            builder.setLoadControl(new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(minBufferMs, maxBufferMs, forPlaybackMs, afterRebufferMs)
                    .build());
        }
        player = builder.build();
        player.addListener(exoListener);
        player.setVolume(volume);
        // Puts the caps back on the new track selector; Auto needs no track list, which is still
        // empty at this point.
        applyQualityRules(Quality.Auto);
        // A view set earlier through setDisplay picks up the new player here.
        if (display != null) display.setPlayer(player);
    }

    /**
     * This object stays usable after release; the next prepareVideo builds a new ExoPlayer because
     * player is null.
     */
    public void release() {
        stopTicker();
        if (player != null) {
            player.removeListener(exoListener);
            player.release();
            player = null;
        }
        bufferingActive = false;
    }

    public void setDisplay(StyledPlayerView videoView) {
        // The old view is detached only when a different view, or null, arrives, so setting the
        // same view twice keeps it attached.
        if (display != null && display != videoView) display.setPlayer(null);
        display = videoView;
        // The player may still be null here; createPlayer attaches it to this view later.
        if (display != null) display.setPlayer(player);
    }

    public void setCallbacksListener(PlayerCallbacks callbacksListener) {
        this.callbacks = callbacksListener;
    }

    public void seekTo(long positionMs) {
        if (player == null) return;
        if (callbacks != null) callbacks.onStartSeek();
        player.seekTo(positionMs);
    }

    public void seekTo(PlaybackPosition position) {
        // An empty position is ignored and sends no onStartSeek.
        if (player == null || position.isEmpty()) return;
        if (callbacks != null) callbacks.onStartSeek();
        player.seekTo(position.getWindowIndex(), position.getPositionMs());
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }

    public int getCurrentWindowIndex() {
        return player != null ? player.getCurrentMediaItemIndex() : 0;
    }

    public long getDuration() {
        // Without a player this returns C.TIME_UNSET, the same value ExoPlayer gives for an
        // unknown duration.
        return player != null ? player.getDuration() : C.TIME_UNSET;
    }

    public long getTotalBufferedDuration() {
        return player != null ? player.getTotalBufferedDuration() : 0L;
    }

    private void startTicker() {
        // Any pending tick is removed first, so repeated prepareVideo calls never run two tickers.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, TICK_PERIOD_MS);
    }

    private void stopTicker() {
        handler.removeCallbacks(ticker);
    }

    /**
     * The stream's own clock: the window start (from the playlist's program date-time) plus the
     * position in it.
     */
    private void tick() {
        if (player == null) return;
        long duration = player.getDuration();
        if (duration != lastDuration) {
            lastDuration = duration;
            if (onDurationChangeListener != null) onDurationChangeListener.onDurationChanged(duration);
        }
        if (callbacks != null) {
            // The max turns an unknown duration (C.TIME_UNSET, a negative value) into 0 before the
            // cast to int milliseconds.
            callbacks.updateTimeInfo((int) Math.max(0, duration), (int) player.getCurrentPosition());
            callbacks.updateBufferingInfo(player.getBufferedPercentage());
        }
        Timeline timeline = player.getCurrentTimeline();
        // The timeline is empty before the source has loaded, so no timestamp is reported then.
        if (timeline.isEmpty()) return;
        Timeline.Window window = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
        // Streams whose window has no start time get duration and position updates but no
        // timestamp. Example: window start 1000000 plus position 2500 gives 1002500.
        if (window.windowStartTimeMs == C.TIME_UNSET) return;
        long timestamp = window.windowStartTimeMs + player.getCurrentPosition();
        if (onMetadataChangeListener != null) onMetadataChangeListener.onMetadataChanged(timestamp);
        if (callbacks != null) callbacks.onTimeLineChanged(timestamp);
    }

    // endregion

    // region volume

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // The value is kept even without a player, and createPlayer applies it later.
        if (player != null) player.setVolume(volume);
        if (onVolumeChangedListener != null) onVolumeChangedListener.onVolumeChanged(volume);
    }

    public void muteVolume() {
        if (volume > 0f) volumeBeforeMute = volume;
        setVolume(0f);
        if (callbacks != null) callbacks.onMute(true);
    }

    public void restoreVolume() {
        // With no earlier mute, volumeBeforeMute is still 1, so this sets full volume.
        setVolume(volumeBeforeMute);
        if (callbacks != null) callbacks.onMute(false);
    }

    // endregion

    // region quality

    public Pair<Integer, Integer> getResolution() {
        // Both values are 0 until the first size change arrives.
        return new Pair<>(videoWidth, videoHeight);
    }

    /**
     * In bits per second; 0 before a video track plays.
     */
    public int getBitrate() {
        Format format = player != null ? player.getVideoFormat() : null;
        // Format.NO_VALUE is reported as 0.
        return format != null && format.bitrate != Format.NO_VALUE ? format.bitrate : 0;
    }

    public VideoProperties getSelectedVideoProperties() {
        Format format = player != null ? player.getVideoFormat() : null;
        // Null without a player or before a video format is known.
        return format != null ? new VideoProperties(format.width, format.height, format.bitrate) : null;
    }

    /**
     * Auto lets the adaptive selection choose under the caps; High, Middle and Low pin the track
     * QualityRules picks. False when no track fits the rules.
     */
    public boolean selectQuality(Quality quality) {
        return applyQualityRules(quality);
    }

    private boolean applyQualityRules(Quality quality) {
        // There is no selector before the first createPlayer, so this returns false.
        if (trackSelector == null) return false;
        QualityRules.Resolution maxResolution = qualityRules.getMaxResolution();
        // Each call clears earlier video overrides and sets the caps again, so the last call wins,
        // and the caps from QualityRules hold in every mode, Auto included.
        DefaultTrackSelector.Parameters.Builder parameters = trackSelector.buildUponParameters()
                .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                .setMaxVideoBitrate(qualityRules.getMaxBitrate())
                .setMaxVideoSize(maxResolution.getWidth(), maxResolution.getHeight());
        boolean applied = true;
        if (quality != Quality.Auto) {
            VideoProperties selected = qualityRules.select(quality, availableVideoProperties);
            TrackSelectionOverride override = selected != null ? findVideoOverride(selected) : null;
            // When select finds nothing or no current track matches, no override is set and false
            // is returned.
            if (override != null) {
                parameters.setOverrideForType(override);
            } else {
                applied = false;
            }
        }
        // The parameters are applied even on failure, so a pin that fails leaves adaptive
        // selection running under the caps.
        trackSelector.setParameters(parameters);
        return applied;
    }

    private TrackSelectionOverride findVideoOverride(VideoProperties properties) {
        if (player == null) return null;
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // Matches on bitrate and width only, and the first matching track in group order
                // wins.
                if (format.bitrate == properties.getBitrate() && format.width == properties.getWidth()) {
                    return new TrackSelectionOverride(group.getMediaTrackGroup(), i);
                }
            }
        }
        return null;
    }

    public void setAestheteCappingBitrate(Integer aestheteCappingBitrate) {
        qualityRules.setAestheteCappingBitrate(aestheteCappingBitrate);
    }

    /**
     * The forced cap comes in kilobits per second, as the capping config gives it; the rules
     * compare it with track bitrates in bits per second.
     */
    public void setForceCappingBitrate(Integer forceCappingBitrateKbps) {
        // Example: 3000 becomes 3000000; null passes through as null.
        qualityRules.setForceCappingBitrate(forceCappingBitrateKbps != null ? forceCappingBitrateKbps * 1000 : null);
    }

    public void setAutoCappingIsEnabled(boolean autoCappingIsEnabled) {
        qualityRules.setAutoCappingIsEnabled(autoCappingIsEnabled);
    }

    public void setMaxResolution(int height, int width) {
        // The arguments go to QualityRules in the same height-then-width order.
        qualityRules.setMaxResolution(height, width);
    }

    private void readTracks(Tracks tracks) {
        List<VideoProperties> videoProperties = new ArrayList<>();
        List<Subtitle> subtitles = new ArrayList<>();
        List<Tracks.Group> groups = tracks.getGroups();
        for (int g = 0; g < groups.size(); g++) {
            Tracks.Group group = groups.get(g);
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                // Video tracks from every video group land in one list for QualityRules.
                if (group.getType() == C.TRACK_TYPE_VIDEO) {
                    videoProperties.add(new VideoProperties(format.width, format.height, format.bitrate));
                } else if (group.getType() == C.TRACK_TYPE_TEXT) {
                    // Falls back from label to language to a 1-based count of subtitles found so
                    // far. Example: a third text track with neither gets "3".
                    String label = format.label != null ? format.label
                            : (format.language != null ? format.language : String.valueOf(subtitles.size() + 1));
                    // The group and track indexes are stored so enableSubtitles can find the same
                    // track in the current tracks later.
                    subtitles.add(new Subtitle(label, g, i));
                }
            }
        }
        availableVideoProperties = videoProperties;
        if (onFetchAvailableQualitiesListener != null) {
            onFetchAvailableQualitiesListener.onFetchAvailableQualities(videoProperties);
        }
        // The subtitle listeners are called only when the list changes, by List.equals on
        // Subtitle.
        if (!subtitles.equals(availableSubtitles)) {
            availableSubtitles = subtitles;
            if (callbacks != null) callbacks.onSubtitlesReceived(!subtitles.isEmpty());
            if (onSubtitlesAvailableListener != null) onSubtitlesAvailableListener.onSubtitlesAvailable(subtitles);
        }
    }

    // endregion

    // region subtitles

    /**
     * Off, then each subtitle in turn, then off again.
     */
    public void selectNextSubtitle() {
        // Without subtitles the call does nothing.
        if (availableSubtitles.isEmpty()) return;
        // indexOf plus one moves to the next entry. Example: with three subtitles and the third
        // selected, index 3 is past the end, so subtitles turn off; a selected subtitle no longer
        // in the list gives -1 + 1 = 0, the first.
        int index = selectedSubtitle == null ? 0 : availableSubtitles.indexOf(selectedSubtitle) + 1;
        if (index >= availableSubtitles.size()) {
            disableSubtitles();
        } else {
            enableSubtitles(availableSubtitles.get(index));
        }
    }

    public boolean enableSubtitles(Subtitle subtitle) {
        // Returns false when there is no selector, no player, no subtitle, or one that fails
        // isValid.
        if (trackSelector == null || player == null || subtitle == null || !subtitle.isValid()) return false;
        List<Tracks.Group> groups = player.getCurrentTracks().getGroups();
        // An out-of-range group index returns false; the track index is not checked here.
        if (subtitle.getGroupIndex() >= groups.size()) return false;
        Tracks.Group group = groups.get(subtitle.getGroupIndex());
        // Turns text tracks back on and pins this track, replacing any earlier text override.
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), subtitle.getTrackIndex())));
        selectedSubtitle = subtitle;
        notifySubtitles(true);
        return true;
    }

    public boolean disableSubtitles() {
        if (trackSelector == null) return false;
        // Clears the text override as well as turning text off, so a later enable starts from no
        // pin.
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true));
        selectedSubtitle = null;
        notifySubtitles(false);
        return true;
    }

    private void notifySubtitles(boolean enabled) {
        // Callbacks get the selected Subtitle, null when off; the other two listeners get only the
        // flag.
        if (callbacks != null) callbacks.onSubtitlesChanged(selectedSubtitle);
        if (onCaptionsChangeListener != null) onCaptionsChangeListener.onSubtitlesChange(enabled);
        if (internalOnSubtitlesChangedListener != null) internalOnSubtitlesChangedListener.onSubtitlesChange(enabled);
    }

    // endregion

    // region listeners

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.onStateChangedListener = listener != null ? listener : OnStateChangedListener.Empty;
    }

    public void setOnBufferingChangedListener(OnBufferingChangedListener listener) {
        this.onBufferingChangedListener = listener;
    }

    public void setOnCaptionsChangeListener(OnSubtitlesChangeListener listener) {
        this.onCaptionsChangeListener = listener;
    }

    public void setInternalOnSubtitlesChangedListener(OnSubtitlesChangeListener listener) {
        this.internalOnSubtitlesChangedListener = listener;
    }

    public void setOnMetadataChangeListener(OnMetadataChangeListener listener) {
        this.onMetadataChangeListener = listener;
    }

    public void onVideoResolutionChangedListener(OnVideoResolutionChangedListener listener) {
        this.onVideoResolutionChangedListener = listener;
    }

    public void setOnDurationChangeListener(OnDurationChangeListener listener) {
        this.onDurationChangeListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnFetchAvailableQualitiesListener(OnFetchAvailableQualitiesListener listener) {
        this.onFetchAvailableQualitiesListener = listener;
    }

    public void setOnSubtitlesAvailableListener(OnSubtitlesAvailableListener listener) {
        this.onSubtitlesAvailableListener = listener;
    }

    public void setOnVolumeChangedListener(OnVolumeChangedListener listener) {
        this.onVolumeChangedListener = listener;
    }

    // endregion
}

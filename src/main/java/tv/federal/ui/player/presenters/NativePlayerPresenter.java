/*
 * Plays one channel's HLS stream in an ExoPlayer and runs viewing statistics alongside it. The
 * constructor pairs the channel with its native source and picks the channel's stats and ad
 * entries by id. onFirstViewAttach builds and prepares the player, and screen resume and pause
 * start and stop playback, the stats loop and the program refresh. Player errors are routed by
 * HTTP code: 404 moves to the next source or starts polling the stream, and 403 reloads the
 * channel list for a fresh stream. The stopped flag is shared by the error listener, play/pause
 * and resume, and decides whether playback and stats restart.
 */
package tv.federal.ui.player.presenters;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import moxy.InjectViewState;

import okhttp3.ResponseBody;

import tv.federal.BaseApplication;
import tv.federal.data.models.ChannelModel;
import tv.federal.data.models.StreamQuality;
import tv.federal.data.responses.Adfox;
import tv.federal.data.responses.IChannelSource;
import tv.federal.data.responses.NativeSource;
import tv.federal.data.responses.Stats;
import tv.federal.di.services.ApiService.MediascopeApi;
import tv.federal.di.services.exceptions.ApiException;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.presenters.BasePlayerPresenter;
import tv.federal.ui.player.models.ProgramModel;
import tv.federal.ui.player.views.NativePlayerView;
import tv.federal.utils.ParamsEncoder;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

@InjectViewState
public class NativePlayerPresenter extends BasePlayerPresenter<NativePlayerView> {

  /**
   * Replaced when runUpdateStreamTask reloads the channel; provideQualityChanged sets the quality
   * on it before reading getStream again.
   */
  private ChannelModel channel;
  /**
   * Null until onFirstViewAttach creates it and again after onDestroy; also null if the channel
   * had no stream, because no player is built then.
   */
  private ExoPlayer exoPlayer;

  /**
   * Makes the ad tick fire only on the first resume of this presenter instance.
   */
  private boolean isFirstResumed = true;
  /**
   * Set by a pause click or a player error; while true, resume restarts neither playback nor the
   * stats loop, and the play/pause button means play.
   */
  private boolean stopped = false;

  /**
   * Null when the stats list has no entry with this channel's id; both stats paths then return at
   * once without sending.
   */
  private final Stats.Gpm.Data statsData;
  private final Adfox.DataItem adfoxData;
  /**
   * Chooses between moving to the next source and polling the same stream on a 404, and controls
   * the next-source button.
   */
  private final boolean hasMoreSources;

  /**
   * Guards creating and disposing sendStatsTask, which happens from resume, pause, the play and
   * pause clicks and stopPlayer.
   */
  private final Object sendStatsTaskLock = new Object();

  @Nullable
  private volatile Disposable sendStatsTask;
  @Nullable
  private Disposable checkStreamAvailableTask;
  @Nullable
  private Disposable updateProgramTask;

  private boolean isMuted = false;

  /**
   * The pattern has a literal 'Z', so the constructor sets UTC on this format to read program
   * times as UTC rather than device time.
   */
  private final SimpleDateFormat sdf = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

  public NativePlayerPresenter(IChannel channel, NativeSource source, Stats stats, boolean hasMoreSources) {
    super(channel.getId(), channel.getName());
    this.channel = new ChannelModel(channel, source);
    // Both lookups use the incoming channel's id and may return null; later code checks statsData
    // and adfoxData before use.
    this.statsData = findChannelGpmData(stats.getGpm().getData(), channel);
    this.adfoxData = findChannelAdfoxData(stats.getAdfox().getItems(), channel);

    this.sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    this.hasMoreSources = hasMoreSources;
  }

  /**
   * Linear scan by channel id; the first match wins if ids repeat, and null means no ad tick is
   * sent.
   */
  @Nullable
  private Adfox.DataItem findChannelAdfoxData(List<Adfox.DataItem> adfoxData, IChannel channel) {
    for (Adfox.DataItem adfox : adfoxData) {
      if (adfox.getChannelID() == channel.getId()) {
        return adfox;
      }
    }
    return null;
  }

  @Override
  public void attachView(NativePlayerView view) {
    super.attachView(view);
    // The view receives whatever player exists at this point, so it can rebind to the same
    // instance after a reattach.
    getViewState().onAttachPlayerToView(exoPlayer);
  }

  /**
   * Used on the reloaded channel list; returns the first channel whose id matches, or null.
   */
  @Nullable
  private IChannel findChannelByID(int id, List<? extends IChannel> channels) {
    for (IChannel channel : channels) {
      if (channel.getId() == id) {
        return channel;
      }
    }
    return null;
  }

  @Nullable
  private Stats.Gpm.Data findChannelGpmData(List<Stats.Gpm.Data> dataList, IChannel channel) {
    for (Stats.Gpm.Data data : dataList) {
      if (data.getId() == channel.getId()) {
        return data;
      }
    }
    return null;
  }

  private void pausePlayer() {
    if (exoPlayer != null) {
      exoPlayer.setPlayWhenReady(false);
    }
  }

  /**
   * Releasing frees the player's decoders and network resources; nulling the field makes
   * pausePlayer skip it afterwards.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (exoPlayer != null) {
      exoPlayer.release();
      exoPlayer = null;
    }
  }

  @Override
  protected void onFirstViewAttach() {
    super.onFirstViewAttach();

    // Without any stream the view closes and no player is built, so the rest of setup is skipped.
    if (!channel.hasAnyStream()) {
      getViewState().closeChannel();
      return;
    }

    getViewState().onShowQualitySettings(channel.isShowQualitySettings());
    getViewState().onSetScale(getScale(channel.getId()));

    if (channel.getStartAsValvoro()) {
      getViewState().showValvoroLogo();
    }

    getViewState().showNextSourceButton(hasMoreSources);
    if (hasMoreSources) {
      // The tooltip shows once per install: the flag is written as soon as it is found unset,
      // before the view is asked to show it.
      boolean isShown = PreferenceUtils.getPref().getBoolean("key_is_shown_next_source_tooltip", false);
      if (!isShown) {
        PreferenceUtils.edit().putBoolean("key_is_shown_next_source_tooltip", true).apply();
        getViewState().setShowNextSourceTooltip(true);
      }
    }

    // Creation must come first, because prepareExoPlayer sets the media source on the field.
    createExoPlayer();
    prepareExoPlayer(channel.getStream());
  }

  private void createExoPlayer() {
    exoPlayer = new SimpleExoPlayer.Builder(BaseApplication.getAppComponent().getContext())
            .build();

    exoPlayer.addListener(new Player.Listener() {
      @Override
      public void onPlaybackStateChanged(int playbackState) {
        // Each entry into buffering logs one analytics event with the channel name; the view gets
        // every state change.
        if (playbackState == Player.STATE_BUFFERING) {
          Bundle bundle = new Bundle();
          bundle.putString("channel", channelName);
          firebaseAnalytics.logEvent("buffering", bundle);
        }
        getViewState().updateBuffering(playbackState);
      }

      @Override
      public void onPlayerError(PlaybackException error) {
        // Marking stopped lets the play button re-prepare the player, which is left idle after an
        // error.
        stopped = true;

        Throwable cause = error.getCause();
        // Only HTTP status failures are split by code: 404 means the stream is gone, 403 means its
        // URL needs renewing, and other codes are reported to Crashlytics.
        if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
          int code = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
          if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            if (hasMoreSources) {
              getViewState().onNextSource();
            } else {
              runCheckStreamAvailableTask(channel.getStream());
            }
          } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
            runUpdateStreamTask();
          } else {
            FirebaseCrashlytics.getInstance().recordException(cause);
          }
        } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
          Log.w("NativePlayerPresenter", cause.getMessage(), cause);
        } else {
          FirebaseCrashlytics.getInstance().recordException(cause);
        }
      }
    });

    getViewState().setChannelLogo(channel.getLogo());
  }

  /**
   * Builds a fresh HLS source for the URL and replaces whatever media the player had, so quality
   * changes and stream recovery reuse one player. Chunkless preparation lets the player start from
   * playlist information without first loading segments.
   */
  private void prepareExoPlayer(String streamUrl) {
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(BaseApplication.getAppComponent().getContext()).build();
    DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(BaseApplication.getAppComponent().getContext(),
        Util.getUserAgent(BaseApplication.getAppComponent().getContext(),
            "appName"), bandwidthMeter);
    MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
        .setAllowChunklessPreparation(true)
        .createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)));
    exoPlayer.setMediaSource(mediaSource);
    exoPlayer.prepare();
  }

  @Override
  public void provideScreenResumed() {
    super.provideScreenResumed();
    getViewState().setMute(isMuted);

    // Resume restarts playback and the stats loop only if neither a pause click nor an error
    // stopped them.
    if (!stopped) {
      exoPlayer.setPlayWhenReady(true);
      runSendingStatsTask();
    }
    // The program refresh runs even when playback is stopped; pause disposes it, so each resume
    // starts a new one.
    runProgramUpdateTask(channel.getId());

    if (isFirstResumed) {
      isFirstResumed = false;
      sendAdfoxTick(adfoxData);
    }
  }

  @Override
  public void provideScreenPaused() {
    super.provideScreenPaused();
    getViewState().setShowNextSourceTooltip(false);
    // stopPlayer sends a last stats tick only while playing and leaves stopped unchanged, so the
    // next resume plays again.
    stopPlayer();

    if (updateProgramTask != null && !updateProgramTask.isDisposed()) {
      updateProgramTask.dispose();
    }

    if (checkStreamAvailableTask != null && !checkStreamAvailableTask.isDisposed()) {
      checkStreamAvailableTask.dispose();
    }
  }

  public void providePlayPauseClick() {
    if (stopped) {
      // The stopped flag decides the action, so after an error the same button restarts the
      // stream.
      providePlayClick();
    } else {
      providePauseClick();
    }
  }

  public void provideQualityClick() {
    // Ignored when the channel hides quality settings, so the dialog never opens without qualities
    // to show.
    if (channel.isShowQualitySettings()) {
      getViewState().showQualitySettings(channel.getStreamQuality());
    }
  }

  public void provideVolumeClick() {
    isMuted = !isMuted;
    // Volume is either 0 or 1; the view is told so its mute icon matches.
    exoPlayer.setVolume(isMuted ? 0.0f : 1.0f);
    getViewState().setMute(isMuted);
  }

  public void stopPlayer() {
    if (!stopped) {
      pausePlayer();
      sendStats();
    }
    // A player error stops playback but not the task, so it is disposed whatever stopped says.
    synchronized (sendStatsTaskLock) {
      if (sendStatsTask != null && !sendStatsTask.isDisposed()) {
        sendStatsTask.dispose();
      }
    }
  }

  /**
   * Re-prepares with the stream of the new quality and starts playback at once, whatever the
   * stopped flag says.
   */
  public void provideQualityChanged(StreamQuality streamQuality) {
    channel.setQuality(streamQuality);
    prepareExoPlayer(channel.getStream());
    exoPlayer.setPlayWhenReady(true);
  }

  private void providePauseClick() {
    // Setting stopped first keeps resume from restarting playback; one final stats tick is sent
    // before the periodic loop is disposed.
    stopped = true;
    exoPlayer.setPlayWhenReady(false);
    sendStats();
    synchronized (sendStatsTaskLock) {
      if (sendStatsTask != null && !sendStatsTask.isDisposed()) {
        sendStatsTask.dispose();
      }
    }
  }

  private void providePlayClick() {
    stopped = false;
    // After an error the player sits in STATE_IDLE, so the stream must be prepared again before it
    // can play.
    if(exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
      prepareExoPlayer(channel.getStream());
    }
    exoPlayer.setPlayWhenReady(true);
    runSendingStatsTask();
  }

  /*** PRIVATE METHODS ***/

  // Polls the stream every 3 seconds and restarts playback once it answers with HTTP 200.
  private void runCheckStreamAvailableTask(String streamUrl) {
    // Disposing any earlier poll keeps a single poll running when several 404s arrive.
    if (checkStreamAvailableTask != null && !checkStreamAvailableTask.isDisposed()) {
      checkStreamAvailableTask.dispose();
    }

    // The first check also waits 3 seconds, giving the server time before the first retry.
    checkStreamAvailableTask = Observable.interval(3, 3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .map(aLong -> {
              URL url = new URL(streamUrl);
              HttpURLConnection connection = null;
              try {
                connection = (HttpURLConnection) url.openConnection();
                // Only the status code is read; the connection is closed in finally even when the
                // code cannot be read.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
              } finally {
                if (connection != null) {
                  connection.disconnect();
                }
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(isAvailable -> {
              if (isAvailable) {
                prepareExoPlayer(streamUrl);
                exoPlayer.setPlayWhenReady(true);
              }
            })
            .retryWhen(observable -> observable)
            .takeUntil(isAvailable -> isAvailable)
            .subscribe();
  }

  private void runProgramUpdateTask(long channelID) {
    // Interval 0 fetches the program at once, then every 30 seconds; an error waits 3 seconds and
    // resubscribes, which fetches again right away.
    updateProgramTask =  Observable.interval(0, 30, TimeUnit.SECONDS)
            .flatMap(aLong -> mCoreServices.getApiService().getApi().getProgram(channelID))
            .retryWhen(observable -> observable.delay(3, TimeUnit.SECONDS))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
              ProgramModel programModel = new ProgramModel(response.getCurrent(), response.getNext(),
                      response.getDuration(), response.getNextProgramStart());
              getViewState().setProgram(programModel);
            }, throwable -> {
              if (!isNetworkException(throwable)) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
              }
            });
  }

  // Reloads the channel list and restarts playback with the first native source of this channel.
  private void runUpdateStreamTask() {
    // Called on a 403; the reloaded list is searched for this channel's id on the io thread.
    mCoreServices.getApiService().getApi().getChannels("https://api.streaming.example/v1/android/light",
        ParamsEncoder.INSTANCE.encodeChannelsParams(
            Utils.getFirstInstallTime(BaseApplication.getAppComponent().getContext()),
            Utils.getAppLaunchNumber(),
            Utils.getDeviceId(),
            Utils.getWatchTime()))
        .map(channels -> findChannelByID(channel.getId(), channels.getChannels()))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(reloadedChannel -> {
          if (reloadedChannel != null) {
            // Only the first NativeSource of the reloaded channel is used; other source types are
            // skipped.
            for (IChannelSource source : reloadedChannel.getSources()) {
              if (source instanceof NativeSource) {
                // Replacing channel changes which URL later stats ticks and re-preparations use;
                // if the new model has no stream, the view closes.
                channel = new ChannelModel(reloadedChannel, (NativeSource) source);
                if (channel.hasAnyStream()) {
                  prepareExoPlayer(channel.getStream());
                  exoPlayer.setPlayWhenReady(true);
                } else {
                  getViewState().closeChannel();
                }
                break;
              }
            }
          }
        }, throwable -> Log.e("NativePlayerPresenter", throwable.getMessage(), throwable));
  }

  private void runSendingStatsTask() {
    // Without sending enabled on the channel or stats data for it there is nothing to report, so
    // no loop starts.
    if (!channel.getSendStats() || statsData == null) {
      return;
    }

    synchronized (sendStatsTaskLock) {
      // Disposing the earlier loop first ensures only one stats loop runs after repeated resumes
      // or play clicks.
      if (sendStatsTask != null && !sendStatsTask.isDisposed()) {
        sendStatsTask.dispose();
      }

      // Interval 0 sends a tick at once, then every 30 seconds; an error waits 1 second and
      // resubscribes, which sends a fresh tick immediately.
      sendStatsTask = Observable.interval(0, 30, TimeUnit.SECONDS)
              .flatMap(aLong -> sendStatsObservable())
              .retryWhen(observable -> observable.delay(1, TimeUnit.SECONDS))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(response -> {
              }, new ApiException() {
                @Override
                public void call(String error) {
                  Log.i("NativePlayerPresenter", error);
                }
              });
    }
  }

  private void sendAdfoxTick(Adfox.DataItem adfoxData) {
    if (adfoxData == null) return;
    // A second guard: the entry must carry this presenter's channelID before any tick is sent.
    if (adfoxData.getChannelID() != channelID) return;

    // Added to the inherited disposable container rather than a field, so no other method here
    // cancels it.
    disposable.add(mCoreServices.getApiService().getApi()
        .sendAdfoxTick(adfoxData.getUrl())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            response -> Log.i("NativePlayerPresenter",
                "Successful adfox tick, channel: " + channelName + ", url: " + adfoxData.getUrl()),
            throwable -> Log.w("NativePlayerPresenter", throwable.getMessage(), throwable)
        )
    );
  }

  private void sendStats() {
    if (!channel.getSendStats() || statsData == null) {
      return;
    }
    // A one-shot request that no field holds, so stopPlayer and the pause click cannot cancel it.
    sendStatsObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
            }, new ApiException() {
              @Override
              public void call(String error) {
                Log.i("NativePlayerPresenter", error);
              }
            });
  }

  // Creates the stats API client from the channel settings first if it does not exist yet.
  private Observable<ResponseBody> sendStatsObservable() {
    // The current stream URL supplies the path and the wmsAuthSign query value for both stats
    // requests.
    Uri url = Uri.parse(channel.getStream());
    // When no stats client exists yet, the channel list is fetched to read the stats server and
    // create the client before the first request.
    if (mCoreServices.getApiService().getStatsApi() == null) {
      return mCoreServices.getApiService()
              .getApi()
              .getChannels("https://api.streaming.example/v1/android/light",
                  ParamsEncoder.INSTANCE.encodeChannelsParams(
                      Utils.getFirstInstallTime(BaseApplication.getAppComponent().getContext()),
                      Utils.getAppLaunchNumber(),
                      Utils.getDeviceId(),
                      Utils.getWatchTime()))
              .flatMap(response -> {
                mCoreServices.getApiService()
                        .createStatsApiClient(response.getSettings().getStats().getGpm().getServer());
                return statsResponse(url.getPath(), url.getQueryParameter("wmsAuthSign"));
              });
    } else {
      return statsResponse(url.getPath(), url.getQueryParameter("wmsAuthSign"));
    }
  }

  // Reads the session id from the playlist, fetches the chunk list and reports its program time.
  private Observable<ResponseBody> statsResponse(String path, String wmsAuthSign) {
    // getStatsApi is read when statsResponse is called, which is why the null branch calls it only
    // after createStatsApiClient has run.
    return Observable.just(mCoreServices.getApiService().getStatsApi())
            .flatMap(statsApi -> statsApi.getChunk(path, wmsAuthSign)
                    .flatMap(response -> {
                      // The fourth playlist line must be a URI whose nimblesessionid value parses
                      // as a long; fewer lines or a bad value fail this tick's stream.
                      String[] chunks = response.string().split("\\n");
                      // Every occurrence of "playlist" becomes "chunks", for example
                      // "/live/playlist.m3u8" becomes "/live/chunks.m3u8".
                      String countingPath = path.replace("playlist", "chunks");
                      long sessionId = Long.valueOf(Uri.parse(chunks[3]).getQueryParameter("nimblesessionid"));
                      return mCoreServices.getApiService()
                              .getStatsApi()
                              .getDates(countingPath, sessionId, wmsAuthSign);
                    }))
            .flatMap(response -> {
              long timestamp = getTimestamp(response.string());
              // Only a positive program time leads to a counter tick; otherwise this tick is skipped.
              if (timestamp > 0) {
                return tickCounter(timestamp);
              } else {
                return Observable.empty();
              }
            });
  }

  // Returns the first #EXT-X-PROGRAM-DATE-TIME of the playlist in seconds, or -1.
  private long getTimestamp(String body) {
    // Only the first tag line counts, and text before the tag on that line stays in the value.
    String[] lines = body.split("\\n");
    String programDateTime = null;
    for (String line : lines) {
      if (line.contains("#EXT-X-PROGRAM-DATE-TIME:")) {
        programDateTime = line.replace("#EXT-X-PROGRAM-DATE-TIME:", "");
        break;
      }
    }
    if (programDateTime != null) {
      try {
        // DateFormat.parse reads a leading match, so trailing characters such as a carriage return
        // do not fail it; milliseconds are divided by 1000, so 1500 ms gives 1 second.
        return sdf.parse(programDateTime).getTime() / 1000;
      } catch (ParseException e) {
        // A parse failure is reported and falls through to -1, which makes the caller skip the
        // tick.
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
    return -1;
  }

  private Observable<ResponseBody> tickCounter(long fts) {
    // Builds one path string of name:value pairs joined by colons; fts is the program time in
    // seconds, vts the device time in seconds, and evtp is fixed at 1.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(MediascopeApi.Params.catid).append(":").append(statsData.getCatid()).append(":")
            .append(MediascopeApi.Params.vcid).append(":").append(statsData.getVcid()).append(":")
            .append(MediascopeApi.Params.vcver).append(":").append(statsData.getVcver()).append(":")
            .append(MediascopeApi.Params.fts).append(":").append(fts).append(":")
            .append(MediascopeApi.Params.vts).append(":").append(System.currentTimeMillis() / 1000).append(":")
            .append(MediascopeApi.Params.evtp).append(":").append(1).append(":")
            .append(MediascopeApi.Params.dvtp).append(":").append(statsData.getDvtp()).append(":")
            .append(MediascopeApi.Params.adid).append(":").append(Utils.getDeviceId()).append(":")
            .append(MediascopeApi.Params.advid).append(":").append(Utils.getAdvertisingID()).append(":");

    // The MAC pair is added only when a non-empty value exists; its colons are removed so it
    // cannot split pairs, for example "AA:BB" becomes "AABB".
    String mac = Utils.getMACAddress();
    if (mac != null && !mac.isEmpty()) {
      mac = mac.replace(":", "");
      stringBuilder.append(MediascopeApi.Params.mac).append(":").append(mac).append(":");
    }

    // After the app pair come "**", the account name, a fixed "/ru/UTF-8/" segment, tmsec=name and
    // a trailing slash.
    stringBuilder.append(MediascopeApi.Params.app).append(":").append("tv.federal.channels").append("**")
            .append(statsData.getAccountName())
            .append("/ru/UTF-8/")
            .append(MediascopeApi.Params.tmsec).append("=")
            .append(statsData.getTmsecName())
            .append("/");

    // The whole built string goes to the counter API as a single argument.
    return mCoreServices.getApiService()
            .getMediascopeApi()
            .tickCounter(stringBuilder.toString());
  }
}

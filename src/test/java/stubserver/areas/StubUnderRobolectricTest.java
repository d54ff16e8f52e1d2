/*
 * Runs the app's network code and ExoPlayer inside Robolectric, against a stub server that each
 * test starts and try-with-resources closes. The first test follows the channel list through the
 * app's own API and checks both what the app parsed and what the stub decoded. The second prepares
 * an HLS player on a native channel's playlist and steps the main looper until it plays.
 */
package stubserver.areas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.AppRun;
import stubserver.StubServer;
import tv.federal.data.responses.Channels;
import tv.federal.data.responses.IChannelSource;
import tv.federal.data.responses.NativeSource;
import tv.federal.data.responses.ValvoroSource;
import tv.federal.data.responses.WebviewSource;
import tv.federal.di.modules.RetrofitModule;
import tv.federal.domain.entities.AdsType;
import tv.federal.domain.entities.IChannel;
import tv.federal.utils.ParamsEncoder;

/**
 * The run's host names and certificate reach the stub from inside Robolectric: the app's own API
 * client (RetrofitModule, okhttp) gets and parses the channel list with the properties ParamsEncoder
 * makes, and ExoPlayer (HttpURLConnection) plays a live stream of the channel list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubUnderRobolectricTest {

    @Test
    public void appGetsTheChannelListItEncodedItsPropertiesFor() throws Exception {
        try (StubServer server = StubServer.start()) {
            // provideApi gives the app's API. blockingFirst waits for the request and returns the
            // parsed list.
            Channels channels = new RetrofitModule().provideApi()
                    .getChannels("https://api.streamhub.example/v1/android/light",
                            ParamsEncoder.INSTANCE.encodeChannelsParams(1700000000000L, 3, "dev-42", 120))
                    .blockingFirst();
            // Collects the concrete source classes, so the check is that the parser built each of
            // the three kinds from the stub's list.
            Set<Class<?>> sourceTypes = new HashSet<>();
            for (IChannel channel : channels.getChannels()) {
                for (IChannelSource source : channel.getSources()) {
                    sourceTypes.add(source.getClass());
                }
            }
            assertEquals(Set.of(NativeSource.class, ValvoroSource.class, WebviewSource.class), sourceTypes);
            assertEquals(AdsType.admob, channels.getSettings().getAd().getProvider());
            assertEquals("stats.streamhub.example", channels.getSettings().getStats().getGpm().getServer());
            // The stub records each request. For the channel list, its first note is the
            // properties JSON it decoded, which must hold the values given to ParamsEncoder.
            String decoded = server.requests().stream()
                    .filter(r -> r.path().equals("/v1/android/light")).findFirst().get().notes().get(0);
            assertTrue(decoded, decoded.contains("\"launchNumber\":3") && decoded.contains("\"deviceId\":\"dev-42\""));
        }
    }

    @Test
    public void playerPlaysANativeChannelsLiveStream() throws Exception {
        AppRun.installDecoders();
        try (StubServer server = StubServer.start()) {
            ExoPlayer player = new ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
            player.setMediaSource(new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory())
                    .createMediaSource(MediaItem.fromUri("https://cdn.streamhub.example/live/federal-one/playlist.m3u8")));
            player.prepare();
            player.play();
            Instant end = Instant.now().plusSeconds(30);
            // ExoPlayer posts its state changes to the main looper, which Robolectric runs only
            // when told. idleFor moves that looper's clock, and the sleep gives the loading
            // threads real time. The loop ends when playing starts or after 30 s.
            while (!player.isPlaying() && Instant.now().isBefore(end)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertTrue(player.isPlaying());
            player.release();
            // A segment answered with 200 shows that media was fetched from the stub, not only the
            // playlist.
            assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith(".ts") && r.status() == 200));
        }
    }
}

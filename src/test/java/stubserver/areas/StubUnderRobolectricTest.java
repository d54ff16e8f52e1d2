package stubserver.areas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
 * makes, and ExoPlayer's DefaultHttpDataSource (HttpURLConnection) gets a stream segment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubUnderRobolectricTest {

    @Test
    public void appAndPlayerClientsReachTheStubOverHttps() throws Exception {
        try (StubServer server = StubServer.start()) {
            Channels channels = new RetrofitModule().provideApi()
                    .getChannels("https://api.streamhub.example/v1/android/light",
                            ParamsEncoder.INSTANCE.encodeChannelsParams(1700000000000L, 3, "dev-42", 120))
                    .blockingFirst();
            Set<Class<?>> sourceTypes = new HashSet<>();
            for (IChannel channel : channels.getChannels()) {
                for (IChannelSource source : channel.getSources()) {
                    sourceTypes.add(source.getClass());
                }
            }
            assertEquals(Set.of(NativeSource.class, ValvoroSource.class, WebviewSource.class), sourceTypes);
            assertEquals(AdsType.admob, channels.getSettings().getAd().getProvider());
            assertEquals("stats.streamhub.example", channels.getSettings().getStats().getGpm().getServer());
            String decoded = server.requests().get(0).notes().get(0);
            assertTrue(decoded, decoded.contains("\"launchNumber\":3") && decoded.contains("\"deviceId\":\"dev-42\""));

            DefaultHttpDataSource source = new DefaultHttpDataSource.Factory().createDataSource();
            source.open(new DataSpec(Uri.parse("https://cdn.streamhub.example/live/federal-one/7.ts")));
            ByteArrayOutputStream segment = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
                segment.write(buffer, 0, n);
            }
            source.close();
            // an MPEG-TS segment: 188-byte packets starting with the sync byte
            assertTrue(segment.size() > 0 && segment.size() % 188 == 0);
            assertEquals(0x47, segment.toByteArray()[0]);
        }
    }
}

package stubserver.areas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.io.ByteArrayOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The run's host names and certificate reach the stub from inside Robolectric: through okhttp as
 * the app's API clients, and through ExoPlayer's DefaultHttpDataSource (HttpURLConnection) as the
 * player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubUnderRobolectricTest {

    @Test
    public void appClientsReachTheStubOverHttps() throws Exception {
        try (StubServer server = StubServer.start()) {
            try (Response r = new OkHttpClient().newCall(new Request.Builder()
                    .url("https://api.streaming.example/v1/android/light").build()).execute()) {
                assertEquals(400, r.code());
            }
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
            assertEquals("https", server.requests().get(1).scheme());
        }
    }
}

/*
 * Checks the stub server's answers over HTTPS. The channel list decodes a Base64 properties
 * parameter, reports the caller's address and follows the update setting, and bad properties get
 * 400. A fail setting changes one path's status, and HlsArea.media builds a live playlist from the
 * time. One server serves the whole class, so a test that changes a setting clears it again in a
 * finally block.
 */
package stubserver.areas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

/** The stub server's own rules, through its HTTPS interface on the app's host names. */
public class StubServerTest {
    private static StubServer server;
    private final OkHttpClient client = new OkHttpClient();

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    private static String properties(String json) {
        // Uses the URL-safe Base64 alphabet, which avoids + and /, on the UTF-8 bytes of the JSON.
        return Base64.getUrlEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private Response get(String url) throws Exception {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    @Test
    public void channelListAnswersTheCallerAndTheUpdateSetting() throws Exception {
        String props = properties("{\"installTime\":1700000000000,\"launchNumber\":3,\"deviceId\":\"dev-42\",\"watchTime\":120}");
        server.set("update", "required");
        try (Response r = get("https://api.streamhub.example/v1/android/light?properties=" + props)) {
            assertEquals(200, r.code());
            JsonObject answer = JsonParser.parseString(r.body().string()).getAsJsonObject();
            // The stub is reached over loopback, so the address it reports for the caller is a
            // 127.x one.
            assertTrue(answer.getAsJsonObject("user").get("ip").getAsString().startsWith("127."));
            JsonObject update = answer.getAsJsonObject("settings").getAsJsonObject("update");
            assertTrue(update.get("needUpdate").getAsBoolean());
            assertFalse(update.get("canSkip").getAsBoolean());
        } finally {
            server.set("update", null);
        }
    }

    @Test
    public void propertiesThatDoNotDecodeGet400() throws Exception {
        // Four ways to fail: an empty value, characters outside Base64, valid Base64 of a JSON
        // array instead of an object, and an object without deviceId. The assertion message names
        // the failing input.
        for (String bad : new String[]{"", "not%20base64%21", properties("[1,2]"),
                properties("{\"installTime\":1,\"launchNumber\":1,\"watchTime\":1}")}) {
            try (Response r = get("https://api.streaming.example/v1/android/light?properties=" + bad)) {
                assertEquals(bad, 400, r.code());
            }
        }
    }

    @Test
    public void failSettingAnswersItsStatusOnItsPathOnly() throws Exception {
        server.set("fail", "/v1/android/light=503");
        try {
            try (Response r = get("https://api.streamhub.example/v1/android/light?properties=" + properties("{}"))) {
                assertEquals(503, r.code());
            }
            try (Response r = get("https://cdn.streamhub.example/live/city-24/playlist.m3u8")) {
                assertEquals(200, r.code());
                // The fourth line is expected to be the chunks.m3u8 link with a session id,
                // showing that the playlist path still answers normally while the other path
                // fails.
                assertTrue(r.body().string().split("\n")[3].startsWith("chunks.m3u8?nimblesessionid="));
            }
        } finally {
            server.set("fail", null);
        }
    }

    @Test
    public void mediaPlaylistIsTheLiveWindowAtThatTime() {
        // 2 s segments, 3 files: at 1000 s the window of 5 ends with segment 500, so 496..500,
        // with a discontinuity where the files start again (498 = 3 * 166).
        String m3u8 = HlsArea.media(Instant.ofEpochSecond(1001), 2, 5, 3, "7");
        // Segment n starts at 2n s, so 496 starts at 992 s, which is 00:16:32. Restarts come
        // before segments 3, 6, ... 495, which makes 165 discontinuities before the window.
        assertTrue(m3u8, m3u8.contains("#EXT-X-MEDIA-SEQUENCE:496\n#EXT-X-DISCONTINUITY-SEQUENCE:165\n"
                + "#EXT-X-PROGRAM-DATE-TIME:1970-01-01T00:16:32.000Z\n#EXTINF:2.000,\n496.ts?nimblesessionid=7\n"));
        assertTrue(m3u8, m3u8.contains("497.ts?nimblesessionid=7\n#EXT-X-DISCONTINUITY\n#EXT-X-PROGRAM-DATE-TIME"));
        assertTrue(m3u8, m3u8.endsWith("500.ts?nimblesessionid=7\n"));
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one counts the
        // markers. The next restart, at 501, falls outside the window.
        assertEquals(1, m3u8.split("#EXT-X-DISCONTINUITY\n", -1).length - 1);
    }
}

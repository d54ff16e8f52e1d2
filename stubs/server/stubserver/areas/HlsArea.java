package stubserver.areas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.Answer;
import stubserver.Area;
import stubserver.Data;
import stubserver.Request;

/**
 * Live HLS streams the way the app's CDN and stats host serve them, from data/hls/streams.json:
 * <ul>
 * <li>/live/NAME/playlist.m3u8: the master playlist; its fourth line is the media playlist
 * "chunks.m3u8?nimblesessionid=N" with a new session id for each request (NativePlayerPresenter's
 * stats read it);</li>
 * <li>/live/NAME/chunks.m3u8: a live window of the last windowSegments segments by the clock, each
 * with its #EXT-X-PROGRAM-DATE-TIME; the shipped segment files repeat, with a discontinuity
 * where they start again;</li>
 * <li>/live/NAME/SEQ.ts: segment SEQ, which is file SEQ mod the number of files.</li>
 * </ul>
 * A stream missing from the data gets 404; one with "status" gets that status.
 */
public class HlsArea implements Area {
    private static final DateTimeFormatter PROGRAM_DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final AtomicLong sessions = new AtomicLong(1000);

    @Override
    public void routes(Routes routes) {
        try {
            for (JsonElement host : Data.json("hls/streams.json").getAsJsonObject().getAsJsonArray("hosts")) {
                routes.get(host.getAsString(), "/live/*", this::live);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Answer live(Request request) throws Exception {
        JsonObject data = Data.json("hls/streams.json").getAsJsonObject();
        String[] parts = request.rest().split("/");
        JsonObject stream = parts.length == 2 && data.getAsJsonObject("streams").has(parts[0])
                ? data.getAsJsonObject("streams").getAsJsonObject(parts[0]) : null;
        if (stream == null) {
            return Answer.error(404, "no stream " + request.rest());
        }
        if (stream.has("status")) {
            return Answer.error(stream.get("status").getAsInt(), "stream " + parts[0] + " answers " + stream.get("status"));
        }
        JsonArray files = data.getAsJsonArray("segments");
        String file = parts[1];
        if (file.equals("playlist.m3u8")) {
            return playlist("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-STREAM-INF:BANDWIDTH=" + stream.get("bandwidth").getAsInt()
                    + ",RESOLUTION=" + data.get("resolution").getAsString() + ",CODECS=\"" + data.get("codecs").getAsString()
                    + "\"\nchunks.m3u8?nimblesessionid=" + sessions.incrementAndGet() + "\n");
        }
        if (file.equals("chunks.m3u8")) {
            return playlist(media(Instant.now(), data.get("segmentSeconds").getAsInt(), data.get("windowSegments").getAsInt(),
                    files.size(), request.param("nimblesessionid")));
        }
        if (file.matches("\\d+\\.ts")) {
            long seq = Long.parseLong(file.substring(0, file.length() - 3));
            return Answer.bytes("video/mp2t", Data.bytes("hls/" + files.get((int) (seq % files.size())).getAsString()));
        }
        return Answer.error(404, "no such stream file " + request.rest());
    }

    /** The media playlist at time now: the window of segments that ends with the one now being made. */
    static String media(Instant now, int segmentSeconds, int window, int files, String session) {
        long last = now.getEpochSecond() / segmentSeconds;
        long first = Math.max(0, last - window + 1);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(segmentSeconds).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first)
                .append("\n#EXT-X-DISCONTINUITY-SEQUENCE:").append(first / files).append('\n');
        for (long seq = first; seq <= last; seq++) {
            if (seq != first && seq % files == 0) {
                m3u8.append("#EXT-X-DISCONTINUITY\n");
            }
            m3u8.append("#EXT-X-PROGRAM-DATE-TIME:")
                    .append(PROGRAM_DATE_TIME.format(Instant.ofEpochSecond(seq * segmentSeconds)))
                    .append("\n#EXTINF:").append(segmentSeconds).append(".000,\n")
                    .append(seq).append(".ts").append(session == null ? "" : "?nimblesessionid=" + session).append('\n');
        }
        return m3u8.toString();
    }

    private static Answer playlist(String text) {
        return Answer.text("application/vnd.apple.mpegurl", text);
    }
}

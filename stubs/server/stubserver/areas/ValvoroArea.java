/*
 * Serves the player SDK's config, streams, EPG, restriction, ad-schedule and HLS endpoints on two
 * hosts. Most handlers take the channel name from the path after the route prefix, look it up in
 * valvoro/channels.json (re-read on every call through data()) and answer 404 when it is missing.
 * Time-based answers divide the current epoch time by a fixed length, so each request lands on the
 * same boundaries. The EPG covers four programmes, from the previous one to two ahead; with
 * programMinutes 30 at epoch second 3,600,000 the current index is 2000 and the programmes span
 * 3,598,200 to 3,605,400. Restrictions cover three cycles, and ad injections cover three windows
 * starting with the current cycle. The HLS handler only serves names in the "streams" list: it
 * builds the master playlist from "variants", builds media playlists with HlsArea.media, and maps
 * a segment number to a segment file by taking it modulo the number of files.
 */
package stubserver.areas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import stubserver.Answer;
import stubserver.Area;
import stubserver.Data;
import stubserver.Request;

/**
 * The player SDK's servers (ru.welsavia.channelone.tv1player), from data/valvoro:
 * <ul>
 * <li>/config/NAME.json: the channel's remote config (data/valvoro/config/NAME.json);</li>
 * <li>/api/streams/NAME: the streams API: the channel's HLS URL, and the viewer's country (setting
 * valvoro.country, default RU) and geo zone;</li>
 * <li>/api/session: an HLS session token; /api/ads/NAME: the channel's adverts
 * (data/valvoro/ads/NAME.json, none without it);</li>
 * <li>/api/epg/NAME: programmes of programMinutes each by the clock, titles in turn, with a Date
 * header;</li>
 * <li>/api/restrictions/NAME: a restricted period of restrictedSec at the end of every cycleSec by
 * the clock (setting valvoro.restriction=none: no restriction; =now: one period around now, with
 * valvoro.restriction.broadcasting, .allowed and .forbidden for its fields);</li>
 * <li>/api/schedule/NAME: a mid-roll window of durationSec at the start of every cycleSec (setting
 * valvoro.injection=none: no window; =now: one window from a minute ago to two minutes on);</li>
 * <li>/api/capping, /api/adfox/getid, /api/vlight/beat, /api/vlight/unbeat;</li>
 * <li>/track/EVENT: the tracker's requests, answered 204 (the server's log shows them);</li>
 * <li>on live.valvoro.example, /hls/NAME/playlist.m3u8 (two variants), NAME/VARIANT.m3u8 (a live
 * window by the clock, as HlsArea) and the segments.</li>
 * </ul>
 */
public class ValvoroArea implements Area {
    private static final String HOST = "player.streamhub.example";
    private static final String LIVE_HOST = "live.valvoro.example";
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    @Override
    public void routes(Routes routes) {
        routes.get(HOST, "/config/*", this::config)
                .get(HOST, "/api/streams/*", this::streams)
                .get(HOST, "/api/session", r -> Answer.json("{\"s\":\"" + UUID.randomUUID() + "\"}"))
                .get(HOST, "/api/ads/*", this::ads)
                .get(HOST, "/api/epg/*", this::epg)
                .get(HOST, "/api/restrictions/*", this::restrictions)
                .get(HOST, "/api/schedule/*", this::schedule)
                .get(HOST, "/api/capping", r -> answer("{\"result\":" + data().get("capping") + "}"))
                .get(HOST, "/api/adfox/getid", this::adfox)
                .get(HOST, "/api/vlight/beat", r -> answer("{\"result\":{\"vlight_url\":\"https://" + LIVE_HOST
                        + "/hls/" + r.param("ch") + "/playlist.m3u8\"}}"))
                .get(HOST, "/api/vlight/unbeat", r -> answer("{\"result\":{\"lock\":\"" + r.setting("valvoro.vlight.lock", "0") + "\"}}"))
                .get(HOST, "/track/*", r -> new Answer(204, "text/plain", new byte[0]))
                .get(LIVE_HOST, "/hls/*", this::hls);
    }

    private static JsonObject data() throws Exception {
        return Data.json("valvoro/channels.json").getAsJsonObject();
    }

    private static JsonObject channel(Request r) throws Exception {
        JsonObject channels = data().getAsJsonObject("channels");
        return channels.has(r.rest()) ? channels.getAsJsonObject(r.rest()) : null;
    }

    private static Answer answer(String json) {
        return Answer.json(json);
    }

    Answer config(Request r) throws Exception {
        String name = r.rest();
        if (Data.file("valvoro/config/" + name) == null) return Answer.error(404, "no config " + name);
        return Answer.json(Data.text("valvoro/config/" + name));
    }

    Answer streams(Request r) throws Exception {
        JsonObject channel = channel(r);
        if (channel == null) return Answer.error(404, "no channel " + r.rest());
        JsonObject o = new JsonObject();
        JsonArray hls = new JsonArray();
        hls.add("https://" + LIVE_HOST + "/hls/" + r.rest() + "/playlist.m3u8");
        o.add("hls", hls);
        o.addProperty("country", r.setting("valvoro.country", "RU"));
        o.addProperty("geo", channel.get("geo").getAsString());
        o.addProperty("hls_timestamp_delta", 0);
        o.addProperty("client_timezone_delta", 0);
        r.note("country " + o.get("country").getAsString());
        return Answer.json(o);
    }

    Answer ads(Request r) throws Exception {
        String file = "valvoro/ads/" + r.rest() + ".json";
        return Answer.json(Data.file(file) == null ? "{}" : Data.text(file));
    }

    Answer epg(Request r) throws Exception {
        JsonObject channel = channel(r);
        if (channel == null) return Answer.error(404, "no channel " + r.rest());
        Instant now = Instant.now();
        long length = channel.get("programMinutes").getAsLong() * 60;
        JsonArray titles = channel.getAsJsonArray("programmes");
        long current = now.getEpochSecond() / length;
        JsonArray programmes = new JsonArray();
        for (long i = current - 1; i <= current + 2; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("title", titles.get((int) (i % titles.size())).getAsString());
            p.addProperty("start", i * length);
            p.addProperty("end", (i + 1) * length);
            p.addProperty("program_id_contractor", r.rest() + "-" + (i % titles.size()));
            p.addProperty("adverts_allowed", true);
            programmes.add(p);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", r.rest());
        o.add("programmes", programmes);
        r.note("now " + titles.get((int) (current % titles.size())).getAsString());
        return Answer.json(o).header("Date", HTTP_DATE.format(now));
    }

    Answer restrictions(Request r) throws Exception {
        JsonObject channel = channel(r);
        if (channel == null) return Answer.error(404, "no channel " + r.rest());
        long now = Instant.now().getEpochSecond();
        JsonObject rule = channel.getAsJsonObject("restriction");
        JsonArray list = new JsonArray();
        String mode = r.setting("valvoro.restriction", "clock");
        if ("now".equals(mode)) {
            JsonObject period = new JsonObject();
            period.addProperty("begin_ts", now - 60);
            period.addProperty("end_ts", now + 60);
            period.addProperty("broadcasting_allowed", Boolean.parseBoolean(r.setting("valvoro.restriction.broadcasting", "false")));
            period.add("allowed_countries", countries(r.setting("valvoro.restriction.allowed", "")));
            period.add("forbidden_countries", countries(r.setting("valvoro.restriction.forbidden", "")));
            list.add(period);
        } else if (!"none".equals(mode)) {
            long cycle = rule.get("cycleSec").getAsLong();
            long restricted = rule.get("restrictedSec").getAsLong();
            for (long c = now / cycle - 1; c <= now / cycle + 1; c++) {
                JsonObject period = new JsonObject();
                period.addProperty("begin_ts", (c + 1) * cycle - restricted);
                period.addProperty("end_ts", (c + 1) * cycle);
                period.addProperty("broadcasting_allowed", rule.get("broadcastingAllowed").getAsBoolean());
                list.add(period);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("current_ts", now);
        o.add("restrictions", list);
        return Answer.json(o);
    }

    private static JsonArray countries(String list) {
        JsonArray array = new JsonArray();
        for (String country : list.split(",")) {
            if (!country.isBlank()) array.add(country.trim());
        }
        return array;
    }

    Answer schedule(Request r) throws Exception {
        JsonObject channel = channel(r);
        if (channel == null) return Answer.error(404, "no channel " + r.rest());
        JsonObject rule = channel.getAsJsonObject("injection");
        long cycleMs = rule.get("cycleSec").getAsLong() * 1000;
        long durationMs = rule.get("durationSec").getAsLong() * 1000;
        long now = Instant.now().toEpochMilli();
        JsonArray injections = new JsonArray();
        String mode = r.setting("valvoro.injection", "clock");
        if ("now".equals(mode)) {
            injections.add(injection(now - 60_000, 180_000));
        } else if (!"none".equals(mode)) {
            for (long c = now / cycleMs; c <= now / cycleMs + 2; c++) {
                injections.add(injection(c * cycleMs, durationMs));
            }
        }
        JsonObject o = new JsonObject();
        o.add("ad_injections", injections);
        o.addProperty("linear_advertisement_allowed", true);
        o.addProperty("tvis_allowed", true);
        return Answer.json(o);
    }

    private static JsonObject injection(long startMs, long durationMs) {
        JsonObject injection = new JsonObject();
        injection.addProperty("start_timestamp_ms", startMs);
        injection.addProperty("duration_ms", durationMs);
        return injection;
    }

    Answer adfox(Request r) {
        if (!"json".equals(r.param("t"))) return Answer.error(400, "t=json expected");
        return Answer.json("{\"lpdid\":\"lpdid-" + Math.abs(r.remoteAddress.hashCode()) + "\"}");
    }

    Answer hls(Request r) throws Exception {
        JsonObject data = data();
        String[] parts = r.rest().split("/");
        boolean known = false;
        for (JsonElement s : data.getAsJsonArray("streams")) known |= s.getAsString().equals(parts[0]);
        if (parts.length != 2 || !known) return Answer.error(404, "no stream " + r.rest());
        String file = parts[1];
        JsonArray segments = data.getAsJsonArray("segments");
        if (file.equals("playlist.m3u8")) {
            StringBuilder master = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
            for (JsonElement v : data.getAsJsonArray("variants")) {
                JsonObject variant = v.getAsJsonObject();
                master.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(variant.get("bandwidth").getAsInt())
                        .append(",RESOLUTION=").append(variant.get("resolution").getAsString())
                        .append(",CODECS=\"").append(data.get("codecs").getAsString()).append("\"\n")
                        .append(variant.get("name").getAsString()).append(".m3u8\n");
            }
            return Answer.text("application/vnd.apple.mpegurl", master.toString());
        }
        if (file.endsWith(".m3u8")) {
            return Answer.text("application/vnd.apple.mpegurl", HlsArea.media(Instant.now(),
                    data.get("segmentSeconds").getAsInt(), data.get("windowSegments").getAsInt(), segments.size(), null));
        }
        if (file.matches("\\d+\\.ts")) {
            long seq = Long.parseLong(file.substring(0, file.length() - 3));
            return Answer.bytes("video/mp2t", Data.bytes(segments.get((int) (seq % segments.size())).getAsString()));
        }
        return Answer.error(404, "no such stream file " + r.rest());
    }
}

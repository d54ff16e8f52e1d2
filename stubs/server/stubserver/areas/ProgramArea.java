package stubserver.areas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Answer;
import stubserver.Area;
import stubserver.Data;
import stubserver.Request;

/**
 * The programme guide on federal.tv (ProgramPresenter, and the players' current programme), from
 * data/program/schedule.json: each channel's day as telecasts with a start time ("HH:mm") and
 * title and description; each lasts until the next one starts, the last until midnight.
 *
 * <ul>
 * <li>GET /api/android/programs/day?date=yyyy-MM-dd&amp;timezoneOffset=SECONDS: every channel's
 * telecasts of that date at that UTC offset, as {id, channel_id, title, description, start, end},
 * times written "yyyy-MM-dd'T'HH:mm:ssZ" (e.g. 2026-12-18T06:00:00+0300). A bad date or offset
 * gets 400.</li>
 * <li>GET /api/android/program?id=N: channel N's telecast on air now (in this JVM's time zone) as
 * {current, next, duration, nextProgramStart}: the titles, the telecast's length and the seconds
 * left until the next one. An unknown channel gets 404.</li>
 * </ul>
 */
public class ProgramArea implements Area {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    @Override
    public void routes(Routes routes) {
        routes.get("federal.tv", "/api/android/programs/day", this::day)
                .get("federal.tv", "/api/android/program", this::program);
    }

    /** One telecast of a channel's day, at a date and offset. */
    private static final class Telecast {
        final int id;
        final int channelId;
        final JsonObject data;
        final OffsetDateTime start;
        final OffsetDateTime end;

        Telecast(int id, int channelId, JsonObject data, OffsetDateTime start, OffsetDateTime end) {
            this.id = id;
            this.channelId = channelId;
            this.data = data;
            this.start = start;
            this.end = end;
        }
    }

    private static List<Telecast> schedule(LocalDate date, ZoneOffset offset) throws Exception {
        List<Telecast> telecasts = new ArrayList<>();
        JsonObject channels = Data.json("program/schedule.json").getAsJsonObject().getAsJsonObject("channels");
        for (Map.Entry<String, JsonElement> channel : channels.entrySet()) {
            int channelId = Integer.parseInt(channel.getKey());
            JsonArray day = channel.getValue().getAsJsonArray();
            for (int i = 0; i < day.size(); i++) {
                JsonObject t = day.get(i).getAsJsonObject();
                OffsetDateTime start = startOf(date, t, offset);
                OffsetDateTime end = i + 1 < day.size()
                        ? startOf(date, day.get(i + 1).getAsJsonObject(), offset)
                        : date.plusDays(1).atStartOfDay().atOffset(offset);
                telecasts.add(new Telecast(channelId * 100 + i, channelId, t, start, end));
            }
        }
        return telecasts;
    }

    private static OffsetDateTime startOf(LocalDate date, JsonObject telecast, ZoneOffset offset) {
        return date.atTime(LocalTime.parse(telecast.get("start").getAsString())).atOffset(offset);
    }

    Answer day(Request request) throws Exception {
        LocalDate date;
        ZoneOffset offset;
        try {
            date = LocalDate.parse(String.valueOf(request.param("date")));
            offset = ZoneOffset.ofTotalSeconds(Integer.parseInt(String.valueOf(request.param("timezoneOffset"))));
        } catch (DateTimeException | NumberFormatException e) {
            return Answer.error(400, "date=yyyy-MM-dd and timezoneOffset=seconds expected: " + e.getMessage());
        }
        JsonArray answer = new JsonArray();
        for (Telecast t : schedule(date, offset)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("channel_id", t.channelId);
            o.addProperty("title", t.data.get("title").getAsString());
            o.addProperty("description", t.data.get("description").getAsString());
            o.addProperty("start", TIME.format(t.start));
            o.addProperty("end", TIME.format(t.end));
            answer.add(o);
        }
        request.note(answer.size() + " telecasts on " + date + " at " + offset);
        return Answer.json(answer);
    }

    Answer program(Request request) throws Exception {
        int channelId;
        try {
            channelId = Integer.parseInt(String.valueOf(request.param("id")));
        } catch (NumberFormatException e) {
            return Answer.error(400, "id expected");
        }
        Instant now = Instant.now();
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = now.atZone(zone).toLocalDate();
        ZoneOffset offset = zone.getRules().getOffset(now);
        // today's and tomorrow's telecasts, so the last one of the day has a next
        List<Telecast> channel = new ArrayList<>();
        for (LocalDate date : new LocalDate[]{today, today.plusDays(1)}) {
            for (Telecast t : schedule(date, offset)) {
                if (t.channelId == channelId) {
                    channel.add(t);
                }
            }
        }
        for (int i = 0; i + 1 < channel.size(); i++) {
            Telecast t = channel.get(i);
            if (!now.isBefore(t.start.toInstant()) && now.isBefore(t.end.toInstant())) {
                JsonObject o = new JsonObject();
                o.addProperty("current", t.data.get("title").getAsString());
                o.addProperty("next", channel.get(i + 1).data.get("title").getAsString());
                o.addProperty("duration", Duration.between(t.start, t.end).getSeconds());
                o.addProperty("nextProgramStart", Duration.between(now, t.end.toInstant()).getSeconds());
                return Answer.json(o);
            }
        }
        return Answer.error(404, "no programme for channel " + channelId);
    }
}

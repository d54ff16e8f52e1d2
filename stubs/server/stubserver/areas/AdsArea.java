package stubserver.areas;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import stubserver.Answer;
import stubserver.Area;
import stubserver.Data;
import stubserver.Request;

/**
 * The ad server of the player SDK's adverts, from data/ads:
 * <ul>
 * <li>/vast/NAME: the VAST document data/ads/NAME (wrappers, inline adverts, skippable and not;
 * broken.xml is not XML, and a missing name gets 404);</li>
 * <li>/video/NAME: the advert's video file data/ads/NAME;</li>
 * <li>/t/EVENT: a tracking pixel (impression, start, firstQuartile, midpoint, thirdQuartile,
 * complete, skip, close, click, error, ...): answered 204, the request log shows which fired;</li>
 * <li>/tvis/NAME: a TVIS document data/ads/NAME whose ${DISPLAY_AT} and ${NEXT_REQUEST_AT} are
 * filled with the time 10 s and 60 s from now, so an interactive advert shows soon after it is
 * fetched;</li>
 * <li>/landing: the advertiser's page a click-through opens (and the interactive advert shows).</li>
 * </ul>
 */
public class AdsArea implements Area {
    public static final String HOST = "ads.valvoro.example";
    private static final DateTimeFormatter TVIS_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);

    @Override
    public void routes(Routes routes) {
        routes.get(HOST, "/vast/*", this::vast)
                .get(HOST, "/video/*", this::video)
                .get(HOST, "/t/*", this::pixel)
                .get(HOST, "/tvis/*", this::tvis)
                .get(HOST, "/landing", this::landing);
    }

    Answer vast(Request request) throws Exception {
        if (Data.file("ads/" + request.rest()) == null) {
            return Answer.error(404, "no VAST " + request.rest());
        }
        return Answer.text("application/xml; charset=utf-8", Data.text("ads/" + request.rest()));
    }

    Answer video(Request request) throws Exception {
        if (Data.file("ads/" + request.rest()) == null) {
            return Answer.error(404, "no video " + request.rest());
        }
        return Answer.bytes("video/mp4", Data.bytes("ads/" + request.rest()));
    }

    Answer pixel(Request request) {
        request.note("tracking " + request.rest());
        return new Answer(204, "text/plain", new byte[0]);
    }

    Answer landing(Request request) {
        return Answer.text("text/html; charset=utf-8",
                "<html><body><h1>Stub advertiser</h1><p>" + request.param("ad") + "</p></body></html>");
    }

    Answer tvis(Request request) throws Exception {
        if (Data.file("ads/" + request.rest()) == null) {
            return Answer.error(404, "no TVIS " + request.rest());
        }
        Instant now = Instant.now();
        String text = Data.text("ads/" + request.rest())
                .replace("${DISPLAY_AT}", TVIS_TIME.format(now.plusSeconds(10)))
                .replace("${NEXT_REQUEST_AT}", TVIS_TIME.format(now.plusSeconds(60)));
        return Answer.text("application/xml; charset=utf-8", text);
    }
}

/*
 * Answers the logo, channel-page and tick routes listed below. Logos are 64×64 PNGs of one colour
 * whose hue is id × 0.137 mod 1, page fills data/web/channel.html with the channel's name, a
 * stream URL built from that name and the current UTC date, and both tick routes answer an empty
 * 204.
 */
package stubserver.areas;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.imageio.ImageIO;

import stubserver.Answer;
import stubserver.Area;
import stubserver.Data;
import stubserver.Request;

/**
 * What the channel list links to besides streams: the channel logos
 * (cdn.streamhub.example/logos/ID.png, a square in a colour of its own for each channel id) and the
 * web view channels' pages (web.streamhub.example/channel/ID, data/web/channel.html with the
 * channel's name, its stream and today's date), and the native player's viewing ticks
 * (www.tns-counter.ru, ads.adfox.example/tick: answered 204, the request log shows them).
 */
public class PagesArea implements Area {

    @Override
    public void routes(Routes routes) {
        routes.get("cdn.streamhub.example", "/logos/*", this::logo)
                .get("web.streamhub.example", "/channel/*", this::page)
                .get("www.tns-counter.ru", "/*", this::tick)
                .get("ads.adfox.example", "/tick", this::tick);
    }

    Answer tick(Request request) {
        return new Answer(204, "text/plain", new byte[0]);
    }

    Answer logo(Request request) throws Exception {
        if (!request.rest().matches("\\d+\\.png")) {
            return Answer.error(404, "no logo " + request.rest());
        }
        int id = Integer.parseInt(request.rest().replace(".png", ""));
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id * 0.137f) % 1f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Answer.bytes("image/png", png.toByteArray());
    }

    Answer page(Request request) throws Exception {
        JsonObject channel = null;
        for (JsonElement c : Data.json("channels/channels.json").getAsJsonObject().getAsJsonArray("channels")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(request.rest())) {
                channel = c.getAsJsonObject();
            }
        }
        if (channel == null) {
            return Answer.error(404, "no channel " + request.rest());
        }
        String name = channel.get("name").getAsString();
        String stream = "https://cdn.streamhub.example/live/" + name.toLowerCase().replaceAll("[^a-z0-9]+", "-") + "/playlist.m3u8";
        String html = Data.text("web/channel.html")
                .replace("{{name}}", name)
                .replace("{{stream}}", stream)
                .replace("{{date}}", ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("d MMMM yyyy, HH:mm 'UTC'")));
        return Answer.text("text/html; charset=utf-8", html);
    }
}

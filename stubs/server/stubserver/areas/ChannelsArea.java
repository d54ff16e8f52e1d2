package stubserver.areas;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.Answer;
import stubserver.Area;
import stubserver.Data;
import stubserver.Request;

/**
 * The channel list with the settings (SplashPresenter, and NativePlayerPresenter's reload):
 * GET /v1/android/light?properties=P on api.streamhub.example and api.streaming.example, from
 * data/channels/channels.json.
 *
 * <p>P is what tv.federal.utils.ParamsEncoder makes: URL-safe Base64 of the JSON object
 * {installTime, launchNumber, deviceId, watchTime}. A missing or undecodable P gets 400. The
 * answer's user.ip is the address the request came from; settings.update is the variant of
 * data/channels/update.json that the setting stub.update names (none, skippable, required, older;
 * default none); the setting stub.first_ad, when set, replaces settings.ad.fullScreen.first_ad (the
 * index of tv.federal.data.models.FirstAd: 0 after the first channel, 1 after the splash).
 */
public class ChannelsArea implements Area {

    @Override
    public void routes(Routes routes) {
        routes.get("api.streamhub.example", "/v1/android/light", this::channels)
                .get("api.streaming.example", "/v1/android/light", this::channels);
    }

    Answer channels(Request request) throws Exception {
        JsonObject properties;
        try {
            properties = decodeProperties(request.param("properties"));
        } catch (IllegalArgumentException e) {
            request.note("properties: " + e.getMessage());
            return Answer.error(400, e.getMessage());
        }
        request.note("properties: " + properties);

        JsonObject answer = Data.json("channels/channels.json").getAsJsonObject();
        answer.getAsJsonObject("user").addProperty("ip", request.remoteAddress);
        String variant = request.setting("update", "none");
        JsonElement update = Data.json("channels/update.json").getAsJsonObject().get(variant);
        if (update == null) {
            return Answer.error(500, "no update variant " + variant + " in channels/update.json");
        }
        answer.getAsJsonObject("settings").add("update", update);
        String firstAd = request.setting("first_ad", null);
        if (firstAd != null) {
            answer.getAsJsonObject("settings").getAsJsonObject("ad").getAsJsonObject("fullScreen")
                    .addProperty("first_ad", Integer.parseInt(firstAd));
        }
        return Answer.json(answer);
    }

    /** The "properties" value decoded, with the four fields the app sends checked. */
    static JsonObject decodeProperties(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("properties missing");
        }
        JsonObject o;
        try {
            String json = new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
            o = JsonParser.parseString(json).getAsJsonObject();
        } catch (IllegalArgumentException | JsonParseException | IllegalStateException e) {
            throw new IllegalArgumentException("properties not URL-safe Base64 of a JSON object: " + value);
        }
        for (String field : new String[]{"installTime", "launchNumber", "deviceId", "watchTime"}) {
            JsonElement e = o.get(field);
            boolean string = field.equals("deviceId");
            if (!(e instanceof JsonPrimitive) || (string ? !((JsonPrimitive) e).isString() : !((JsonPrimitive) e).isNumber())) {
                throw new IllegalArgumentException("properties lack " + (string ? "string " : "number ") + field + ": " + o);
            }
        }
        return o;
    }
}

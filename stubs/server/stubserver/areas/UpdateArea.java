package stubserver.areas;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.Answer;
import stubserver.Area;
import stubserver.Data;
import stubserver.Request;

/**
 * The app's update packages (SplashPresenter's download): cdn.streamhub.example/apk/NAME for each
 * linkApp of data/channels/update.json. An APK is a zip: this one holds a stored (uncompressed)
 * text entry naming its version, about 256 KB, so that a download takes several reads and its
 * progress moves. The length goes in Content-Length. Other names get 404.
 */
public class UpdateArea implements Area {
    private static final int SIZE = 256 * 1024;

    @Override
    public void routes(Routes routes) {
        routes.get("cdn.streamhub.example", "/apk/*", this::apk);
    }

    Answer apk(Request request) throws Exception {
        for (Map.Entry<String, JsonElement> entry : Data.json("channels/update.json").getAsJsonObject().entrySet()) {
            JsonObject variant = entry.getValue().getAsJsonObject();
            String link = variant.get("linkApp").getAsString();
            if (!link.isEmpty() && link.endsWith("/apk/" + request.rest())) {
                String version = variant.get("newAppVersion").getAsString();
                return Answer.bytes("application/vnd.android.package-archive", apk(version));
            }
        }
        return Answer.error(404, "no update package " + request.rest());
    }

    static byte[] apk(String version) throws IOException {
        byte[] line = ("stub update package, version " + version + "\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (text.size() < SIZE) {
            text.write(line);
        }
        byte[] content = text.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(content);
        ZipEntry entry = new ZipEntry("stub-update.txt");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(entry);
            out.write(content);
            out.closeEntry();
        }
        return zip.toByteArray();
    }
}

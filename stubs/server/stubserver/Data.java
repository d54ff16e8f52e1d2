package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The stub's data files under stubs/data (setting stub.data). Each call reads the file afresh, so a
 * handler may change what it gets, and an edit shows without a restart.
 */
public final class Data {
    private Data() {
    }

    public static Path dir() {
        return Paths.get(System.getProperty("stub.data", "stubs/data"));
    }

    /** A file under the data directory; null when it is missing or the path leaves the directory. */
    public static Path file(String relative) {
        Path root = dir().toAbsolutePath().normalize();
        Path p = root.resolve(relative).normalize();
        return p.startsWith(root) && Files.isRegularFile(p) ? p : null;
    }

    public static byte[] bytes(String relative) throws IOException {
        Path p = file(relative);
        if (p == null) {
            throw new IOException("no data file " + relative + " under " + dir());
        }
        return Files.readAllBytes(p);
    }

    public static String text(String relative) throws IOException {
        return new String(bytes(relative), StandardCharsets.UTF_8);
    }

    public static JsonElement json(String relative) throws IOException {
        return JsonParser.parseString(text(relative));
    }
}

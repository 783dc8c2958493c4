// Stand-in for the app's public backend data, the config file host and the image host: answers the
// full sync's downloads from the seed JSON files under stubs/server/seed.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;

import javax.imageio.ImageIO;

public class AppBackend {

    /** Path of the config file, as in the app's default config URL. */
    public static final String CONFIG_PATH = "/_config_bike.json";

    /** Base path of API version 3, named as its endpoint by the config file. */
    public static final String API = "/v3/";

    private final String mBaseUrl;

    AppBackend(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    void register(StubServer server) {
        server.handle(CONFIG_PATH, ex -> StubServer.sendJson(ex, 200, seed("config.json")));
        server.handle("/_ping", ex -> StubServer.send(ex, 200, "text/plain", "pong".getBytes(StandardCharsets.UTF_8)));
        server.handle("/images/", ex -> StubServer.send(ex, 200, "image/png", png(ex.getRequestURI().getPath())));
        server.handle(API + "areas", ex -> sendSince(ex, "areas.json"));
        server.handle(API + "pins", ex -> sendSince(ex, "pins.json"));
        server.handle(API + "quests", ex -> StubServer.sendJson(ex, 200, seed("quests.json")));
        server.handle(API + "sponsorships", ex -> StubServer.sendJson(ex, 200, seed("sponsorships.json")));
        server.handle(API + "seasons/current", ex -> StubServer.sendJson(ex, 200, seed("season.json")));
    }

    /** A seed file with "{base}" replaced by this server's base URL. */
    String seed(String name) {
        Path path = Paths.get("stubs", "server", "seed", name);
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8).replace("{base}", mBaseUrl);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The seed list, or with ?since=<epoch seconds> only the items updated after it. */
    private void sendSince(HttpExchange ex, String seedName) throws IOException {
        JsonArray items = JsonParser.parseString(seed(seedName)).getAsJsonArray();
        Long since = sinceParam(ex.getRequestURI());
        if (since != null) {
            JsonArray newer = new JsonArray();
            for (JsonElement item : items) {
                long updated = Instant.parse(item.getAsJsonObject().get("updated_at").getAsString()).getEpochSecond();
                if (updated > since) newer.add(item);
            }
            items = newer;
        }
        StubServer.sendJson(ex, 200, items.toString());
    }

    private static Long sinceParam(URI uri) {
        String query = uri.getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith("since=")) return Long.parseLong(pair.substring("since=".length()));
        }
        return null;
    }

    /** A small solid PNG whose colour follows the path, so different images look different. */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

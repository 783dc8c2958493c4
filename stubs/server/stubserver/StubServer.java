// Stand-in for the servers the app talks to (app backend, config host, instant-feedback backend,
// S3, elevation service): one local HTTP server on 127.0.0.1, state kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StubServer {

    /** The one setting that points the app at this server: its base URL, e.g. http://127.0.0.1:1234 */
    public static final String PROPERTY = "maptox.server.url";

    private static StubServer sInstance;

    private final HttpServer mServer;
    private AppBackend mBackend;

    private StubServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.start();
        FeedbackBackend.register(this);
    }

    /** Starts the server once per JVM and points the app's setting at it. */
    public static synchronized StubServer start() {
        if (sInstance == null) {
            try {
                sInstance = new StubServer();
                sInstance.mBackend = new AppBackend(sInstance.baseUrl());
                sInstance.mBackend.register(sInstance);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(PROPERTY, sInstance.baseUrl());
        return sInstance;
    }

    /** For tests: a copy of what the stand-in holds for a user: "awardings", "coupons" or "completions". */
    public synchronized java.util.List<com.google.gson.JsonObject> ofUser(String what, int userId) {
        return mBackend.held(what, userId);
    }

    /** The app backend's in-memory state, for tests to read. */
    public AppBackend app() {
        return mBackend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Runs the action while the app backend answers nothing, as over a slow network (e.g. while a screen opens). */
    public void whileBackendWaits(Runnable action) {
        synchronized (mBackend) {
            action.run();
        }
    }

    /** Registers a handler for a path prefix. */
    public void handle(String path, HttpHandler handler) {
        mServer.createContext(path, handler);
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}

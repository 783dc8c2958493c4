// Stand-in for the instant-feedback library's servers: its config file (/ifb.json), its backend
// (/ifb/v1/...), the Google elevation API and the S3 PUT of photos (/s3/<bucket>/<key>).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/** Keeps users, sessions, feedbacks, deprecation reports and uploaded files in memory. */
public class FeedbackBackend {

    /** Base path of the feedback API; the config names it as end_points["1"]. */
    public static final String API_PATH = "/ifb/v1/";

    private static FeedbackBackend sInstance;

    private final StubServer mServer;
    private final JsonObject mSeed;
    /** Served at /ifb.json with end_points added; tests may change api_version / sdk_version. */
    public final JsonObject config;
    private final Map<String, Integer> mFailures = new HashMap<>();
    private String mElevationStatus = "OK";
    private int mRefusals;

    private final Map<String, Integer> mApiKeyIds = new HashMap<>();
    private final Map<Integer, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<String, Integer> mSessions = new HashMap<>();
    private final Map<Integer, JsonObject> mFeedbacks = new LinkedHashMap<>();
    private final List<JsonObject> mDeprecated = new ArrayList<>();
    private final Map<String, byte[]> mS3Objects = new HashMap<>();
    private int mLastUserId;

    private FeedbackBackend(StubServer server) throws IOException {
        mServer = server;
        mSeed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/feedback_backend.json"))).getAsJsonObject();
        config = mSeed.getAsJsonObject("config").deepCopy();
    }

    /** Called once from StubServer: adds this backend's paths. */
    static void register(StubServer server) throws IOException {
        sInstance = new FeedbackBackend(server);
        server.handle("/ifb.json", sInstance.guard(sInstance::config));
        server.handle(API_PATH, sInstance.guard(sInstance::api));
        server.handle("/maps/api/elevation/json", sInstance.guard(sInstance::elevation));
        server.handle("/s3/", sInstance.guard(sInstance::s3));
    }

    /** Starts the server if needed and returns its feedback backend. */
    public static FeedbackBackend get() {
        StubServer.start();
        return sInstance;
    }

    /** While offline every request of this backend is dropped without an answer. */
    public void setOffline(boolean offline) {
        failWith("/", offline ? -1 : 0);
    }

    /** The altitude the elevation stand-in answers for a point: 10 m per degree of latitude plus 1 m per degree of longitude. */
    public static double elevation(double lat, double lng) {
        return Math.round((10 * Math.abs(lat) + Math.abs(lng)) * 10) / 10.0;
    }

    /** From now on answers requests under the path prefix with the status, or drops them unanswered with -1; 0 answers them normally again. */
    public synchronized void failWith(String pathPrefix, int status) {
        if (status == 0) {
            mFailures.remove(pathPrefix);
        } else {
            mFailures.put(pathPrefix, status);
        }
    }

    /** The status the elevation service answers; any other than OK comes with no results, as the service does. */
    public synchronized void setElevationStatus(String status) {
        mElevationStatus = status;
    }

    /** Ends every session, as when their tokens expire. */
    public synchronized void expireSessions() {
        mSessions.clear();
    }

    /** How many requests were refused with 401 for an unknown session. */
    public synchronized int refusals() {
        return mRefusals;
    }

    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(mFeedbacks.values());
    }

    public synchronized JsonObject user(int id) {
        return mUsers.get(id);
    }

    public synchronized List<JsonObject> deprecatedReports() {
        return new ArrayList<>(mDeprecated);
    }

    /** The bytes PUT at /s3/&lt;bucket&gt;/&lt;key&gt;, or null. */
    public synchronized byte[] s3Object(String bucket, String key) {
        return mS3Objects.get(bucket + "/" + key);
    }

    private HttpHandler guard(HttpHandler handler) {
        return exchange -> {
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                Integer failure = mFailures.entrySet().stream().filter(f -> path.startsWith(f.getKey()))
                        .map(Map.Entry::getValue).findFirst().orElse(null);
                if (failure == null) {
                    handler.handle(exchange);
                } else if (failure < 0) {
                    exchange.close();
                } else {
                    StubServer.sendJson(exchange, failure, "{\"errors\":[\"failed\"]}");
                }
            }
        };
    }

    private void config(HttpExchange exchange) throws IOException {
        JsonObject served = config.deepCopy();
        JsonObject endPoints = new JsonObject();
        endPoints.addProperty("1", mServer.baseUrl() + API_PATH);
        served.add("end_points", endPoints);
        StubServer.sendJson(exchange, 200, served.toString());
    }

    private void api(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring(API_PATH.length()).split("/");
        Map<String, String> form = parse(StubServer.body(exchange));
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());

        if (method.equals("POST") && path[0].equals("authenticate")) {
            authenticate(exchange, form);
        } else if (method.equals("POST") && path[0].equals("deprecated")) {
            JsonObject report = new JsonObject();
            report.addProperty("api_key", form.get("api_key"));
            report.addProperty("current_version", form.get("current_version"));
            mDeprecated.add(report);
            StubServer.sendJson(exchange, 200, report.toString());
        } else if (method.equals("GET") && path[0].equals("categories")) {
            StubServer.sendJson(exchange, 200, mSeed.getAsJsonArray("categories").toString());
        } else if (method.equals("GET") && path[0].equals("colours")) {
            if (authorized(exchange, query.get("user_id"))) {
                StubServer.sendJson(exchange, 200, mSeed.getAsJsonObject("colours").toString());
            }
        } else if (path[0].equals("users") && path.length >= 2) {
            if (!authorized(exchange, path[1])) {
                return;
            }
            int userId = Integer.parseInt(path[1]);
            if (method.equals("PUT") && path.length == 2) {
                JsonObject user = mUsers.get(userId);
                user.addProperty("email", form.get("user_details[email]"));
                user.addProperty("available_for_contact", Boolean.parseBoolean(form.get("user_details[available_for_contact]")));
                StubServer.sendJson(exchange, 200, user.toString());
            } else if (method.equals("POST") && path.length == 3 && path[2].equals("feedbacks")) {
                StubServer.sendJson(exchange, 200, createFeedback(userId, form).toString());
            } else if (method.equals("PUT") && path.length == 4 && path[2].equals("feedbacks")) {
                JsonObject feedback = mFeedbacks.get(Integer.parseInt(path[3]));
                if (feedback == null || feedback.get("user_id").getAsInt() != userId) {
                    StubServer.sendJson(exchange, 404, "{\"errors\":[\"feedback not found\"]}");
                    return;
                }
                feedback.addProperty("image_url", form.get("feedback[image_url]"));
                feedback.addProperty("updated_at", now());
                StubServer.sendJson(exchange, 200, feedback.toString());
            } else {
                StubServer.sendJson(exchange, 404, "{\"errors\":[\"not found\"]}");
            }
        } else {
            StubServer.sendJson(exchange, 404, "{\"errors\":[\"not found\"]}");
        }
    }

    /** A known api_key gets a session; a sent user_id is kept, otherwise a new user is made. */
    private void authenticate(HttpExchange exchange, Map<String, String> form) throws IOException {
        String apiKey = form.get("api_key");
        if (apiKey == null || apiKey.isEmpty()) {
            StubServer.sendJson(exchange, 401, "{\"errors\":[\"api_key missing\"]}");
            return;
        }
        int apiKeyId = mApiKeyIds.computeIfAbsent(apiKey, k -> mApiKeyIds.size() + 1);
        int userId = form.containsKey("user_id") ? Integer.parseInt(form.get("user_id")) : mLastUserId + 1;
        mLastUserId = Math.max(mLastUserId, userId);
        if (!mUsers.containsKey(userId)) {
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("api_key_id", apiKeyId);
            mUsers.put(userId, user);
        }
        String token = UUID.randomUUID().toString();
        mSessions.put(token, userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("session_token", token);
        answer.addProperty("user_id", userId);
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    private boolean authorized(HttpExchange exchange, String userId) throws IOException {
        Integer sessionUser = mSessions.get(exchange.getRequestHeaders().getFirst("Session-Token"));
        if (sessionUser == null || !String.valueOf(sessionUser).equals(userId)) {
            mRefusals++;
            StubServer.sendJson(exchange, 401, "{\"errors\":[\"invalid session\"]}");
            return false;
        }
        return true;
    }

    private JsonObject createFeedback(int userId, Map<String, String> form) {
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", mFeedbacks.size() + 1);
        feedback.addProperty("user_id", userId);
        feedback.addProperty("api_key_id", mUsers.get(userId).get("api_key_id").getAsInt());
        feedback.addProperty("category_id", Long.parseLong(form.get("feedback[category_id]")));
        feedback.addProperty("details", form.get("feedback[details]"));
        feedback.addProperty("comment", form.get("feedback[comment]"));
        feedback.addProperty("image_url", form.get("feedback[image_url]"));
        feedback.addProperty("marked_at", form.get("feedback[marked_at]"));
        JsonObject geo = new JsonObject();
        geo.addProperty("latitude", Float.parseFloat(form.get("feedback[geo_location][latitude]")));
        geo.addProperty("longitude", Float.parseFloat(form.get("feedback[geo_location][longitude]")));
        geo.addProperty("altitude", Float.parseFloat(form.get("feedback[geo_location][altitude]")));
        feedback.add("geo_location", geo);
        feedback.addProperty("created_at", now());
        feedback.addProperty("updated_at", now());
        mFeedbacks.put(feedback.get("id").getAsInt(), feedback);
        return feedback;
    }

    /** Answers locations=lat,lng in the elevation API's JSON form. */
    private void elevation(HttpExchange exchange) throws IOException {
        if (!mElevationStatus.equals("OK")) {
            StubServer.sendJson(exchange, 200, "{\"results\":[],\"status\":\"" + mElevationStatus + "\"}");
            return;
        }
        String locations = parse(exchange.getRequestURI().getRawQuery()).get("locations");
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        try {
            // Only one lat,lng pair is read here, and the key parameter is ignored. The Elevation
            // API also accepts several points joined by | and encoded polylines, but this stub
            // answers those with INVALID_REQUEST.
            String[] latLng = locations.split(",");
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            JsonObject result = new JsonObject();
            result.addProperty("elevation", elevation(lat, lng));
            JsonObject location = new JsonObject();
            location.addProperty("lat", lat);
            location.addProperty("lng", lng);
            result.add("location", location);
            // The resolution is fixed at 1.0 here. The real service reports the sampling distance
            // in metres, which varies by location.
            result.addProperty("resolution", 1.0);
            results.add(result);
            answer.addProperty("status", "OK");
        } catch (RuntimeException e) {
            answer.addProperty("status", "INVALID_REQUEST");
        }
        answer.add("results", results);
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    private void s3(HttpExchange exchange) throws IOException {
        String object = exchange.getRequestURI().getPath().substring("/s3/".length());
        if (exchange.getRequestMethod().equals("PUT")) {
            // Every PUT is stored without checking the request's signature and gets an empty 200,
            // without the ETag header that S3 returns for an upload.
            mS3Objects.put(object, exchange.getRequestBody().readAllBytes());
            StubServer.send(exchange, 200, null, new byte[0]);
        } else if (mS3Objects.containsKey(object)) {
            // Objects always come back as application/octet-stream. S3 instead returns the
            // Content-Type that was given when the object was uploaded.
            StubServer.send(exchange, 200, "application/octet-stream", mS3Objects.get(object));
        } else {
            // A missing object gets an empty 404 here, whereas S3 answers with an XML NoSuchKey
            // error body.
            StubServer.send(exchange, 404, null, new byte[0]);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}

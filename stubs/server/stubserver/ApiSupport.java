// Stand-in for the app's backend: the request, the answer and the JSON, form and date helpers its
// handlers share (AppBackend, Challenges).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ApiSupport {

    private static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter OFFSET_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final Pattern POINT = Pattern.compile("POINT\\s*\\(\\s*(\\S+)\\s+(\\S+)\\s*\\)");

    private ApiSupport() {
    }

    /** A request to answer: its method, path segments below /v3/, query and form, and the user of its token. */
    static final class Call {
        String method;
        String[] path;
        Map<String, String> query;
        Map<String, String> form;
        /** The token's user; null for no token. */
        JsonObject user;
        boolean badToken;

        boolean is(String method, String pattern) {
            String[] parts = pattern.split("/");
            if (!this.method.equals(method) || parts.length != path.length) return false;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("#")) {
                    if (!path[i].matches("\\d+")) return false;
                } else if (!parts[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        long id(int index) {
            return Long.parseLong(path[index]);
        }
    }

    /** An answer: a status and a JSON body, or no body. */
    static final class Answer extends Exception {
        final int status;
        final String body;

        Answer(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body == null ? null : body.toString();
        }
    }

    /** The user as the account and the rankings show it: all but the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    static String riderType(JsonObject user) {
        JsonElement types = user.get("rider_types");
        return types != null && types.isJsonObject() && types.getAsJsonObject().has("bike") ? types.getAsJsonObject().get("bike").getAsString() : null;
    }

    static String fullName(JsonObject user) {
        return (str(user, "name") + " " + str(user, "surname")).trim();
    }

    static String awardableKey(JsonObject awarding) {
        return (awarding.get("awardable_type").isJsonNull() ? "Pin" : str(awarding, "awardable_type")) + ":" + awarding.get("awardable_id").getAsInt();
    }

    static Answer ok(JsonElement body) {
        return new Answer(200, body);
    }

    static Answer created(JsonElement body) {
        return new Answer(201, body);
    }

    static JsonObject errors(String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        return obj("errors", obj(field, messages));
    }

    static void stamp(JsonObject item) {
        String now = format(Instant.now());
        item.addProperty("created_at", now);
        item.addProperty("updated_at", now);
    }

    static void touch(JsonObject item) {
        item.addProperty("updated_at", format(Instant.now()));
    }

    static JsonArray ofUser(List<JsonObject> list, int userId) {
        JsonArray result = new JsonArray();
        for (JsonObject item : list) {
            if (item.get("user_id").getAsInt() == userId) result.add(item);
        }
        return result;
    }

    static int countOf(List<JsonObject> list, int userId, String key, long value) {
        int count = 0;
        for (JsonObject item : list) {
            if (item.get("user_id").getAsInt() == userId && item.get(key).getAsLong() == value) count++;
        }
        return count;
    }

    /** The user's item with that id, or 404. */
    static JsonObject owned(List<JsonObject> list, long id, int userId) throws Answer {
        for (JsonObject item : list) {
            if (id(item) == id && item.get("user_id").getAsInt() == userId) return item;
        }
        throw new Answer(404, errors("id", "not found"));
    }

    static JsonObject find(JsonArray items, long id) throws Answer {
        for (JsonElement item : items) {
            if (id(item) == id) return item.getAsJsonObject();
        }
        throw new Answer(404, errors("id", "not found"));
    }

    static long id(JsonElement item) {
        return item.getAsJsonObject().get("id").getAsLong();
    }

    static JsonObject translations(String text) {
        return obj("en", text, "de", text, "fr", text);
    }

    /** A JSON object from key/value pairs; null values become JSON null. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            String key = (String) pairs[i];
            if (value == null) o.add(key, JsonNull.INSTANCE);
            else if (value instanceof JsonElement) o.add(key, (JsonElement) value);
            else if (value instanceof Number) o.addProperty(key, (Number) value);
            else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
            else o.addProperty(key, value.toString());
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static double dbl(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    static Integer integer(String value) {
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }

    static Long number(String value) {
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }

    /** "POINT(a b)" as the GeoJSON point {"type": "Point", "coordinates": [a, b]}, in the order sent. */
    static JsonObject point(String wkt) {
        if (wkt == null) return null;
        Matcher m = POINT.matcher(wkt.trim());
        if (!m.matches()) return null;
        JsonArray coordinates = new JsonArray();
        coordinates.add(Double.parseDouble(m.group(1)));
        coordinates.add(Double.parseDouble(m.group(2)));
        return obj("type", "Point", "coordinates", coordinates);
    }

    /** A date the app sent (UTC with 'Z', or with an offset such as +0200) in the server's format, UTC. */
    static String date(String value) {
        if (value == null || value.isEmpty()) return null;
        try {
            return format(Instant.parse(value));
        } catch (RuntimeException e) {
            return format(OffsetDateTime.parse(value, OFFSET_DATE).toInstant());
        }
    }

    static String format(Instant instant) {
        return SERVER_DATE.format(instant.truncatedTo(ChronoUnit.MILLIS));
    }

    static long epoch(String date) {
        return date == null || date.isEmpty() ? 0 : Instant.parse(date).toEpochMilli();
    }

    static List<Map.Entry<Integer, Long>> sortByPoints(Map<Integer, Long> points) {
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(points.entrySet());
        entries.sort(Map.Entry.<Integer, Long>comparingByValue().reversed());
        return entries;
    }

    /** A form or query string as a map; both "+" and "%20" decode to a space. */
    static Map<String, String> decodeForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The seed list, or with ?since=<epoch seconds> only the items updated after it. */
    static JsonArray since(JsonArray items, Call c) {
        Long since = number(c.query.get("since"));
        if (since == null) return items;
        JsonArray newer = new JsonArray();
        for (JsonElement item : items) {
            if (epoch(str(item.getAsJsonObject(), "updated_at")) / 1000 > since) newer.add(item);
        }
        return newer;
    }
}

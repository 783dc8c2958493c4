// Stand-in for the app's backend (API v3), the config file host and the image host: answers from
// the seed JSON files under stubs/server/seed and from what the app sent, kept in memory. Contests,
// battles and adventures are in Challenges, the shared helpers in ApiSupport.
package stubserver;

import static stubserver.ApiSupport.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AppBackend {

    /** Path of the config file, as in the app's default config URL. */
    public static final String CONFIG_PATH = "/_config_bike.json";

    /** Base path of API version 3, named as its endpoint by the config file. */
    public static final String API = "/v3/";

    /** The one-record-per-day rule's text, as the app's ErrorsResponseInnerData compares it. */
    static final String SINGLE_USER_DATE_AREA_ERROR = "there can only be one record per day and area and user";

    private static final Pattern USER_FIELD = Pattern.compile("user\\[(\\w+)\\](?:\\[(\\w+)\\])?");
    private static final Pattern DAY = Pattern.compile("\\{day([+-]\\d+)\\}");

    private final String mBaseUrl;

    // State kept in memory: every entity is the JSON object the app reads.
    final Map<Integer, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<String, Integer> mTokens = new HashMap<>();
    final List<JsonObject> mRecords = new ArrayList<>();
    final List<JsonObject> mAwardings = new ArrayList<>();
    private final List<JsonObject> mCoupons = new ArrayList<>();
    private final List<JsonObject> mCompletions = new ArrayList<>();
    private final List<JsonObject> mFeedbacks = new ArrayList<>();
    private final List<JsonObject> mPasswordResets = new ArrayList<>();
    private long mNextId = 1000;
    private final Challenges mChallenges = new Challenges(this);
    /** Every API call the app made, as "METHOD path?query", in order. */
    final List<String> mCalls = new ArrayList<>();
    /** While not 0, every API call is answered with this status, as by a failing server. */
    int mFailStatus;

    AppBackend(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /** For tests: copies of the feedbacks sent to POST feedbacks. */
    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(mFeedbacks);
    }

    void register(StubServer server) {
        server.handle(CONFIG_PATH, ex -> StubServer.sendJson(ex, 200, config()));
        server.handle("/_ping", ex -> StubServer.send(ex, 200, "text/plain", "pong".getBytes(StandardCharsets.UTF_8)));
        server.handle("/images/", ex -> StubServer.send(ex, 200, "image/png", png(ex.getRequestURI().getPath())));
        server.handle(API, this::serve);
    }

    /** Entries that replace the seed config file's top-level ones (app and API versions); tests set them. */
    public final Map<String, JsonElement> mConfigChanges = new java.util.concurrent.ConcurrentHashMap<>();

    private String config() {
        JsonObject config = JsonParser.parseString(seed("config.json")).getAsJsonObject();
        mConfigChanges.forEach(config::add);
        return config.toString();
    }

    /** A seed file with "{base}" replaced by this server's base URL and "{day±N}" by today (UTC) ± N days. */
    String seed(String name) {
        Path path = Paths.get("stubs", "server", "seed", name);
        String text;
        try {
            text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8).replace("{base}", mBaseUrl);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Matcher matcher = DAY.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            Instant day = LocalDate.now(ZoneOffset.UTC).plusDays(Long.parseLong(matcher.group(1))).atStartOfDay(ZoneOffset.UTC).toInstant();
            matcher.appendReplacement(out, format(day));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    JsonArray seedArray(String name) {
        return JsonParser.parseString(seed(name)).getAsJsonArray();
    }

    /** Copies of the adventure action invitations and markers held, for tests. */
    public synchronized JsonArray actionInvitations() {
        return copy(mChallenges.actionInvitations());
    }

    public synchronized JsonArray markers() {
        return copy(mChallenges.markers());
    }

    private static JsonArray copy(List<JsonObject> items) {
        JsonArray result = new JsonArray();
        for (JsonObject item : items) result.add(item.deepCopy());
        return result;
    }

    private void serve(HttpExchange ex) throws IOException {
        Answer answer;
        synchronized (this) {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            String rest = ex.getRequestURI().getPath().substring(API.length());
            call.path = rest.isEmpty() ? new String[0] : rest.split("/");
            call.query = decodeForm(ex.getRequestURI().getRawQuery());
            call.form = decodeForm(StubServer.body(ex));
            String query = ex.getRequestURI().getRawQuery();
            mCalls.add(call.method + " " + rest + (query == null ? "" : "?" + query));
            String authorization = ex.getRequestHeaders().getFirst("Authorization");
            if (authorization != null) {
                String token = authorization.contains(":") ? authorization.substring(0, authorization.indexOf(':')) : authorization;
                if (!token.isEmpty()) {
                    Integer userId = mTokens.get(token);
                    call.user = userId == null ? null : mUsers.get(userId);
                    call.badToken = call.user == null;
                }
            }
            try {
                if (mFailStatus != 0) throw new Answer(mFailStatus, errors("base", "server error"));
                answer = route(call);
            } catch (Answer a) {
                answer = a;
            } catch (RuntimeException e) {
                answer = new Answer(422, errors("base", String.valueOf(e.getMessage())));
            }
        }
        if (answer.body == null) {
            StubServer.send(ex, answer.status, null, new byte[0]);
        } else {
            StubServer.sendJson(ex, answer.status, answer.body);
        }
    }

    /** For tests: copies of the awardings, coupons or completions held for a user. */
    synchronized List<JsonObject> held(String what, int userId) {
        List<JsonObject> list = what.equals("awardings") ? mAwardings : what.equals("coupons") ? mCoupons : mCompletions;
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : list) if (item.get("user_id").getAsInt() == userId) result.add(item.deepCopy());
        return result;
    }

    private Answer route(Call c) throws Answer {
        // Public data, answered to guests too.
        if (c.is("GET", "areas")) return ok(since(seedArray("areas.json"), c));
        if (c.is("GET", "pins")) return ok(since(seedArray("pins.json"), c));
        if (c.is("GET", "quests")) return ok(seedArray("quests.json"));
        if (c.is("GET", "sponsorships")) return ok(seedArray("sponsorships.json"));
        if (c.is("GET", "seasons/current")) return ok(JsonParser.parseString(seed("season.json")));
        if (c.is("GET", "contests/metrics")) return ok(seedArray("contest_metrics.json"));
        if (c.is("GET", "areas/#/awardings")) return ok(feed((int) c.id(1)));
        if (c.is("POST", "users")) return register(c);
        if (c.is("POST", "account/authenticate")) return authenticate(c);
        if (c.is("POST", "account/authenticate_with_facebook")) return authenticateWithFacebook(c);
        if (c.is("POST", "password_reset_requests")) return passwordReset(c);

        // Public data with parts for the signed-in user; a token that is no longer valid is refused.
        if (c.badToken) throw new Answer(401, errors("token", "is invalid"));
        if (c.is("GET", "contests")) return ok(mChallenges.contests(c.user));
        if (c.is("GET", "contests/#")) return ok(mChallenges.contestFor(mChallenges.findContest(c.id(1)), c.user));
        if (c.is("GET", "adventures")) return ok(mChallenges.adventures(c.user));
        if (c.is("GET", "adventures/#")) return ok(mChallenges.adventureFor(find(seedArray("adventures.json"), c.id(1)), c.user));
        if (c.is("GET", "areas/#/ranking")) return ok(areaRanking((int) c.id(1), c.user));
        if (c.is("GET", "businesses")) return ok(seedArray("businesses.json"));

        // The account of the token.
        if (c.user == null) throw new Answer(401, errors("token", "is missing"));
        JsonObject user = c.user;
        int userId = user.get("id").getAsInt();
        if (c.is("GET", "account")) return ok(publicUser(user));
        if (c.is("PUT", "account")) return updateAccount(c);
        if (c.is("DELETE", "account")) return deleteAccount(userId);
        if (c.is("POST", "feedbacks")) return created(add(mFeedbacks, obj("user_id", userId,
                "text", c.form.get("feedback[text]"), "sys_info", c.form.get("feedback[sys_info]"))));

        if (c.is("GET", "account/records")) return ok(records(c, userId));
        if (c.is("POST", "account/records")) return createRecord(c, userId);
        if (c.is("PUT", "account/records/#")) return updateRecord(c, userId);
        if (c.is("GET", "account/awardings")) return ok(ofUser(mAwardings, userId));
        if (c.is("POST", "account/awardings")) return createAwarding(c, userId);
        if (c.is("GET", "account/coupons")) return ok(ofUser(mCoupons, userId));
        if (c.is("POST", "account/coupons")) return created(add(mCoupons, obj("user_id", userId,
                "sponsorship_id", integer(c.form.get("coupon[sponsorship_id]")),
                "awarding_id", integer(c.form.get("coupon[awarding_id]")),
                "issued_at", date(c.form.get("coupon[issued_at]")), "redeemed_at", date(c.form.get("coupon[redeemed_at]")))));
        if (c.is("PUT", "account/coupons/#")) return redeemCoupon(c, userId);
        if (c.is("GET", "account/completions")) return ok(ofUser(mCompletions, userId));
        if (c.is("POST", "account/completions")) return created(add(mCompletions, obj("user_id", userId,
                "task_id", integer(c.form.get("completion[task_id]")), "season_id", seasonId(),
                "record_id", number(c.form.get("completion[record_id]")))));
        if (c.is("GET", "account/summaries")) return ok(summaries(userId));

        if (c.is("GET", "account/private_challenges")) return ok(mChallenges.privateChallenges(user));
        if (c.is("POST", "account/private_challenges")) return mChallenges.createChallenge(c, user);
        if (c.is("POST", "account/contest_invitations")) return mChallenges.inviteToContest(c, userId);
        if (c.is("GET", "account/contest_invitations/#/reject")) return mChallenges.rejectInvitation(c.id(2), user);
        if (c.is("POST", "account/participations")) return mChallenges.participate(c, userId);

        if (c.is("GET", "actions/#/invitations")) return ok(mChallenges.actionInvitations(mChallenges.findAction(c.id(1)), userId));
        if (c.is("POST", "actions/#/invitations")) return mChallenges.inviteToAction(c, userId);
        if (c.is("POST", "actions/#/markers")) return mChallenges.createMarker(c, userId);
        if (c.is("PUT", "account/markers/#")) return mChallenges.updateMarker(c, userId);
        throw new Answer(404, errors("path", "not found"));
    }

    // --- Account ---

    private Answer register(Call c) throws Answer {
        String email = c.form.get("user[email]");
        if (email == null || email.isEmpty() || c.form.get("user[password]") == null) {
            throw new Answer(422, errors("email", "can't be blank"));
        }
        if (userByEmail(email) != null) throw new Answer(422, errors("email", "has already been taken"));
        JsonObject user = obj("email", email, "password", c.form.get("user[password]"), "auth_provider", "email",
                "receive_newsletter", false, "accept_disclaimer", false);
        setUserFields(user, c.form);
        return created(addUser(user));
    }

    private Answer authenticate(Call c) throws Answer {
        JsonObject user = userByEmail(c.form.get("user[email]"));
        String password = c.form.get("user[password]");
        if (user == null || !user.has("password") || !user.get("password").getAsString().equals(password)) {
            throw new Answer(403, errors("base", "invalid e-mail or password"));
        }
        return new Answer(200, obj("access_token", newToken(user)));
    }

    private Answer authenticateWithFacebook(Call c) throws Answer {
        String fbUid = c.form.get("facebook_data[fb_uid]");
        if (fbUid == null || fbUid.isEmpty()) throw new Answer(422, errors("fb_uid", "can't be blank"));
        for (JsonObject user : mUsers.values()) {
            if (user.has("fb_uid") && fbUid.equals(user.get("fb_uid").getAsString())) {
                return new Answer(200, obj("access_token", newToken(user)));
            }
        }
        JsonObject user = obj("fb_uid", fbUid, "auth_provider", "facebook", "email", c.form.get("facebook_data[email]"),
                "name", c.form.get("facebook_data[first_name]"), "surname", c.form.get("facebook_data[name]"),
                "gender", c.form.get("facebook_data[gender]"), "birthdate", date(c.form.get("facebook_data[birthdate]")),
                "country", c.form.get("facebook_data[country]"), "receive_newsletter", false, "accept_disclaimer", false);
        addUser(user);
        return new Answer(201, obj("access_token", newToken(user)));
    }

    private Answer passwordReset(Call c) throws Answer {
        String email = c.form.get("password_reset_request[email]");
        if (userByEmail(email) == null) throw new Answer(422, errors("email", "not found"));
        return created(add(mPasswordResets, obj("email", email)));
    }

    private Answer updateAccount(Call c) throws Answer {
        setUserFields(c.user, c.form);
        touch(c.user);
        return new Answer(204, null);
    }

    /** Every user[...] field sent: user[x] sets x, user[rider_types][bike] sets rider_types.bike; "true"/"false" become booleans. */
    private static void setUserFields(JsonObject user, Map<String, String> form) {
        for (Map.Entry<String, String> field : form.entrySet()) {
            Matcher m = USER_FIELD.matcher(field.getKey());
            if (!m.matches()) continue;
            String value = field.getValue();
            JsonElement json = value.equals("true") || value.equals("false") ? new JsonPrimitive(Boolean.valueOf(value)) : new JsonPrimitive(value);
            if (m.group(2) == null) {
                user.add(m.group(1), json);
            } else {
                if (!user.has(m.group(1)) || !user.get(m.group(1)).isJsonObject()) user.add(m.group(1), new JsonObject());
                user.getAsJsonObject(m.group(1)).add(m.group(2), json);
            }
        }
    }

    private Answer deleteAccount(int userId) {
        mUsers.remove(userId);
        mTokens.values().removeIf(id -> id == userId);
        mChallenges.forget(userId);
        for (List<JsonObject> list : List.of(mRecords, mAwardings, mCoupons, mCompletions)) {
            list.removeIf(item -> item.get("user_id").getAsInt() == userId);
        }
        return new Answer(204, null);
    }

    private JsonObject addUser(JsonObject user) {
        user.addProperty("id", (int) nextId());
        stamp(user);
        mUsers.put(user.get("id").getAsInt(), user);
        return publicUser(user);
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, user.get("id").getAsInt());
        return token;
    }

    /** Stores a registered user (password as the app sends it: md5), rider type and country may be null; for tests. Returns its id. */
    public synchronized int addUser(String email, String password, String riderType, String country) {
        JsonObject user = obj("email", email, "password", password, "auth_provider", "email", "name", "Rider", "surname", "Test",
                "country", country, "receive_newsletter", false, "accept_disclaimer", false);
        if (riderType != null) user.add("rider_types", obj("bike", riderType));
        return addUser(user).get("id").getAsInt();
    }

    /** Whether a password reset was requested for that e-mail; for tests. */
    public synchronized boolean passwordResetRequested(String email) {
        return mPasswordResets.stream().anyMatch(reset -> email.equals(str(reset, "email")));
    }

    /** A copy of the stored user with that e-mail (password included), or null; for tests. */
    public synchronized JsonObject user(String email) {
        JsonObject user = userByEmail(email);
        return user == null ? null : user.deepCopy();
    }

    private JsonObject userByEmail(String email) {
        if (email == null) return null;
        for (JsonObject user : mUsers.values()) {
            if (user.has("email") && !user.get("email").isJsonNull() && email.equalsIgnoreCase(user.get("email").getAsString())) return user;
        }
        return null;
    }

    // --- Records, awardings, coupons, summaries ---

    private JsonArray records(Call c, int userId) {
        JsonArray result = new JsonArray();
        Integer season = integer(c.query.get("season_id"));
        Long since = number(c.query.get("since"));
        for (JsonObject record : mRecords) {
            if (record.get("user_id").getAsInt() != userId) continue;
            if (season != null && record.get("season_id").getAsInt() != season) continue;
            if (since != null && epoch(str(record, "updated_at")) / 1000 <= since) continue;
            result.add(record);
        }
        return result;
    }

    private Answer createRecord(Call c, int userId) throws Answer {
        JsonObject record = obj("user_id", userId, "season_id", seasonId(), "season", seasonName());
        setRecordFields(record, c.form);
        if (!record.has("recorded_at") || record.get("recorded_at").isJsonNull()) throw new Answer(422, errors("recorded_at", "can't be blank"));
        String day = str(record, "recorded_at").substring(0, 10);
        for (JsonObject other : mRecords) {
            if (other.get("user_id").getAsInt() == userId && other.get("area_id").getAsInt() == record.get("area_id").getAsInt()
                    && str(other, "recorded_at").startsWith(day)) {
                throw new Answer(422, errors("recorded_at", SINGLE_USER_DATE_AREA_ERROR));
            }
        }
        return created(add(mRecords, record));
    }

    private Answer updateRecord(Call c, int userId) throws Answer {
        JsonObject record = owned(mRecords, c.id(2), userId);
        setRecordFields(record, c.form);
        touch(record);
        return new Answer(204, null);
    }

    /** The record[...] fields as TrackerModel reads them; the track becomes [lng, lat, alt, seconds after recorded_at]. */
    private static void setRecordFields(JsonObject record, Map<String, String> form) {
        String[] doubles = {"altitude_ascended", "altitude_descended", "average_velocity", "distance_total", "distance_on_lift",
                "distance_on_slope", "maximum_altitude", "maximum_velocity"};
        for (String key : doubles) {
            if (form.containsKey("record[" + key + "]")) record.addProperty(key, Double.parseDouble(form.get("record[" + key + "]")));
        }
        if (form.containsKey("record[duration]")) record.addProperty("duration", Long.parseLong(form.get("record[duration]")));
        if (form.containsKey("record[lift_count]")) record.addProperty("lift_count", Integer.parseInt(form.get("record[lift_count]")));
        if (form.containsKey("record[slope_count]")) record.addProperty("piste_count", Integer.parseInt(form.get("record[slope_count]")));
        if (form.containsKey("record[area_id]")) record.addProperty("area_id", Integer.parseInt(form.get("record[area_id]")));
        if (!record.has("area_id")) record.addProperty("area_id", 0);
        if (form.containsKey("record[recorded_at]")) record.addProperty("recorded_at", date(form.get("record[recorded_at]")));
        if (form.containsKey("record[finished_at]")) record.addProperty("finished_at", date(form.get("record[finished_at]")));
        if (form.containsKey("record[track][0][lat]")) {
            long start = epoch(str(record, "recorded_at"));
            JsonArray points = new JsonArray();
            for (int i = 0; form.containsKey("record[track][" + i + "][lat]"); i++) {
                String prefix = "record[track][" + i + "]";
                JsonArray point = new JsonArray();
                point.add(Double.parseDouble(form.get(prefix + "[long]")));
                point.add(Double.parseDouble(form.get(prefix + "[lat]")));
                point.add(Double.parseDouble(form.get(prefix + "[alt]")));
                point.add((epoch(date(form.get(prefix + "[time]"))) - start) / 1000.0);
                points.add(point);
            }
            record.add("track", obj("type", "LineString", "coordinates", points));
        }
    }

    private Answer createAwarding(Call c, int userId) throws Answer {
        JsonObject awarding = obj("user_id", userId, "season_id", seasonId(),
                "awardable_id", integer(c.form.get("awarding[awardable_id]")), "awardable_type", c.form.get("awarding[awardable_type]"),
                "area_id", integer(c.form.get("awarding[area_id]")), "awarded_at", date(c.form.get("awarding[awarded_at]")),
                "record_id", number(c.form.get("awarding[record_id]")), "won_at_location", point(c.form.get("awarding[won_at_location]")));
        if (awarding.get("awardable_id").isJsonNull()) throw new Answer(422, errors("awardable_id", "can't be blank"));
        return created(add(mAwardings, awarding));
    }

    private Answer redeemCoupon(Call c, int userId) throws Answer {
        JsonObject coupon = owned(mCoupons, c.id(2), userId);
        if (coupon.get("redeemed_at").isJsonNull()) coupon.addProperty("redeemed_at", date(c.form.get("coupon[redeemed_at]")));
        touch(coupon);
        return new Answer(204, null);
    }

    /** The live feed of an area (and its child areas): the awardings held there, newest first, with their riders. */
    private JsonArray feed(int areaId) {
        Set<Integer> areas = areaWithChildren(areaId);
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject awarding : mAwardings) {
            if (areas.contains(awarding.get("area_id").getAsInt())) entries.add(awarding);
        }
        entries.sort(Comparator.comparing((JsonObject a) -> str(a, "awarded_at")).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject awarding : entries.subList(0, Math.min(50, entries.size()))) {
            JsonObject entry = awarding.deepCopy();
            JsonObject user = mUsers.get(awarding.get("user_id").getAsInt());
            if (user != null) entry.add("user", obj("name", str(user, "name"), "surname", str(user, "surname"), "rider_types", user.get("rider_types")));
            result.add(entry);
        }
        return result;
    }

    /** The ranking of an area (and its child areas) this season: the points of the pins and quests awarded there, for every rider with records or awardings there. */
    private JsonObject areaRanking(int areaId, JsonObject me) {
        Set<Integer> areas = areaWithChildren(areaId);
        Map<Integer, Long> points = new LinkedHashMap<>();
        for (JsonObject record : mRecords) {
            if (areas.contains(record.get("area_id").getAsInt()) && record.get("season_id").getAsInt() == seasonId()) {
                points.putIfAbsent(record.get("user_id").getAsInt(), 0L);
            }
        }
        Map<String, Integer> awardablePoints = awardablePoints();
        for (JsonObject awarding : mAwardings) {
            if (areas.contains(awarding.get("area_id").getAsInt()) && awarding.get("season_id").getAsInt() == seasonId()) {
                points.merge(awarding.get("user_id").getAsInt(), (long) awardablePoints.getOrDefault(awardableKey(awarding), 0), Long::sum);
            }
        }
        JsonArray top = new JsonArray();
        JsonObject own = null;
        int rank = 0;
        for (Map.Entry<Integer, Long> entry : sortByPoints(points)) {
            JsonObject user = mUsers.get(entry.getKey());
            if (user == null) continue;
            JsonObject row = obj("rank", ++rank, "points", entry.getValue(), "user", publicUser(user));
            ((JsonObject) row.get("user")).remove("email");
            if (rank <= 10) top.add(row);
            if (me != null && entry.getKey() == me.get("id").getAsInt()) own = row;
        }
        return obj("top", top, "own", own);
    }

    private JsonArray summaries(int userId) {
        JsonArray result = new JsonArray();
        int season = seasonId();
        double distance = 0, altitude = 0, topSpeed = 0;
        long duration = 0;
        Set<String> days = new HashSet<>();
        String updated = null;
        for (JsonObject record : mRecords) {
            if (record.get("user_id").getAsInt() != userId || record.get("season_id").getAsInt() != season) continue;
            distance += dbl(record, "distance_total");
            altitude += dbl(record, "altitude_ascended");
            topSpeed = Math.max(topSpeed, dbl(record, "maximum_velocity"));
            duration += record.has("duration") ? record.get("duration").getAsLong() : 0;
            days.add(str(record, "recorded_at").substring(0, 10));
            if (updated == null || str(record, "updated_at").compareTo(updated) > 0) updated = str(record, "updated_at");
        }
        if (days.isEmpty()) return result;
        int awardings = 0, points = 0, coupons = 0;
        Map<String, Integer> awardablePoints = awardablePoints();
        for (JsonObject awarding : mAwardings) {
            if (awarding.get("user_id").getAsInt() == userId && awarding.get("season_id").getAsInt() == season) {
                awardings++;
                points += awardablePoints.getOrDefault(awardableKey(awarding), 0);
            }
        }
        for (JsonObject coupon : mCoupons) {
            if (coupon.get("user_id").getAsInt() == userId) coupons++;
        }
        result.add(obj("id", season * 100000 + userId, "user_id", userId, "app_scope", "bike", "season", seasonName(),
                "distance_total", (int) distance, "top_speed", (int) topSpeed, "awardings", awardings, "days", days.size(),
                "points_total", points, "coupons_total", coupons, "altitude_total", (int) altitude, "duration_total", (int) duration,
                "created_at", updated, "updated_at", updated));
        return result;
    }

    /** Points of each pin and quest of the seeds, by "Pin:id" / "Quest:id". */
    private Map<String, Integer> awardablePoints() {
        Map<String, Integer> points = new HashMap<>();
        for (JsonElement pin : seedArray("pins.json")) points.put("Pin:" + id(pin), pin.getAsJsonObject().get("points").getAsInt());
        for (JsonElement quest : seedArray("quests.json")) points.put("Quest:" + id(quest), quest.getAsJsonObject().get("points").getAsInt());
        return points;
    }

    Set<Integer> areaWithChildren(int areaId) {
        Set<Integer> ids = new HashSet<>();
        ids.add(areaId);
        collectChildren(seedArray("areas.json"), areaId, false, ids);
        return ids;
    }

    private static void collectChildren(JsonArray areas, int areaId, boolean inside, Set<Integer> ids) {
        for (JsonElement area : areas) {
            boolean match = inside || (int) id(area) == areaId;
            if (inside) ids.add((int) id(area));
            JsonElement children = area.getAsJsonObject().get("child_areas");
            if (children != null && children.isJsonArray()) collectChildren(children.getAsJsonArray(), areaId, match, ids);
        }
    }

    int seasonId() {
        return JsonParser.parseString(seed("season.json")).getAsJsonObject().get("id").getAsInt();
    }

    private static String seasonName() {
        return String.valueOf(LocalDate.now(ZoneOffset.UTC).getYear());
    }

    /** Gives the item an id and timestamps and keeps it. */
    JsonObject add(List<JsonObject> list, JsonObject item) {
        item.addProperty("id", nextId());
        stamp(item);
        list.add(item);
        return item;
    }

    private long nextId() {
        return ++mNextId;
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

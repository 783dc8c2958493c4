// Stand-in for the app's backend: contests, private challenges (user battles), their invitations and
// participations, and adventures with their action invitations and markers, per user in memory.
package stubserver;

import static stubserver.ApiSupport.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Challenges {

    private static final Pattern FUNCTION = Pattern.compile("(sum|max|count)\\((\\w+)\\)");

    private final AppBackend mBackend;
    private final List<JsonObject> mChallenges = new ArrayList<>();
    private final List<JsonObject> mParticipations = new ArrayList<>();
    private final List<JsonObject> mContestInvitations = new ArrayList<>();
    private final List<JsonObject> mActionInvitations = new ArrayList<>();
    private final List<JsonObject> mMarkers = new ArrayList<>();

    Challenges(AppBackend backend) {
        mBackend = backend;
    }

    /** Drops what a deleted user held. */
    void forget(int userId) {
        for (List<JsonObject> list : List.of(mParticipations, mActionInvitations, mMarkers)) {
            list.removeIf(item -> item.get("user_id").getAsInt() == userId);
        }
    }

    JsonArray contests(JsonObject me) {
        JsonArray result = new JsonArray();
        for (JsonElement contest : mBackend.seedArray("contests.json")) result.add(contestFor(contest.getAsJsonObject(), me));
        return result;
    }

    JsonObject findContest(long id) throws Answer {
        for (JsonObject challenge : mChallenges) {
            if (id(challenge) == id) return challenge;
        }
        return find(mBackend.seedArray("contests.json"), id);
    }

    /** A contest with its ranking computed from the records held, and the parts of the given user. */
    JsonObject contestFor(JsonObject contest, JsonObject me) {
        JsonObject result = contest.deepCopy();
        long contestId = id(contest);
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject participation : mParticipations) {
            if (participation.get("contest_id").getAsLong() != contestId) continue;
            JsonObject user = mBackend.mUsers.get(participation.get("user_id").getAsInt());
            if (user == null) continue;
            ranked.add(obj("user_id", user.get("id").getAsInt(), "name", fullName(user), "points", contestPoints(contest, user),
                    "user_rider_type", riderType(user)));
        }
        ranked.sort(Comparator.comparingLong((JsonObject p) -> p.get("points").getAsLong()).reversed());
        JsonArray top = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).addProperty("rank", i + 1);
            if (i < 10) top.add(ranked.get(i));
            if (me != null && ranked.get(i).get("user_id").getAsInt() == me.get("id").getAsInt()) result.add("own_participation", ranked.get(i));
        }
        result.add("top_participations", top);
        result.addProperty("participations_count", ranked.size());
        if (me != null) {
            int myId = me.get("id").getAsInt();
            boolean own = contest.has("creator_id") && contest.get("creator_id").getAsInt() == myId;
            result.addProperty("own_creation", own);
            JsonArray invitees = new JsonArray();
            for (JsonObject invitation : mContestInvitations) {
                if (invitation.get("contest_id").getAsLong() != contestId) continue;
                if (own) invitees.add(str(invitation, "invitee_email_address"));
                if (invitation.get("invitee_email_address").getAsString().equalsIgnoreCase(str(me, "email"))
                        && !invitation.get("rejected").getAsBoolean()) {
                    result.addProperty("contest_invitation_id", invitation.get("id").getAsInt());
                }
            }
            if (own) result.add("invitee_emails", invitees);
        }
        return result;
    }

    /** The contest's metric over the user's records between its start and end (and in its areas, if it names any). */
    private long contestPoints(JsonObject contest, JsonObject user) {
        String function = "sum(distance_total)";
        int metricId = contest.has("contest_metric_id") ? contest.get("contest_metric_id").getAsInt() : 0;
        for (JsonElement metric : mBackend.seedArray("contest_metrics.json")) {
            if (id(metric) == metricId) function = str(metric.getAsJsonObject(), "function");
        }
        Matcher m = FUNCTION.matcher(function);
        if (!m.matches()) return 0;
        Set<Integer> areas = new HashSet<>();
        if (contest.has("area_ids")) {
            for (JsonElement area : contest.getAsJsonArray("area_ids")) areas.addAll(mBackend.areaWithChildren(area.getAsInt()));
        }
        long start = epoch(str(contest, "starts_at"));
        long end = epoch(str(contest, "ends_at")) + ChronoUnit.DAYS.getDuration().toMillis();
        double value = 0;
        Set<String> days = new HashSet<>();
        for (JsonObject record : mBackend.mRecords) {
            long at = epoch(str(record, "recorded_at"));
            if (record.get("user_id").getAsInt() != user.get("id").getAsInt() || at < start || at >= end) continue;
            if (!areas.isEmpty() && !areas.contains(record.get("area_id").getAsInt())) continue;
            days.add(str(record, "recorded_at").substring(0, 10));
            double field = dbl(record, m.group(2));
            value = m.group(1).equals("max") ? Math.max(value, field) : value + field;
        }
        return m.group(1).equals("count") ? days.size() : Math.round(value);
    }

    JsonArray privateChallenges(JsonObject me) {
        int myId = me.get("id").getAsInt();
        JsonArray result = new JsonArray();
        for (JsonObject challenge : mChallenges) {
            JsonObject shown = contestFor(challenge, me);
            boolean mine = challenge.get("creator_id").getAsInt() == myId;
            if (mine || shown.has("own_participation") || shown.has("contest_invitation_id")) result.add(shown);
        }
        return result;
    }

    Answer createChallenge(Call c, JsonObject me) throws Answer {
        String name = c.form.get("private_challenge[name]");
        if (name == null || name.trim().isEmpty()) throw new Answer(422, errors("name", "can't be blank"));
        String startsAt = date(c.form.get("private_challenge[starts_at]"));
        String endsAt = date(c.form.get("private_challenge[ends_at]"));
        if (startsAt == null || endsAt == null || endsAt.compareTo(startsAt) < 0) throw new Answer(422, errors("ends_at", "must be after starts_at"));
        String reward = c.form.getOrDefault("private_challenge[first_rank_reward]", "");
        Integer metric = integer(c.form.get("private_challenge[contest_metric_id]"));
        JsonObject challenge = obj("is_user_created", true, "creator_id", me.get("id").getAsInt(), "creator", fullName(me),
                "contest_metric_id", metric == null ? 1 : metric, "starts_at", startsAt, "ends_at", endsAt,
                "participation_period", ChronoUnit.DAYS.between(Instant.parse(startsAt), Instant.parse(endsAt)),
                "name_translations", translations(name), "first_rank_reward_translations", translations(reward),
                "allowed_user_countries", new JsonArray(), "allowed_user_rider_types", new JsonArray(), "area_ids", new JsonArray());
        mBackend.add(mChallenges, challenge);
        mBackend.add(mParticipations, obj("user_id", me.get("id").getAsInt(), "contest_id", id(challenge)));
        return created(contestFor(challenge, me));
    }

    Answer inviteToContest(Call c, int userId) throws Answer {
        Integer contestId = integer(c.form.get("contest_invitation[contest_id]"));
        JsonObject contest = findContest(contestId == null ? -1 : contestId);
        List<String> emails = new ArrayList<>();
        if (c.form.containsKey("contest_invitation[invitee_email_address]")) emails.add(c.form.get("contest_invitation[invitee_email_address]"));
        for (int i = 0; c.form.containsKey("contest_invitation[email" + i + "]"); i++) emails.add(c.form.get("contest_invitation[email" + i + "]"));
        if (emails.isEmpty()) throw new Answer(422, errors("invitee_email_address", "can't be blank"));
        JsonArray invitations = new JsonArray();
        for (String email : emails) {
            invitations.add(mBackend.add(mContestInvitations, obj("user_id", userId, "contest_id", id(contest),
                    "invitee_email_address", email, "rejected", false)));
        }
        return new Answer(201, invitations);
    }

    Answer rejectInvitation(long invitationId, JsonObject me) throws Answer {
        for (JsonObject invitation : mContestInvitations) {
            if (id(invitation) == invitationId && str(invitation, "invitee_email_address").equalsIgnoreCase(str(me, "email"))) {
                invitation.addProperty("rejected", true);
                touch(invitation);
                return ok(invitation);
            }
        }
        throw new Answer(404, errors("contest_invitation", "not found"));
    }

    Answer participate(Call c, int userId) throws Answer {
        Integer contestId = integer(c.form.get("participation[contest_id]"));
        JsonObject contest = findContest(contestId == null ? -1 : contestId);
        for (JsonObject participation : mParticipations) {
            if (participation.get("user_id").getAsInt() == userId && participation.get("contest_id").getAsLong() == id(contest)) {
                return created(participation);
            }
        }
        return created(mBackend.add(mParticipations, obj("user_id", userId, "contest_id", id(contest))));
    }

    // --- Adventures ---

    JsonArray adventures(JsonObject me) {
        JsonArray result = new JsonArray();
        for (JsonElement adventure : mBackend.seedArray("adventures.json")) result.add(adventureFor(adventure.getAsJsonObject(), me));
        return result;
    }

    /** An adventure with the user's status: each action 2 when done, the adventure 0 (none done), 1 (some) or 2 (all). */
    JsonObject adventureFor(JsonObject adventure, JsonObject me) {
        JsonObject result = adventure.deepCopy();
        int done = 0, total = 0;
        for (JsonElement action : result.getAsJsonArray("actions")) {
            boolean finished = me != null && actionDone(action.getAsJsonObject(), me.get("id").getAsInt());
            action.getAsJsonObject().addProperty("status_code", finished ? 2 : 0);
            total++;
            if (finished) done++;
        }
        result.addProperty("status_code", String.valueOf(done == 0 ? 0 : done < total ? 1 : 2));
        return result;
    }

    private boolean actionDone(JsonObject action, int userId) {
        for (JsonElement itemElement : action.getAsJsonArray("action_items")) {
            JsonObject item = itemElement.getAsJsonObject();
            int count = item.has("count") ? Math.max(1, item.get("count").getAsInt()) : 1;
            Set<Long> ids = new HashSet<>();
            if (item.has("ids")) for (JsonElement id : item.getAsJsonArray("ids")) ids.add(id.getAsLong());
            long actionId = id(action);
            switch (str(item, "element")) {
                case "invitation":
                    if (countOf(mActionInvitations, userId, "action_id", actionId) < count) return false;
                    break;
                case "marker":
                    if (countOf(mMarkers, userId, "action_id", actionId) < count) return false;
                    break;
                case "pin":
                    for (long pinId : ids) {
                        boolean won = false;
                        for (JsonObject awarding : mBackend.mAwardings) {
                            won |= awarding.get("user_id").getAsInt() == userId && awardableKey(awarding).equals("Pin:" + pinId);
                        }
                        if (!won) return false;
                    }
                    break;
                case "contest":
                    for (long contestId : ids) {
                        if (countOf(mParticipations, userId, "contest_id", contestId) == 0) return false;
                    }
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /** The action invitations and markers held (for tests). */
    List<JsonObject> actionInvitations() {
        return mActionInvitations;
    }

    List<JsonObject> markers() {
        return mMarkers;
    }

    JsonObject findAction(long actionId) throws Answer {
        for (JsonElement adventure : mBackend.seedArray("adventures.json")) {
            for (JsonElement action : adventure.getAsJsonObject().getAsJsonArray("actions")) {
                if (id(action) == actionId) return action.getAsJsonObject();
            }
        }
        throw new Answer(404, errors("action", "not found"));
    }

    JsonArray actionInvitations(JsonObject action, int userId) {
        JsonArray result = new JsonArray();
        for (JsonObject invitation : mActionInvitations) {
            if (invitation.get("user_id").getAsInt() == userId && invitation.get("action_id").getAsLong() == id(action)) result.add(invitation);
        }
        return result;
    }

    Answer inviteToAction(Call c, int userId) throws Answer {
        JsonObject action = findAction(c.id(1));
        String email = c.form.get("invitation[invitee_email]");
        if (email == null || email.isEmpty()) throw new Answer(422, errors("invitee_email", "can't be blank"));
        return created(mBackend.add(mActionInvitations, obj("user_id", userId, "action_id", id(action), "invitee_email", email)));
    }

    Answer createMarker(Call c, int userId) throws Answer {
        JsonObject action = findAction(c.id(1));
        return created(mBackend.add(mMarkers, obj("user_id", userId, "action_id", id(action), "name", c.form.get("marker[name]"),
                "coordinates", point(c.form.get("marker[coordinates]")), "image_url", c.form.get("marker[image_url]"),
                "marked_at", date(c.form.get("marker[marked_at]")))));
    }

    Answer updateMarker(Call c, int userId) throws Answer {
        JsonObject marker = owned(mMarkers, c.id(2), userId);
        if (c.form.containsKey("marker[image_url]")) marker.addProperty("image_url", c.form.get("marker[image_url]"));
        touch(marker);
        return new Answer(204, null);
    }
}

/*
 * Reads and writes the local SQLite data behind map pins: pin rows with per-language descriptions,
 * awardings that record a user's collected pins and quests, coupons won through sponsorships, and
 * completed tasks. Most queries go through a QueryBuilder from getQueryBuilder, scoped to the user
 * id from mSharedPreferences and to descriptions in mLocale; a few methods write through
 * SQLiteDatabase directly. Collecting runs insertCollectedAwardingsAndCoupons, then
 * insertAwardings, which builds one Awarding per uncollected pin row with a position, then
 * insertCoupons, which issues coupons for sponsored pins before inserting the awardings. Sync
 * helpers select saved but uncommitted rows for upload, then replace local rows and ids with the
 * server's. Most query methods catch their own exceptions and return null, 0, false or an empty
 * collection.
 */
package com.ralnetra.android.maptox.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.dalvezo.orm.exceptions.DatabaseNotFoundException;
import com.dalvezo.orm.exceptions.ModelNotFoundException;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.PinDescription;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.QuestDescription;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.models.SponsorshipDescription;
import com.ralnetra.android.maptox.models.Task;
import com.ralnetra.android.maptox.models.TaskDescription;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.servercommunication.gson.models.AwardingModel;
import com.ralnetra.android.maptox.servercommunication.gson.models.CouponModel;
import com.ralnetra.android.maptox.servercommunication.gson.models.PinModel;
import com.ralnetra.android.maptox.util.ArrayUtil;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every user-scoped query reads mSharedPreferences.getLastUserId() at call time, so results follow
 * whichever user id was stored last rather than one fixed at construction. Apart from what it
 * inherits, the class declares only static fields, and the coupon-id counter is shared by all
 * instances.
 */
public class PinDatabaseProcessor extends DatabaseProcessor {
    /**
     * Parameterised statement for existsRowForCollectedPin. The id is bound as a selection
     * argument, not concatenated, and the lookup runs against the pins table, so it reports
     * whether the pin row itself is stored locally.
     */
    public static final String EXIST_ROW_STATEEMENT_COLLECTED_PIN = "select 1 from pins where id=?";

    /**
     * @return last saved pin of the current user
     */
    public Pin getLastPin() {
        // Joins pins to awardings and descriptions, so only pins the last user has saved, with a
        // description in mLocale, qualify. The two orders (tracker id, then collect time, both
        // with flag 1) decide which row fetchRow returns. Any exception, including a missing
        // column in customColumnPinModel, yields null.
        try {
            int userId = mSharedPreferences.getLastUserId();

            QueryBuilder<Pin> builder = getQueryBuilder();
            builder.setModel(customColumnPinModel());
            builder.joinModel(new Awarding());
            builder.joinModel(new PinDescription());
            builder.where(QueryClause.equal("awarding_is_saved", 1));
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.where(QueryClause.equal("awarding_user_id", userId));
            builder.order("awarding_tracker_id", 1);
            builder.order("awarding_collect_time", 1);

            return builder.fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return last updated pin
     */
    public Pin getLastUpdatedPin() {
        try {
            // No user, awarding or locale filter applies here, so the single row chosen by
            // ordering on pins_updated_at (flag 1) with limit 1 is taken from every stored pin.
            QueryBuilder<Pin> builder = createQueryBuilderPinList();

            builder.order("pins_updated_at", 1);
            builder.limit(1);

            return builder.fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes a pin and all of its descriptions through the given database handle. The existence
     * check runs first, so an unknown id returns 0 without touching either table. getPinById also
     * returns null on any query error, which leads to 0 here as well.
     */
    public int deletePin(SQLiteDatabase sqLiteDatabase, int pinId) {
        if (getPinById(pinId) != null) {
            int affectedTables = sqLiteDatabase.delete("pins", "id = " + pinId, null);
            // The result is a row count summed over both tables, not a table count: one pin row
            // plus three language descriptions gives 4.
            affectedTables += sqLiteDatabase.delete("pin_descriptions", "pin_description_pin_id = " + pinId, null);
            return affectedTables;
        } else {
            return 0;
        }
    }

    /**
     * Chooses insert or update by whether getPinById finds the pin's id locally. On insert, the
     * pin row and every description row are added. On update, each description is matched by pin
     * id plus its own language, passed as a bound argument, so only description rows already
     * stored for that pin and language change.
     */
    public void insertOrUpdatePin(SQLiteDatabase sqLiteDatabase, PinModel pin) {
        ContentValues pinValues = pin.getPinContentValues();
        List<ContentValues> pinDescriptions = pin.getPinDescriptions();
        if (getPinById(pin.getId()) == null) {
            sqLiteDatabase.insert("pins", null, pinValues);

            for (ContentValues pd : pinDescriptions) {
                sqLiteDatabase.insert("pin_descriptions", null, pd);
            }
        } else {
            MelonLog.i("PinInsert", "Updating - " + pin.getId());

            sqLiteDatabase.update("pins", pinValues, "id = " + pin.getId(), null);

            for (ContentValues pd : pinDescriptions) {
                sqLiteDatabase.update("pin_descriptions", pd, "pin_description_pin_id = " + pin.getId() + " and pin_description_language = ?", new String[]{String.valueOf(pd.get("pin_description_language"))});
            }
        }
    }


    /**
     * Counts by fetching the full pin list and taking its size. With globalOnly true, only rows
     * with global = 1 count. A null globalOnly fails on unboxing inside the try, so it also
     * returns 0 like any other error.
     */
    public int getPinCount(Boolean globalOnly) {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderPinList();

            if (globalOnly)
                builder.where(QueryClause.equal("global", 1));

            List<Pin> pinList = builder.fetchList();
            return pinList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Uses the same count-by-list approach, restricted to one pins_category. There is no awarding
     * join, so collected and uncollected pins both count.
     */
    public int getLogbookPinCountByCategory(String category) {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderPinList();

            builder.where(QueryClause.equal("pins_category", category));

            List<Pin> pinList = builder.fetchList();
            return pinList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Looks up one pin by id in the pins table with all model columns and no locale join.
     * deletePin and insertOrUpdatePin use it as an existence test and treat null as absent, so a
     * failed query looks the same as a missing pin.
     */
    public Pin getPinById(int id) {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderPinList();
            builder.where(QueryClause.equal("id", id));

            return builder.fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Selects the pin projection joined to the last user's awarding for that pin and its
     * description in mLocale. enableQueryLog is switched on for this freshly created builder.
     */
    public Pin getAwardedPinById(int id) {
        try {
            QueryBuilder<Pin> builder = getQueryBuilder();
            builder.enableQueryLog();
            builder.setModel(customColumnPinModel());
            builder.joinModel(customAwardingModel());
            builder.joinModel(new PinDescription());
            builder.where(QueryClause.equal("awarding_pin_id", id));
            builder.where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()));
            builder.where(QueryClause.equal("pin_description_language", mLocale));

            return builder.fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the awardings of every user whose awarding_season_id differs from seasonId, so only
     * the given season remains. It returns true whenever delete completes without throwing,
     * however many rows went.
     */
    public boolean deleteOldAwardings(int seasonId) {
        try {
            QueryBuilder<Awarding> builder = getQueryBuilder();
            builder.setModel(new Awarding());
            builder.where(QueryClause.notEqual("awarding_season_id", seasonId));

            builder.delete();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Filters only by pin id and a description in mLocale; no global column is checked.
     * getSponsorshipByPinId treats a non-null result from here as its reason to skip the area
     * restriction.
     */
    public Pin getGlobalPinDetail(int id) {
        try {
            QueryBuilder<Pin> builder = getQueryBuilder();
            builder.enableQueryLog();
            builder.setModel(customColumnPinModel());
            builder.joinModel(new PinDescription());
            builder.where(QueryClause.equal("id", id));
            builder.where(QueryClause.equal("pin_description_language", mLocale));

            return builder.fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the last user's collected pin with awarding columns and the mLocale description,
     * limited to one resort or area 0.
     */
    public Pin getPinDetail(int collectedId, int resortId) {
        try {
            QueryBuilder<Pin> builder = getQueryBuilder();
            builder.setModel(customColumnPinModel());
            builder.joinModel(customAwardingModel());
            builder.joinModel(new PinDescription());

            // awardings of this resort or with area id 0
            builder.where(" (awarding_area_id= " + resortId + " OR awarding_area_id= 0)");

            // collectedId is compared with awarding_pin_id, so callers pass a pin id. With
            // resortId 5, awardings in area 5 and in area 0 both match, and fetchRow returns one
            // of them.
            builder.where(QueryClause.equal("awarding_pin_id", collectedId));
            builder.where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()));
            builder.where(QueryClause.equal("pin_description_language", mLocale));

            return builder.fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reaches the pin through its sponsorship. The where clause is on sponsorships_pin_id, so a
     * pin with no sponsorship row yields null, and the pin also needs a description in mLocale.
     */
    public Pin getPinDetailByPinId(int pinId) {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderPinList();

            builder.joinModel(new Sponsorship());
            builder.joinModel(new PinDescription());
            builder.where(QueryClause.equal("sponsorships_pin_id", pinId));
            builder.where(QueryClause.equal("pin_description_language", mLocale));

            return builder.fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists global, non-hidden pins the last user has not collected. The user and locale
     * conditions are attached to the joins (flag 1) rather than to the where list. The
     * awarding_pin_id IS NULL test then keeps pins with no matching awarding of this user. Results
     * are sorted by groupId, then pins_points, both with flag 0.
     */
    public List<Pin> getGlobalPinList() {
        try {
            QueryBuilder<Pin> builder = getQueryBuilder();
            builder.setModel(customColumnPinModel());
            builder.joinModel(new Awarding(), 1, QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()));
            builder.joinModel(new PinDescription(), 1, QueryClause.equal("pin_description_language", mLocale));
            builder.where("awarding_pin_id" + " IS NULL");
            builder.where(QueryClause.equal("global", 1));
            builder.where(QueryClause.equal("pins_hidden", 0));
            builder.order("groupId", 0);
            builder.order("pins_points", 0);
            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns the stored pins_URL of the pin. It returns an empty string when no pin row is found
     * or the query throws.
     */
    public String getPinsIconURL(int pinId) {
        try {
            QueryBuilder<Pin> queryPin = createQueryBuilderPinList();
            queryPin.where(QueryClause.equal("id", pinId));

            Pin pin = queryPin.fetchRow();
            return pin != null ? pin.getString("pins_URL") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both URL helpers pass a list from getAllPins or getAllCollectedPins to pinIconUrls.
     * pinIconUrls checks the list with Helper.isNullOrEmpty before reading it, so a null list from
     * a failed query gives an empty URL list.
     */
    public List<String> getPinsIconUrls() {
        return pinIconUrls(getAllPins());
    }

    /**
     * Collected pins come from createQueryBuilderCollectedPinList, which yields a row per matching
     * awarding, so a pin awarded twice contributes its URL twice.
     */
    public List<String> getCollectedPinsIconUrls() {
        return pinIconUrls(getAllCollectedPins());
    }

    /**
     * The HashSet collapses ids repeated across awardings. For example, awardings for pins 4, 4
     * and 9 give {4, 9}.
     */
    public Set<Integer> getCollectedPinIds() {
        return new HashSet<>(pinIds(getAllCollectedPins()));
    }

    /**
     * Returns how many awardings were built from the query rows. It returns 0 when the query
     * yields no rows or fails before any awarding is built.
     */
    public Integer insertCollectedAwardingsAndCoupons(String nonCollectedPinIdList, long trackerId, int resortId, final int sessionId, boolean isTrackerFinished, Location location) {
        // Filled by insertAwardings and then completed and inserted by insertCoupons; its final
        // size is the return value.
        final List<Awarding> awardingList = new ArrayList<>();

        QueryBuilder<Pin> builder = getQueryBuilder();

        Cursor cursor = null;
        try {
            // The first argument is run verbatim as a raw SQL query. Its rows must carry the id
            // and pins_points columns that insertAwardings reads. An empty result skips both
            // steps.
            cursor = builder.rawSQL(nonCollectedPinIdList);

            if (cursor != null && cursor.moveToFirst()) {
                // collect pins
                String pinIds = insertAwardings(cursor, trackerId, resortId, sessionId, awardingList, isTrackerFinished, location);
                // pinIds is a comma-separated list such as "4, 9". insertCoupons places it inside
                // an SQL IN clause to find sponsorships for exactly these pins.
                MelonLog.i("PinDataBase", "inserted awardings -> " + pinIds);

                // get and save coupons
                insertCoupons(awardingList, pinIds, resortId, isTrackerFinished);
            }
        } catch (Exception e) {
            // Errors are only logged. Awardings already added to awardingList before the failure
            // still count toward the returned size.
            MelonLog.i("PinDataBase", "insertCollectedAwardingsAndCoupons " + e.toString());
        } finally {
            // The cursor is closed in finally on both the success path and the error path.
            if (cursor != null)
                cursor.close();
        }

        MelonLog.i("PinDataBase", "inserted awardings count : " + String.valueOf(awardingList.size()));
        // The count comes from the in-memory list, not from a query of the awarding table.
        return awardingList.size();
    }

    /**
     * Return a Map which contains certain pin or quest ids (and relevant sponsorship ids) and have sponsorships
     *
     * @param ids                 certain pin or quest ids
     * @param idColumnToCheck     column that belongs to sponsorship table
     * @param collectedResortsIds area id the sponsorships are filtered by
     * @param time                to filter sponsorships' starts and finishes time
     */
    public Map<Integer, Integer> getSponsorshipsByPinIds(String ids, String idColumnToCheck, int collectedResortsIds, long time) {
        // Keys are the values of idColumnToCheck (a pin or quest id) and values are
        // sponsorships_id. When several sponsorships share a key, the one fetched last overwrites
        // the others. An empty map is returned when nothing matches or the query fails.
        Map<Integer, Integer> integers = new HashMap<>();
        try {
            int userId = mSharedPreferences.getLastUserId();

            // For ids "3, 5" and column sponsorships_pin_id this builds "(sponsorships_pin_id IN
            // (3, 5) OR sponsorships_pin_id=0)". Sponsorships tied to id 0 therefore also match
            // and land in the map under key 0.
            StringBuilder idCondition = new StringBuilder("(").append(idColumnToCheck).append(" IN (").append(ids)
                    .append(") OR ").append(idColumnToCheck).append("=0)");
            // The time is written as a quoted literal. Only sponsorships that started strictly
            // before it and end strictly after it pass.
            StringBuilder dateStartCondition = new StringBuilder("sponsorships_starts_at").append(" < '").append(time).append("'");
            StringBuilder dateEndCondition = new StringBuilder("sponsorships_ends_at").append(" > '").append(time).append("'");

            QueryBuilder<Sponsorship> builder = getQueryBuilder();
            builder.setModel(new Sponsorship());
            builder.joinModel(new Coupon(), 1);
            // A sponsorship row passes if any of three holds: no coupon row is joined to it, it
            // allows multiple wins, or the joined coupon belongs to a different user than the last
            // user.
            String idClause = new StringBuilder("(")
                    .append("coupon_table_coupon_sponsorship_id").append(" IS NULL")
                    .append(" OR ")
                    .append("sponsorships_can_win_multiple_times").append(" =1")
                    .append(" OR ")
                    .append("coupon_table_coupon_user_id").append("!=").append(userId).append(")").toString();
            builder.where(idClause);
            builder.where(idCondition.toString());
            // Restricts to the given area or to area 0 through getSponsorshipAreaIdCondition.
            builder.where(getSponsorshipAreaIdCondition(collectedResortsIds));
            builder.where(dateStartCondition.toString());
            builder.where(dateEndCondition.toString());
            List<Sponsorship> sponsorships = builder.fetchList();
            if (sponsorships != null && !sponsorships.isEmpty()) {
                for (Sponsorship ship : sponsorships) {
                    integers.put(ship.getInt(idColumnToCheck), ship.getInt("sponsorships_id"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return integers;
    }

    /**
     * Pin-id variant that fixes the column to sponsorships_pin_id. The annotation silences the
     * Android lint hint about using a HashMap with Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> getSponsorshipsByPinIds(String pinIds, int collectedResortsIds, long time) {
        return getSponsorshipsByPinIds(pinIds, "sponsorships_pin_id", collectedResortsIds, time);
    }

    /**
     * Returns the sponsorship for a pin with its description in mLocale, or null if none matches
     * or the query throws.
     */
    public Sponsorship getSponsorshipByPinId(int pinId, int collectedResortsIds) {
        try {
            QueryBuilder<Sponsorship> builder = getQueryBuilder();
            builder.setModel(new Sponsorship());
            builder.joinModel(new SponsorshipDescription());
            builder.where(QueryClause.equal("sponsorships_pin_id", pinId));

            // The area condition is added only when getGlobalPinDetail finds no pin with this id
            // and a description in mLocale. A pin it does find is matched in any area.
            if (getGlobalPinDetail(pinId) == null) {
                builder.where(getSponsorshipAreaIdCondition(collectedResortsIds));
            }

            builder.where(QueryClause.equal("sponsorship_description_language", mLocale));
            Sponsorship sponsorship = builder.fetchRow();

            return sponsorship;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reaches the pin from the sponsorship and requires descriptions in mLocale for both the
     * sponsorship and the pin. A gap in either language table gives null.
     */
    public Sponsorship getSponsorshipBySponsorshipId(int sponsorshipId) {
        try {
            QueryBuilder<Sponsorship> builder = getQueryBuilder();
            builder.setModel(new Sponsorship());
            builder.joinModel(new SponsorshipDescription());
            builder.joinModel(new Pin());
            builder.joinModel(new PinDescription());
            builder.where(QueryClause.equal("sponsorships_id", sponsorshipId));
            builder.where(QueryClause.equal("sponsorship_description_language", mLocale));
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            Sponsorship sponsorship = builder.fetchRow();

            return sponsorship;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets to read only the unread awardings of the last user for this pin and area. The
     * awarding_is_read = 0 filter excludes rows already read, so a repeat call updates nothing.
     */
    public void setAwardingRead(int pinId, int resortId) {
        try {
            Awarding tempAwarding = new Awarding();
            tempAwarding.setValue("awarding_is_read", 1);

            QueryBuilder<Awarding> queryPin = getQueryBuilder();
            int affectedRows = queryPin.setModel(tempAwarding).where(QueryClause.equal("awarding_area_id", resortId)).
                    where(QueryClause.equal("awarding_pin_id", pinId)).
                    where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId())).
                    where(QueryClause.equal("awarding_is_read", 0)).
                    update();
            // The refresh broadcast goes out only when at least one row actually changed, so
            // repeated calls do not trigger repeated refreshes.
            if (affectedRows > 0)
                BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_pins", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like setAwardingRead but keyed on awarding_quest_id, and it sends the same pin refresh
     * event.
     */
    public void setQuestAwardingRead(int questId, int resortId) {
        try {
            Awarding tempAwarding = new Awarding();
            tempAwarding.setValue("awarding_is_read", 1);

            QueryBuilder<Awarding> queryPin = getQueryBuilder();
            int affectedRows = queryPin.setModel(tempAwarding).where(QueryClause.equal("awarding_area_id", resortId)).
                    where(QueryClause.equal("awarding_quest_id", questId)).
                    where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId())).
                    where(QueryClause.equal("awarding_is_read", 0)).
                    update();
            if (affectedRows > 0)
                BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_pins", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repoints every awarding of any user that referenced previousCouponId to newCouponId.
     * insertOrUpdateCoupons calls it after swapping a local coupon row for a server one.
     */
    public void setAwardingCouponId(long previousCouponId, long newCouponId) {
        try {
            Awarding tempAwarding = new Awarding();
            tempAwarding.setValue("awarding_coupon_id", newCouponId);

            QueryBuilder<Awarding> query = getQueryBuilder();
            query.setModel(tempAwarding).where(QueryClause.equal("awarding_coupon_id", previousCouponId)).update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restricts the selected pin columns to these eight so the joined queries carry a compact pin
     * projection. A name missing from the model throws ColumnNotFoundException, and each caller's
     * catch turns it into that caller's fallback value.
     */
    private Pin customColumnPinModel() throws ColumnNotFoundException {

        Pin pin = new Pin();
        pin.addCustomColumn(pin.getColumnDescriptorByName("id"));
        pin.addCustomColumn(pin.getColumnDescriptorByName("groupId"));
        pin.addCustomColumn(pin.getColumnDescriptorByName("pins_URL"));
        pin.addCustomColumn(pin.getColumnDescriptorByName("pins_level"));
        pin.addCustomColumn(pin.getColumnDescriptorByName("pins_level_max"));
        pin.addCustomColumn(pin.getColumnDescriptorByName("pins_points"));
        pin.addCustomColumn(pin.getColumnDescriptorByName("rule"));
        pin.addCustomColumn(pin.getColumnDescriptorByName("pins_category"));

        return pin;
    }

    /**
     * Projection of the awarding columns read back by the collected-pin and upload queries.
     * awarding_season_id and awarding_is_commited are not in this list.
     */
    private Awarding customAwardingModel() throws ColumnNotFoundException {

        Awarding collectedPin = new Awarding();
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_points"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_tracker_id"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_collect_time"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_user_id"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_area_id"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_is_read"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_is_saved"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_coupon_id"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_altitude"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_latitude"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_longitude"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_pin_id"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_quest_id"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_id"));
        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("awarding_server_id"));
        return collectedPin;
    }

    /**
     * Aggregate query over the last user's awardings: pinCount is COUNT(*) and pointCount is
     * SUM(awarding_points), both with column type 0. Callers add filters. For example, three saved
     * awardings worth 10, 20 and 5 give one row with pinCount 3 and pointCount 35.
     */
    private QueryBuilder<Awarding> createQueryBuilderPinCount() {
        int userId = mSharedPreferences.getLastUserId();
        Awarding collectedPin = new Awarding();
        collectedPin.addCustomColumn(ModelAbstract.getColumnDescriptor().setColumnName("pinCount").setColumnType(0).setColumnExpression("COUNT(*)"));
        collectedPin.addCustomColumn(ModelAbstract.getColumnDescriptor().setColumnName("pointCount").setColumnType(0).setColumnExpression("SUM(" + "awarding_points" + ")"));

        QueryBuilder<Awarding> builder = getQueryBuilder();
        builder.setModel(collectedPin);
        builder.where(QueryClause.equal("awarding_user_id", userId));
        return builder;
    }

    /**
     * Same pattern for completed tasks, with a single COUNT(*) column named
     * custom_column_completed_task_count, filtered to the last user.
     */
    private QueryBuilder<CompletedTask> createQueryBuilderCompletedTaskCount() {
        int userId = mSharedPreferences.getLastUserId();
        CompletedTask completedTask = new CompletedTask();
        completedTask.addCustomColumn(ModelAbstract.getColumnDescriptor().setColumnName("custom_column_completed_task_count").setColumnType(0).setColumnExpression("COUNT(*)"));

        QueryBuilder<CompletedTask> builder = getQueryBuilder();
        builder.setModel(completedTask);
        builder.where(QueryClause.equal("completed_task_user_id", userId));
        return builder;
    }

    /**
     * Counts the last user's saved awardings. No awarding_pin_id filter applies, so quest
     * awardings count too. It returns 0 when no row comes back or the query throws.
     */
    public int getTotalCollectedPinCount() {
        try {
            QueryBuilder<Awarding> builder = createQueryBuilderPinCount();
            builder.where(QueryClause.equal("awarding_is_saved", 1));

            Awarding awarding = builder.fetchRow();

            if (awarding != null)
                return awarding.getInt("pinCount");
            else
                return 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts the last user's saved completed tasks, with 0 for a missing row or an error.
     */
    public int getTotalCompletedTaskCount() {
        try {
            QueryBuilder<CompletedTask> builder = createQueryBuilderCompletedTaskCount();
            builder.where(QueryClause.equal("completed_task_is_saved", 1));

            CompletedTask completedTask = builder.fetchRow();

            if (completedTask != null)
                return completedTask.getInt("custom_column_completed_task_count");
            else
                return 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads pointCount, the point sum over the last user's saved awardings, with 0 for a missing
     * row or an error.
     */
    public int getTotalCollectedPinPointsSum() {
        try {
            QueryBuilder<Awarding> builder = createQueryBuilderPinCount();
            builder.where(QueryClause.equal("awarding_is_saved", 1));
            Awarding awarding = builder.fetchRow();

            if (awarding != null)
                return awarding.getInt("pointCount");
            else
                return 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unsaved counterpart of getTotalCollectedPinPointsSum: sums points of the last user's
     * awardings with awarding_is_saved = 0.
     */
    public int getTotalCollectedPinPointsSumNotSaved() {
        try {
            QueryBuilder<Awarding> builder = createQueryBuilderPinCount();
            builder.where(QueryClause.equal("awarding_is_saved", 0));
            Awarding awarding = builder.fetchRow();

            if (awarding != null)
                return awarding.getInt("pointCount");
            else
                return 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the aggregate Awarding row itself so callers can read both pinCount and pointCount
     * for one tracker. It returns null on error.
     */
    public Awarding getPinAndPointsCountByTrackerId(long trackerId) {
        try {
            QueryBuilder<Awarding> builder = createQueryBuilderPinCount();
            builder.where(QueryClause.equal("awarding_tracker_id", trackerId));
            builder.where(QueryClause.equal("awarding_is_saved", 1));

            Awarding awarding = builder.fetchRow();

            return awarding;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Completed-task counterpart: callers read custom_column_completed_task_count from the
     * returned row for one tracker.
     */
    public CompletedTask getCompletedTaskCountByTrackerId(long trackerId) {
        try {
            QueryBuilder<CompletedTask> builder = createQueryBuilderCompletedTaskCount();
            builder.where(QueryClause.equal("completed_task_tracker_id", trackerId));
            builder.where(QueryClause.equal("completed_task_is_saved", 1));

            CompletedTask completedTask = builder.fetchRow();

            return completedTask;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts saved awardings whose tracker statistics are saved and started within
     * [timestampStart, timestampEnd], both bounds inclusive. Start 1000 and end 2000 include
     * trackers starting at exactly 1000 or 2000. The Tracker and TrackerStatistics joins link each
     * awarding to its tracker's start time.
     */
    public Awarding getPinAndPointsCountByDate(long timestampStart, long timestampEnd) {
        try {
            StringBuilder clauseStartsAt = new StringBuilder("tracker_statistics_start_time").append("<=").append(timestampEnd);

            QueryBuilder<Awarding> builder = createQueryBuilderPinCount();
            builder.joinModel(new Tracker());
            builder.joinModel(new TrackerStatistics());
            builder.where(QueryClause.equal("tracker_statistics_is_saved", 1));
            builder.where(new StringBuilder("tracker_statistics_start_time").append(">=").append(timestampStart).toString());
            builder.where(clauseStartsAt.toString());
            builder.where(QueryClause.equal("awarding_is_saved", 1));

            Awarding awarding = builder.fetchRow();

            return awarding;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Completed-task counterpart of getPinAndPointsCountByDate, with the same inclusive start-time
     * window on saved tracker statistics.
     */
    public CompletedTask getCompletedTaskCountByDate(long timestampStart, long timestampEnd) {
        try {
            StringBuilder clauseStartsAt = new StringBuilder("tracker_statistics_start_time").append("<=").append(timestampEnd);

            QueryBuilder<CompletedTask> builder = createQueryBuilderCompletedTaskCount();
            builder.joinModel(new Tracker());
            builder.joinModel(new TrackerStatistics());
            builder.where(QueryClause.equal("tracker_statistics_is_saved", 1));
            builder.where(new StringBuilder("tracker_statistics_start_time").append(">=").append(timestampStart).toString());
            builder.where(clauseStartsAt.toString());
            builder.where(QueryClause.equal("completed_task_is_saved", 1));

            CompletedTask completedTaskCount = builder.fetchRow();

            return completedTaskCount;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Location-based wrapper. isLocationBased true skips the tracker-location check and applies no
     * global filter. Only rows with column_is_location_based = 1 and no stop marker in their rule
     * are returned.
     */
    public List<Pin> getNotCollectedLocationBasedPins(int collectedResortsIds, int sessionId) {
        return getNotCollectedPins(false, false, true, true, false, false, collectedResortsIds, sessionId);
    }

    /**
     * isGlobalSet is true, so rows must have global = 1 when globalOnly and global = 0 otherwise.
     * The tracker must already have a location, and rules with the stop marker are excluded.
     */
    public List<Pin> getNotCollectedPins(boolean globalOnly, int collectedResortsIds, int sessionId) {
        return getNotCollectedPins(globalOnly, true, false, false, false, false, collectedResortsIds, sessionId);
    }

    /**
     * Stop wrapper: returns non-global pins only. isStopPin lifts the exclusion of rules
     * containing the tracker-stop marker, so ordinary non-global pins come back alongside stop
     * pins.
     */
    public List<Pin> getNotCollectedStopPins(int collectedResortsIds, int sessionId) {
        return getNotCollectedPins(false, true, false, false, true, false, collectedResortsIds, sessionId);
    }

    /**
     * Pause wrapper: returns non-global pins whose rule contains the pause marker and does not
     * contain the stop marker.
     */
    public List<Pin> getNotCollectedPausePins(int collectedResortsIds, int sessionId) {
        return getNotCollectedPins(false, true, false, false, false, true, collectedResortsIds, sessionId);
    }

    /**
     * Returns true when the session's tracker already holds tracker points in memory. Otherwise it
     * queries for any stored point of that tracker id. SessionManager.getTracker is called again
     * for the fallback, so the session must resolve to a tracker in both calls.
     */
    public boolean checkTrackerHasLocation(int sessionId) {
        List<TrackerPoint> activitiesForCurrentSession = SessionManager.getTracker(sessionId).getRelatedModelByName("tracker_points");
        return (activitiesForCurrentSession != null && activitiesForCurrentSession.size() > 0)
                || checkExistTrackerPointsByTrackerId(SessionManager.getTracker(sessionId).getTrackerId());
    }

    /**
     * Shared query behind the four wrappers; the six flags switch individual where clauses on or
     * off.
     */
    private List<Pin> getNotCollectedPins(boolean globalOnly,
                                          boolean isGlobalSet,
                                          boolean isLocationBased,
                                          boolean checkIsLocationBased, boolean isStopPin, boolean isPausePin, int collectedResortsIds, int sessionId) {
        // Returns null both when no location exists yet and when the query fails, so callers
        // cannot tell these cases apart by the result.
        List<Pin> pins = null;

        boolean hasAtLeastOneLocation = isLocationBased ? true : checkTrackerHasLocation(sessionId);
        if (!hasAtLeastOneLocation) {
            MelonLog.e("Pin", "getNotCollectedPins return hasAtLeastOneLocation false");
            return null;
        }

        try {
            Pin pin = new Pin();

            Awarding awarding = new Awarding();

            int user_id = mSharedPreferences.getLastUserId();

            StringBuilder joinStatement = new StringBuilder();
            // The awarding join condition is built as text. For user 7 and area 12 it reads
            // "awarding_user_id = 7 AND awarding_area_id = 12". When globalOnly is true or the
            // area id is 0 or less, the area part is left out, so an awarding of that user in any
            // area counts.
            joinStatement.append("awarding_user_id").append(" = ").append(user_id);

            if (!globalOnly && collectedResortsIds > 0) {
                joinStatement.append(" AND ").append("awarding_area_id").append(" = ").append(collectedResortsIds);
            }

            QueryBuilder<Pin> q = createQueryBuilderPinList();
            q.joinModel(awarding, 1, joinStatement.toString());
            // Only pins flagged deliverable are candidates.
            q.where(QueryClause.equal("deliverable", 1));
            // Rules are matched as text with LIKE. Pins whose rule mentions the tracker-stop token
            // are kept only when isStopPin is true.
            if (!isStopPin) {
                q.where("rule NOT LIKE '%$TRACKER_TIME_STOP%'");
            }
            if (isPausePin) {
                q.where("rule LIKE '%$TRACKER_TIME_PAUSED%'");
            }
            if (isGlobalSet) {
                q.where(QueryClause.equal("global", globalOnly ? 1 : 0));
            }
            if (checkIsLocationBased) {
                q.where(QueryClause.equal("column_is_location_based", isLocationBased ? 1 : 0));
            }
            // Keeps only pins for which the join above found no awarding of this user, restricted
            // to the area when the area part was added.
            q.where("awarding_pin_id IS NULL");

            pins = q.fetchList();
        } catch (Exception e) {
            MelonLog.e("Pin", "getNotCollectedPins " + e.toString());
            e.printStackTrace();
        }

        return pins;
    }

    /**
     * Returns true as soon as one tracker point row exists for the tracker id. A query error
     * counts as false.
     */
    private boolean checkExistTrackerPointsByTrackerId(long trackerId) {
        try {
            QueryBuilder<TrackerPoint> builder = getQueryBuilder();
            TrackerPoint model = new TrackerPoint();

            builder.setModel(model);
            builder.where(QueryClause.equal("tracker_point_tracker_id", trackerId));

            TrackerPoint row = builder.fetchRow();

            if (row != null) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Base for collected-pin lists: the pin projection joined to the last user's awardings, which
     * gives a row per matching awarding. Rows are ordered by collect time (flag 1), then groupId
     * and points (flag 0). Callers add filters and may append further orders.
     */
    private QueryBuilder<Pin> createQueryBuilderCollectedPinList() throws ColumnNotFoundException {
        int user_id = mSharedPreferences.getLastUserId();
        QueryBuilder<Pin> collectedPinBuilder = getQueryBuilder();
        collectedPinBuilder.setModel(customColumnPinModel());
        collectedPinBuilder.joinModel(customAwardingModel());
        collectedPinBuilder.where(QueryClause.equal("awarding_user_id", user_id));
        collectedPinBuilder.order("awarding_collect_time", 1);
        collectedPinBuilder.order("groupId", 0);
        collectedPinBuilder.order("pins_points", 0);


        return collectedPinBuilder;
    }

    /**
     * Base for plain pin queries over the full Pin model, with no join and no filter. Callers add
     * the rest.
     */
    private QueryBuilder<Pin> createQueryBuilderPinList() throws ColumnNotFoundException {
        QueryBuilder<Pin> builder = getQueryBuilder();
        Pin model = new Pin();

        builder.setModel(model);
        return builder;
    }

    /**
     * Returns the server ids of committed awardings of every user. It returns an empty list, not
     * null, on error.
     */
    public List<Integer> getAwardingIdsCommited() {
        try {
            QueryBuilder<Awarding> builder = getQueryBuilder();
            Awarding model = new Awarding();

            List<Integer> awardingIds = new ArrayList<>();
            List<Awarding> awardingsCommitedList = builder.setModel(model).where(QueryClause.equal("awarding_is_commited", 1)).fetchList();
            for (Awarding ca : awardingsCommitedList) {
                awardingIds.add(ca.getAwardingServerId());

            }
            return awardingIds;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Selects the tracker's saved awardings of the last user that are uncommitted or have an
     * awarding_server_id of 0 or below. A committed row with server id 0 is therefore still
     * selected.
     */
    public List<Awarding> getAllAwardingsByTrackerIdForCreating(long trackerId) {
        try {
            StringBuilder clause = new StringBuilder()
                    .append("(")
                    .append("awarding_is_commited")
                    .append(" = 0 OR ")
                    .append("awarding_server_id")
                    .append(" <= 0)");

            int user_id = mSharedPreferences.getLastUserId();
            QueryBuilder<Awarding> builder = getQueryBuilder();

            builder.setModel(customAwardingModel());
            builder.where(QueryClause.equal("awarding_user_id", user_id));
            builder.where(QueryClause.equal("awarding_tracker_id", trackerId));
            builder.where(QueryClause.equal("awarding_is_saved", 1));
            builder.where(clause.toString());

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Applies the same uncommitted-or-no-server-id condition across all trackers, but only to
     * trackers already marked committed. The joined Tracker is reduced to its id and committed
     * flag.
     */
    public List<Awarding> getAllAwardingsForCreating() {
        try {
            int user_id = mSharedPreferences.getLastUserId();

            QueryBuilder<Awarding> builder = getQueryBuilder();
            builder.setModel(customAwardingModel());
            Tracker tracker = new Tracker();
            tracker.addCustomColumn(tracker.getColumnDescriptorByName("tracker_id"));
            tracker.addCustomColumn(tracker.getColumnDescriptorByName("tracker_is_commited"));
            builder.joinModel(tracker);

            StringBuilder clause = new StringBuilder()
                    .append("(")
                    .append("awarding_is_commited")
                    .append(" = 0 OR ")
                    .append("awarding_server_id")
                    .append(" <= 0)");


            builder.where(QueryClause.equal("tracker_is_commited", 1));
            builder.where(QueryClause.equal("awarding_user_id", user_id));
            builder.where(QueryClause.equal("awarding_is_saved", 1));
            builder.where(clause.toString());

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * For an explicit user, selects saved, uncommitted awardings of committed trackers. The
     * awarding_pin_id > 0 test leaves out rows whose pin id is 0 or less. It returns null on
     * error, unlike the empty lists of the two methods above.
     */
    public List<Awarding> getAwardingsForUploadUserId(int userId) {
        try {
            QueryBuilder<Awarding> builder = getQueryBuilder();
            builder.setModel(new Awarding());

            builder.joinModel(new Tracker());
            builder.where(QueryClause.equal("tracker_is_commited", 1));
            builder.where(QueryClause.equal("awarding_user_id", userId));
            builder.where(QueryClause.equal("awarding_is_saved", 1));
            builder.where("awarding_pin_id" + ">0");
            builder.where(QueryClause.equal("awarding_is_commited", 0));

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Selects coupons whose linked awarding is committed but which are themselves still
     * uncommitted. The Awarding join uses flag 1.
     */
    public List<Coupon> getCouponsByIdsForCreating() {
        try {
            QueryBuilder<Coupon> q = getQueryBuilder();
            q.setModel(new Coupon());
            q.joinModel(new Awarding(), 1);
            q.where(QueryClause.equal("awarding_is_commited", 1));
            q.where(QueryClause.equal("coupon_table_coupon_is_commited", 0));
            return q.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Defaults isSaved to true, so only saved awardings of the tracker are returned.
     */
    public List<Pin> getCollectedPinListByTrackerId(long trackerId) {
        return getCollectedPinListByTrackerId(trackerId, true);
    }

    /**
     * With isSaved false, unsaved awardings of the tracker are returned as well. The extra
     * collect-time order is appended after the base builder's orders.
     */
    public List<Pin> getCollectedPinListByTrackerId(long trackerId, boolean isSaved) {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();

            builder.joinModel(new PinDescription());
            builder.where(QueryClause.equal("awarding_tracker_id", trackerId));
            if (isSaved) {
                builder.where(QueryClause.equal("awarding_is_saved", 1));
            }
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.order("awarding_collect_time", 1);

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like the tracker variant but selects by tracker statistics start time within inclusive
     * bounds. The last user filter is added again on top of the base builder's identical one.
     */
    public List<Pin> getCollectedPinListByDay(boolean isSaved, long timestampStart, long timestampEnd) {
        try {
            StringBuilder clauseStartsAt = new StringBuilder("tracker_statistics_start_time").append("<=").append(timestampEnd);

            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            builder.joinModel(new PinDescription());
            builder.joinModel(new Tracker());
            builder.joinModel(new TrackerStatistics());
            builder.where(QueryClause.equal("tracker_statistics_is_saved", 1));
            builder.where(new StringBuilder("tracker_statistics_start_time").append(">=").append(timestampStart).toString());
            builder.where(clauseStartsAt.toString());
            if (isSaved) {
                builder.where(QueryClause.equal("awarding_is_saved", 1));
            }
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()));
            builder.order("awarding_collect_time", 1);

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns groups of pins collected at the same coordinates for the given trackers. It returns
     * null for a null or empty id array and on any error.
     */
    public List<List<Pin>> getCollectedPinListByTrackerIdSortedByPosition(long[] trackerIds, boolean getOnlySavedPins) {
        List<List<Pin>> resultPins = null;
        if (trackerIds == null || trackerIds.length == 0) {
            return resultPins;
        }
        // The primitive array is boxed so TextUtils.join can use it: ids {3, 8} become
        // "awarding_tracker_id IN (3,8)".
        Long[] trackerIdsObjectArray = ArrayUtil.buildLongObjectArray(trackerIds);
        String trackerIdsString = TextUtils.join(",", trackerIdsObjectArray);
        String trackerIdWhere = "awarding_tracker_id" + " IN (" + trackerIdsString + ")";
        resultPins = new ArrayList<>();

        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            builder.joinModel(new PinDescription());
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.where(trackerIdWhere);
            if (getOnlySavedPins) {
                builder.where(QueryClause.equal("awarding_is_saved", 1));
            }

            // The grouping loop below compares each pin only with the one before it, so pins at
            // equal coordinates end up in one group only when they arrive next to each other.
            builder.order("awarding_latitude", 0);
            builder.order("awarding_longitude", 0);

            // group consecutive pins collected at the same position
            List<Pin> unsortedItems = builder.fetchList();
            List<Pin> sortedItems = new ArrayList<>();
            Pin lastItem = null;
            // Each pin joins the current group when its latitude and longitude equal the previous
            // pin's exactly as doubles; otherwise the current group is closed. Coordinates (1,2),
            // (1,2), (3,4) for pins a, b, c give [[a, b], [c]].
            for (int i = 0; i < unsortedItems.size(); i++) {
                if (sortedItems.isEmpty()) {
                    sortedItems.add(unsortedItems.get(i));
                    lastItem = unsortedItems.get(i);
                } else {
                    Pin currentItem = unsortedItems.get(i);
                    if (lastItem.getDouble("awarding_latitude") == currentItem.getDouble("awarding_latitude")
                            && lastItem.getDouble("awarding_longitude") == currentItem.getDouble("awarding_longitude")) {
                        sortedItems.add(currentItem);
                        lastItem = currentItem;
                    } else {
                        resultPins.add(sortedItems);
                        sortedItems = new ArrayList<>();
                        sortedItems.add(currentItem);
                        lastItem = currentItem;
                    }
                }
            }
            // Adds the last open group. With no rows, the result holds a single empty list rather
            // than being empty.
            resultPins.add(sortedItems);

        } catch (Exception e) {
            e.printStackTrace();
            resultPins = null;
        }
        return resultPins;
    }

    /**
     * Returns every saved awarding of the last user as a pin row with its mLocale description,
     * across all trackers. The description join uses flag 1.
     */
    public List<Pin> getCollectedPinListForFinishedSessions() {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            builder.joinModel(new PinDescription(), 1);
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.where(QueryClause.equal("awarding_is_saved", 1));

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the saved collected pins of one category, as pin rows joined to the last user's
     * awardings.
     */
    public List<Pin> getCollectedLogbookPinListByCategory(String category) {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            builder.joinModel(new PinDescription(), 1);
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.where(QueryClause.equal("awarding_is_saved", 1));
            builder.where(QueryClause.equal("pins_category", category));
            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns all pins of the category that have a description in mLocale, collected or not, since
     * no awarding is joined.
     */
    public List<Pin> getLogbookPinListByCategory(String category) {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderPinList();
            builder.joinModel(new PinDescription(), 1);
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.where(QueryClause.equal("pins_category", category));
            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects the distinct categories among pins with a description in mLocale. The HashSet drops
     * repeats and keeps no order.
     */
    public Set<String> getPinCategorySet() {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderPinList();
            builder.joinModel(new PinDescription(), 1);
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.where(QueryClause.notEqual("pins_category", null));
            List<Pin> notCollectedLogbookPins = builder.fetchList();
            Set<String> categorySet = new HashSet<>();
            for (Pin pin : notCollectedLogbookPins) {
                categorySet.add(pin.getCategory());
            }
            return categorySet;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on error, unlike the empty list some other list methods give, so callers must
     * check for null.
     */
    public List<Pin> getAllCollectedLogbookPinList() {
        List<Pin> collectedLogbookPinList = null;
        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            builder.joinModel(new PinDescription(), 1);
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.where(QueryClause.equal("awarding_is_saved", 1));
            builder.where(QueryClause.notEqual("pins_category", null));
            collectedLogbookPinList = builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectedLogbookPinList;
    }

    /**
     * Returns the last user's collected pins among the given ids in one area. It returns null for
     * a null or empty id list.
     */
    public List<Pin> getCollectedPinsByIds(List<Integer> pinIds, int resortId) {
        List<Pin> pinList = null;
        if (pinIds == null || pinIds.isEmpty()) {
            return pinList;
        }

        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            builder.joinModel(new PinDescription());

            // For standard Java lists, toString gives "[4, 9]"; stripping the first and last
            // character leaves "4, 9" for the IN clause. The length check skips "[]".
            String pinIdsStr = pinIds.toString();
            if (pinIdsStr.length() > 2) {
                String pinIdsStr2 = pinIdsStr.substring(1, pinIdsStr.length() - 1);
                builder.where("awarding_pin_id" + " IN (" + pinIdsStr2 + ")");
                builder.where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()));
                // The resortId filter is the only difference from the overload below.
                builder.where(QueryClause.equal("awarding_area_id", resortId));
                builder.where(QueryClause.equal("pin_description_language", mLocale));
                pinList = builder.fetchList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pinList;
    }

    /**
     * Same lookup as the overload above, without an area filter, so awardings in any area match.
     */
    public List<Pin> getCollectedPinsByIds(List<Integer> pinIds) {
        List<Pin> pinList = null;
        if (pinIds == null || pinIds.isEmpty()) {
            return pinList;
        }

        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            builder.joinModel(new PinDescription());

            String pinIdsStr = pinIds.toString();
            if (pinIdsStr.length() > 2) {
                String pinIdsStr2 = pinIdsStr.substring(1, pinIdsStr.length() - 1);
                builder.where("awarding_pin_id" + " IN (" + pinIdsStr2 + ")");
                builder.where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()));
                builder.where(QueryClause.equal("pin_description_language", mLocale));
                pinList = builder.fetchList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pinList;
    }

    /**
     * No tracker or session filter is applied here: the result is every awarding of the last user
     * as a pin row with its mLocale description.
     */
    public List<Pin> getCollectedPinListForCurrentTrackerSession() {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            builder.joinModel(new PinDescription());
            builder.where(QueryClause.equal("pin_description_language", mLocale));

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies limit 3 to the base collected-pin order. There is no description join, so
     * description columns are absent from these rows.
     */
    public List<Pin> getLastThreePinsForCurrentTrackerSession() {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            builder.limit(3);

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies each pin's current pins_points onto its awardings for all users. Each joined pin row
     * becomes an Awarding holding only awarding_id and the new points, and the list goes to update
     * as one batch. If pin 12 is now worth 50, all its awardings get 50.
     */
    public void updateAwardingPoints() {
        try {
            Pin pin = new Pin();
            pin.addCustomColumn(pin.getColumnDescriptorByName("pins_points"));

            Awarding awarding = new Awarding();
            awarding.addCustomColumn(awarding.getColumnDescriptorByName("awarding_id"));
            awarding.addCustomColumn(awarding.getColumnDescriptorByName("awarding_server_id"));

            QueryBuilder<Pin> builder = createQueryBuilderPinList();

            List<Pin> selectedPins = builder.joinModel(awarding).fetchList();

            if (selectedPins != null && !selectedPins.isEmpty()) {
                List<Awarding> updatePins = new ArrayList<>();
                for (Pin p : selectedPins) {
                    Awarding _awarding = new Awarding();
                    _awarding.setValue("awarding_id", p.getInt("awarding_id"));
                    _awarding.setValue("awarding_points", p.getInt("pins_points"));
                    updatePins.add(_awarding);
                }

                update(updatePins);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each Awarding is converted by AwardingModel.getAwardingDescription and written with
     * CONFLICT_REPLACE. A row clashing on a primary or unique key is therefore replaced, not
     * rejected. Null or empty input does nothing.
     */
    public void insertOrUpdateAwardings(List<Awarding> awardings) {
        if (awardings == null || awardings.isEmpty()) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        for (Awarding awarding : awardings) {
            ContentValues cv = AwardingModel.getAwardingDescription(awarding);

            sqLiteDatabase.insertWithOnConflict("awarding", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Replace-inserts each coupon. When old ids are given, couponToBeUpdatedIds and coupons are
     * treated as parallel lists: entry i's old id is deleted and awardings move to coupon i's id.
     * couponToBeUpdatedIds must be non-null and hold at least as many entries as coupons.
     */
    public void insertOrUpdateCoupons(List<Coupon> coupons, List<Long> couponToBeUpdatedIds) {
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        for (Coupon coupon : coupons) {
            ContentValues cv = CouponModel.getCouponDescription(coupon);

            sqLiteDatabase.insertWithOnConflict("coupon_table", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }


        if (!couponToBeUpdatedIds.isEmpty()) {
            for (int i = 0; i < coupons.size(); i++) {
                // With old local id 1500 and server coupon 42, row 1500 is deleted and awardings
                // that referenced coupon 1500 now reference 42.
                long couponId = couponToBeUpdatedIds.get(i).longValue();
                try {
                    QueryBuilder<Coupon> builder = getQueryBuilder();
                    Coupon model = new Coupon();

                    builder.setModel(model);
                    builder.where(QueryClause.equal("coupon_table_coupon_id", couponId));

                    builder.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the delete threw, because that error is caught just above.
                setAwardingCouponId(couponId, coupons.get(i).getLong("coupon_table_coupon_id"));
            }
        }
    }

    /**
     * Map keys are awarding server ids and values are coupon ids. Each entry is a separate update,
     * and a failed one is logged and skipped without stopping the rest.
     */
    public void updateAwardingId(Map<Integer, Long> awardingWithserverIdsAndCouponLocalIds) {
        if (awardingWithserverIdsAndCouponLocalIds == null || awardingWithserverIdsAndCouponLocalIds.isEmpty()) {
            return;
        }

        for (int serverId : awardingWithserverIdsAndCouponLocalIds.keySet()) {
            try {
                Awarding awarding = new Awarding();
                awarding.setValue("awarding_coupon_id", awardingWithserverIdsAndCouponLocalIds.get(serverId).longValue());
                QueryBuilder<Awarding> builder = getQueryBuilder();
                builder.setModel(awarding);
                builder.where(QueryClause.equal("awarding_server_id", serverId));
                builder.update();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the statement yields at least one row for the bound pin id. The cursor is
     * closed before returning.
     */
    public boolean existsRowForCollectedPin(long pinId) {
        SQLiteDatabase sqLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(EXIST_ROW_STATEEMENT_COLLECTED_PIN, new String[]{String.valueOf(pinId)});
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * Concatenates two QueryClause.equal clauses through their string form inside parentheses.
     * With area 5, sponsorships for area 5 or area 0 match.
     */
    private String getSponsorshipAreaIdCondition(int collectedResortsIds) {
        return " (" + QueryClause.equal("sponsorships_area_id", collectedResortsIds) + " OR " + QueryClause.equal("sponsorships_area_id", 0) + ")";
    }

    /**
     * @return collected pin ids for searching coupons
     */
    private String insertAwardings(Cursor cursor, long trackerId, int resortId, int sessionId, List<Awarding> awardingList, boolean isTrackerFinished, Location location) {

        // The position stored on every awarding in this batch is chosen once, in order of
        // preference: the given Location, the newest in-memory tracker point of the session, the
        // last stored tracker point for trackerId, and finally the resort's box centre with
        // altitude 0.
        TrackerDatabaseProcessor trackerDatabaseProcessor = new TrackerDatabaseProcessor();
        AreasDatabaseProcessor areasDatabaseProcessor = new AreasDatabaseProcessor();

        double latitude;
        double longitude;
        double altitude;

        if (location == null) {
            List<TrackerPoint> trackerPointList = SessionManager.getTracker(sessionId).getRelatedModelByName("tracker_points");
            TrackerPoint lastTrackerPoint = null;
            if (trackerPointList == null || trackerPointList.isEmpty()) {
                lastTrackerPoint = trackerDatabaseProcessor.getLastTrackerPoint(trackerId);
            } else {
                int count = trackerPointList.size();
                if (count > 0) {
                    lastTrackerPoint = trackerPointList.get(count - 1);
                }
            }
            if (lastTrackerPoint != null) {
                latitude = lastTrackerPoint.getDouble("tracker_point_latitude");
                longitude = lastTrackerPoint.getDouble("tracker_point_longitude");
                altitude = lastTrackerPoint.getDouble("tracker_point_altitude");
            } else {
                AreaBox resort = areasDatabaseProcessor.getResortById(resortId);
                latitude = resort.getDouble("area_box_center_latitude");
                longitude = resort.getDouble("area_box_center_longituder");
                altitude = 0;
            }
        } else {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            altitude = location.getAltitude();
        }

        List<Integer> collectedPinIdList = new ArrayList<>();
        int userId = mSharedPreferences.getLastUserId();
        // The do-while reads the row the caller's moveToFirst left current, so the cursor must
        // already be positioned on its first row.
        do {
            try {
                Awarding awarding;

                int pinIdFromServer = cursor.getInt(cursor.getColumnIndex("id"));
                int pinPoints = cursor.getInt(cursor.getColumnIndex("pins_points"));

                // The season id is read through a new SharedPreferencesManager for each row and
                // stored as awarding_season_id, which deleteOldAwardings later compares against.
                SharedPreferencesManager spm = new SharedPreferencesManager();
                awarding = createAwarding(trackerId, resortId, isTrackerFinished, latitude, longitude, altitude, userId, pinIdFromServer, pinPoints, spm.getCurrentSeasonId());
                awardingList.add(awarding);
                // Runs after every row, so the tracker is flagged as changed once per awarding
                // rather than once per batch.
                if (!awardingList.isEmpty()) {
                    setTrackerChanged(trackerId);
                }
                collectedPinIdList.add(pinIdFromServer);
            } catch (Exception e) {
                MelonLog.e("PinDataBase", "insertAwardings " + e.toString());
            }
        } while (cursor.moveToNext());
        // Pins 4 and 9 give "4, 9", ready for an SQL IN list.
        return TextUtils.join(", ", collectedPinIdList);
    }

    /**
     * Each awarding gets its own System.currentTimeMillis collect time. awarding_is_saved is set
     * to 1 only for a finished tracker and is otherwise left unset here. Read state, coupon id and
     * server id are not set.
     */
    private Awarding createAwarding(long trackerId, int resortId, boolean isTrackerFinished, double latitude, double longitude, double altitude, int userId, int pinIdFromServer, int pinPoints, int seasonId) throws ColumnNotFoundException {
        Awarding awarding = new Awarding();
        long collectTime = System.currentTimeMillis();
        awarding.setValue("awarding_pin_id", pinIdFromServer);
        awarding.setValue("awarding_collect_time", collectTime);
        awarding.setValue("awarding_area_id", resortId);
        awarding.setValue("awarding_user_id", userId);
        awarding.setValue("awarding_tracker_id", trackerId);
        awarding.setValue("awarding_points", pinPoints);
        awarding.setValue("awarding_latitude", latitude);
        awarding.setValue("awarding_longitude", longitude);
        awarding.setValue("awarding_altitude", altitude);
        awarding.setValue("awarding_season_id", seasonId);
        if (isTrackerFinished) {
            awarding.setValue("awarding_is_saved", 1);
        }
        return awarding;
    }


    /**
     * Sets tracker_is_changed to 1 on the matching tracker row. Errors are printed and swallowed.
     */
    public void setTrackerChanged(long trackerId) {
        try {
            Tracker tracker = new Tracker();
            // Flag last updated session in DB
            tracker.setValue("tracker_is_changed", 1);

            QueryBuilder<Tracker> queryTracker = getQueryBuilder();
            queryTracker.setModel(tracker).where(QueryClause.equal("tracker_id", trackerId)).update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The String parameter holds the pin ids from insertAwardings. Sponsorships are looked up once
     * for the batch at the current time. Each awarding whose pin id is a key gets a new coupon and
     * that coupon's id, and all awardings are then inserted together. An error stops the remaining
     * steps and is only logged.
     */
    private void insertCoupons(List<Awarding> awarding, String nonCollectedPinIdList, int resortId, boolean isTrackerFinished) {
        try {
            final int size = awarding.size();
            if (size > 0) {
                Map<Integer, Integer> hasSponsorship = getSponsorshipsByPinIds(nonCollectedPinIdList, resortId, System.currentTimeMillis());
                for (int i = 0; i < size; i++) {
                    int collectedPinId = awarding.get(i).getInt("awarding_pin_id");
                    // Two awardings for the same sponsored pin each receive their own coupon.
                    if (hasSponsorship.containsKey(collectedPinId)) {
                        long couponId = setCoupon(hasSponsorship, isTrackerFinished, collectedPinId);
                        awarding.get(i).setValue("awarding_coupon_id", couponId);
                    }
                }
                insert(awarding);
            }
        } catch (Exception e) {
            MelonLog.e("PinDataBase", "insertCoupons " + e.toString());
        }
    }

    /**
     * Quest counterpart of insertCoupons, keyed on sponsorships_quest_id and awarding_quest_id. It
     * returns true only when insert reports more than zero; it returns false for empty input and
     * on error.
     */
    public boolean insertCouponsByQuest(List<Awarding> awarding, String questIdList, int resortId, boolean isTrackerFinished) {
        try {
            final int size = awarding.size();
            if (size > 0) {
                Map<Integer, Integer> hasSponsorship = getSponsorshipsByPinIds(questIdList, "sponsorships_quest_id", resortId, System.currentTimeMillis());
                for (int i = 0; i < size; i++) {
                    int collectedQuestId = awarding.get(i).getInt("awarding_quest_id");
                    if (hasSponsorship.containsKey(collectedQuestId)) {
                        long couponId = setCoupon(hasSponsorship, isTrackerFinished, collectedQuestId);
                        awarding.get(i).setValue("awarding_coupon_id", couponId);
                    }
                }
                if (insert(awarding) > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            MelonLog.e("PinDataBase", "insertCoupons " + e.toString());
        }
        return false;
    }

    /**
     * Last id handed out by nextCouponId. It is static, so every instance in the process draws
     * from one sequence.
     */
    private static long sLastCouponId;

    /**
     * With last 1000 and the clock at 1000, the result is 1001; a next call with the clock still
     * at 1000 gives 1002, and a clock at 5000 gives 5000. The method is synchronized on the class,
     * so concurrent callers in this process never receive the same value.
     */
    private static synchronized long nextCouponId() {
        long id = Math.max(System.currentTimeMillis(), sLastCouponId + 1);
        sLastCouponId = id;
        return id;
    }

    /**
     * Precondition: collectedPinId is a key of hasSponsorship, as both callers check first. The
     * map value becomes the coupon's sponsorship id.
     */
    private long setCoupon(Map<Integer, Integer> hasSponsorship, boolean isTrackerFinished, int collectedPinId) throws ColumnNotFoundException, ModelNotFoundException, DatabaseNotFoundException {
        int userId = mSharedPreferences.getLastUserId();
        Coupon coupon = new Coupon();
        coupon.setValue("coupon_table_coupon_sponsorship_id", hasSponsorship.get(collectedPinId).intValue());
        coupon.setValue("coupon_table_coupon_user_id", userId);
        // The same millisecond value serves as both local coupon id and issue time. It is raised
        // above the last id handed out, so ids stay distinct within the same millisecond.
        long couponId = nextCouponId();
        coupon.setValue("coupon_table_coupon_id", couponId);
        coupon.setValue("coupon_table_coupon_issued_time", couponId);
        // The coupon's saved flag follows the awarding's, set only for a finished tracker.
        if (isTrackerFinished) {
            coupon.setValue("coupon_table_coupon_is_saved", 1);
        }
        // The coupon row is inserted immediately, before the batch insert of the awardings that
        // reference its id.
        insert(coupon);
        return couponId;
    }

    /**
     * Merges the pin awardings since startsAt with, when requested, completed tasks and quest
     * awardings from the same time. Any list a failed query returned as null is skipped. The
     * merged list is sorted with IPinAwardingCompletedTask.CustomComparator once it holds more
     * than one item.
     */
    public List<IPinAwardingCompletedTask> getCollectedAwardingsAndTasksByDay(long startsAt, boolean isSaved, boolean getAllCollectedPinsAndTasks) {
        List<IPinAwardingCompletedTask> result = new ArrayList<>();
        List<Awarding> tempAwardingList = getCollectedAwardingsByDay(startsAt, isSaved);
        if (tempAwardingList != null) {
            result.addAll(tempAwardingList);
        }
        if (getAllCollectedPinsAndTasks) {
            List<CompletedTask> tempCompletedTaskList = getCompletedTaskByDay(startsAt);
            if (tempCompletedTaskList != null) {
                result.addAll(tempCompletedTaskList);
            }
            tempAwardingList = getCollectedQuestAwardingsByDay(startsAt, isSaved);
            if (tempAwardingList != null) {
                result.addAll(tempAwardingList);
            }
        }

        if (result.size() > 1) {
            Collections.sort(result, new IPinAwardingCompletedTask.CustomComparator());
        }
        return result;
    }

    /**
     * Tracker counterpart of the method above. isSaved applies to both awarding queries but not to
     * the completed-task query.
     */
    public List<IPinAwardingCompletedTask> getCollectedAwardingsAndTasksByTrackerId(long trackerId, boolean isSaved, boolean getAllCollectedPinsAndTasks) {
        List<IPinAwardingCompletedTask> result = new ArrayList<>();
        List<Awarding> tempAwardingList = getCollectedAwardingsByTrackerId(trackerId, isSaved);
        if (tempAwardingList != null) {
            result.addAll(tempAwardingList);
        }
        if (getAllCollectedPinsAndTasks) {
            List<CompletedTask> tempCompletedTaskList = getCompletedTaskByTrackerId(trackerId);
            if (tempCompletedTaskList != null) {
                result.addAll(tempCompletedTaskList);
            }

            tempAwardingList = getCollectedQuestAwardingsByTrackerId(trackerId, isSaved);
            if (tempAwardingList != null) {
                result.addAll(tempAwardingList);
            }
        }

        if (result.size() > 1) {
            Collections.sort(result, new IPinAwardingCompletedTask.CustomComparator());
        }
        return result;
    }

    /**
     * Deletes only rows of the last user that are uncommitted and whose id is not kept by the
     * grouped subquery, so committed rows are never removed here. If task 7 has rows 10
     * (uncommitted) and 11 (committed) and the subquery keeps 11, row 10 is deleted.
     */
    public void deleteDuplicateCompletedTasks() {
        SQLiteDatabase sqLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        StringBuilder sqlForDeletingUnwantedRows = new StringBuilder();
        sqlForDeletingUnwantedRows.append("DELETE FROM ")
                .append("completed_task")
                .append(" WHERE ")
                .append("completed_task_user_id")
                .append(" = ")
                .append(mSharedPreferences.getLastUserId())
                .append(" AND ")
                .append("completed_task_is_commited")
                .append(" = ")
                .append("0")
                .append(" AND (")
                .append("completed_task_id")
                .append(" NOT IN ")
                .append(getGroupedDuplicateRowsStatementTasks())
                .append(")");

        sqLiteDatabase.execSQL(sqlForDeletingUnwantedRows.toString());
    }

    /**
     * Builds the parenthesised NOT IN list used by deleteDuplicateCompletedTasks. The user id is
     * embedded here as well, so the subquery and the delete see the same user's rows.
     */
    private StringBuilder getGroupedDuplicateRowsStatementTasks() {
        // one row per task, committed rows preferred
        StringBuilder sb = new StringBuilder();
        final String firstMostLevel = "(SELECT ";
        sb.append(firstMostLevel).append("completed_task_id").append(" FROM ( SELECT * FROM (")
                .append("SELECT * FROM ").append("completed_task")
                .append(" WHERE ").append("completed_task_user_id").append(" = ").append(mSharedPreferences.getLastUserId())
                .append(" ORDER BY ").append("completed_task_is_commited").append(") GROUP BY ").append("completed_task_task_id")
                .append("))");
        return sb;
    }


    /**
     * An uncommitted awarding of the last user is deleted only if its id is in neither kept set:
     * the one grouped by pin id and area, or the one grouped by quest id and area. Committed
     * awardings are never deleted here.
     */
    public void deleteDuplicateAwardings() {
        SQLiteDatabase sqLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        StringBuilder sqlForDeletingUnwantedRows = new StringBuilder();
        sqlForDeletingUnwantedRows.append("DELETE FROM ")
                .append("awarding")
                .append(" WHERE ")
                .append("awarding_user_id")
                .append(" = ")
                .append(mSharedPreferences.getLastUserId())
                .append(" AND ")
                .append("awarding_is_commited")
                .append(" = ")
                .append("0")
                .append(" AND (")
                .append("awarding_id")
                .append(" NOT IN ")
                .append(getGroupedDuplicateRowsStatementAwardings("awarding_pin_id"))
                .append(" AND ")
                .append("awarding_id")
                .append(" NOT IN ")
                .append(getGroupedDuplicateRowsStatementAwardings("awarding_quest_id"))
                .append(")");

        sqLiteDatabase.execSQL(sqlForDeletingUnwantedRows.toString());
    }

    /**
     * Deletes awardings of any user by server id, with ids joined as "1 , 2" into the IN list.
     * Errors from the delete are printed and swallowed.
     */
    public void deleteAwardings(List<Integer> serverAwardingList) {
        QueryBuilder<Awarding> annotationQueryBuilder = getQueryBuilder();
        String awardingList = TextUtils.join(" , ", serverAwardingList);
        try {
            annotationQueryBuilder.setModel(new Awarding()).where("awarding_server_id" + " IN " + "(" + awardingList + ")").delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * column is appended unquoted and is either awarding_pin_id or awarding_quest_id. Grouping
     * also includes awarding_area_id, so one id is kept per value per area.
     */
    private StringBuilder getGroupedDuplicateRowsStatementAwardings(String column) {
        // one row per column value and area, committed rows preferred
        StringBuilder sb = new StringBuilder();
        final String firstMostLevel = "(SELECT ";
        sb.append(firstMostLevel).append("awarding_id").append(" FROM ( SELECT * FROM (")
                .append("SELECT * FROM ").append("awarding")
                .append(" WHERE ").append("awarding_user_id").append(" = ").append(mSharedPreferences.getLastUserId())
                .append(" ORDER BY ").append("awarding_is_commited").append(") GROUP BY ").append(column).append(" , ").append("awarding_area_id")
                .append("))");
        return sb;
    }

    /**
     * Returns awarding rows with the pin projection and mLocale description, collected at or after
     * startsAt with no upper bound. Rows are ordered by groupId and points (flag 0), then collect
     * time (flag 1).
     */
    private List<Awarding> getCollectedAwardingsByDay(long startsAt, boolean isSaved) {
        try {
            int userId = mSharedPreferences.getLastUserId();
            QueryBuilder<Awarding> builder = getQueryBuilder();
            builder.setModel(customAwardingModel());
            builder.joinModel(customColumnPinModel());

            builder.where(QueryClause.equal("awarding_user_id", userId));
            builder.order("groupId", 0);
            builder.order("pins_points", 0);

            builder.joinModel(new PinDescription());
            builder.where("awarding_collect_time" + " >= " + startsAt);
            if (isSaved) {
                builder.where(QueryClause.equal("awarding_is_saved", 1));
            }
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.order("awarding_collect_time", 1);

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tracker counterpart of getCollectedAwardingsByDay, selecting on awarding_tracker_id instead
     * of a start time.
     */
    private List<Awarding> getCollectedAwardingsByTrackerId(long trackerId, boolean isSaved) {
        try {
            int userId = mSharedPreferences.getLastUserId();
            QueryBuilder<Awarding> builder = getQueryBuilder();
            builder.setModel(customAwardingModel());
            builder.joinModel(customColumnPinModel());

            builder.where(QueryClause.equal("awarding_user_id", userId));
            builder.order("groupId", 0);
            builder.order("pins_points", 0);

            builder.joinModel(new PinDescription());
            builder.where(QueryClause.equal("awarding_tracker_id", trackerId));
            if (isSaved) {
                builder.where(QueryClause.equal("awarding_is_saved", 1));
            }
            builder.where(QueryClause.equal("pin_description_language", mLocale));
            builder.order("awarding_collect_time", 1);

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the last user's tasks completed at or after startsAt, joined with task, quest and
     * both descriptions in mLocale. No saved filter applies.
     */
    private List<CompletedTask> getCompletedTaskByDay(long startsAt) {
        try {
            int userId = mSharedPreferences.getLastUserId();
            QueryBuilder<CompletedTask> builder = getQueryBuilder();
            builder.setModel(new CompletedTask());
            builder.joinModel(new Task());
            builder.joinModel(new TaskDescription());
            builder.joinModel(new Quest());
            builder.joinModel(new QuestDescription());
            builder.where(QueryClause.equal("completed_task_user_id", userId));
            builder.where("completed_task_completed_at" + " >= " + startsAt);
            builder.where(QueryClause.equal("task_description_language", mLocale));
            builder.where(QueryClause.equal("quest_description_language", mLocale));
            builder.order("completed_task_completed_at", 1);

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tracker counterpart of getCompletedTaskByDay, ordered by completion time with flag 1.
     */
    private List<CompletedTask> getCompletedTaskByTrackerId(long trackerId) {
        try {
            int userId = mSharedPreferences.getLastUserId();
            QueryBuilder<CompletedTask> builder = getQueryBuilder();
            builder.setModel(new CompletedTask());
            builder.joinModel(new Task());
            builder.joinModel(new TaskDescription());
            builder.joinModel(new Quest());
            builder.joinModel(new QuestDescription());
            builder.where(QueryClause.equal("completed_task_user_id", userId));
            builder.where(QueryClause.equal("completed_task_tracker_id", trackerId));
            builder.where(QueryClause.equal("task_description_language", mLocale));
            builder.where(QueryClause.equal("quest_description_language", mLocale));
            builder.order("completed_task_completed_at", 1);

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the last user's awardings joined with a quest and its mLocale description, collected
     * at or after startsAt. The saved filter is optional.
     */
    private List<Awarding> getCollectedQuestAwardingsByDay(long startsAt, boolean isSaved) {
        try {
            int userId = mSharedPreferences.getLastUserId();
            QueryBuilder<Awarding> builder = getQueryBuilder();
            builder.setModel(new Awarding());
            builder.joinModel(new Quest());
            builder.joinModel(new QuestDescription());
            builder.where(QueryClause.equal("awarding_user_id", userId));
            builder.where("awarding_collect_time" + " >= " + startsAt);
            if (isSaved) {
                builder.where(QueryClause.equal("awarding_is_saved", 1));
            }
            builder.where(QueryClause.equal("quest_description_language", mLocale));
            builder.order("awarding_collect_time", 1);

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tracker counterpart of getCollectedQuestAwardingsByDay.
     */
    private List<Awarding> getCollectedQuestAwardingsByTrackerId(long trackerId, boolean isSaved) {
        try {
            int userId = mSharedPreferences.getLastUserId();
            QueryBuilder<Awarding> builder = getQueryBuilder();
            builder.setModel(new Awarding());
            builder.joinModel(new Quest());
            builder.joinModel(new QuestDescription());
            builder.where(QueryClause.equal("awarding_user_id", userId));
            builder.where(QueryClause.equal("awarding_tracker_id", trackerId));
            if (isSaved) {
                builder.where(QueryClause.equal("awarding_is_saved", 1));
            }
            builder.where(QueryClause.equal("quest_description_language", mLocale));
            builder.order("awarding_collect_time", 1);

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns every awarding of the last user as a pin row in the base collected-pin order, or
     * null on error.
     */
    public List<Pin> getAllCollectedPins() {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderCollectedPinList();
            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns every stored pin with all model columns, or null on error.
     */
    public List<Pin> getAllPins() {
        try {
            QueryBuilder<Pin> builder = createQueryBuilderPinList();

            return builder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps input order and duplicates, and skips pins whose pins_URL Helper.isStringNullOrEmpty
     * rejects.
     */
    public List<String> pinIconUrls(List<Pin> pins) {
        List<String> urlList = new ArrayList<>();
        if (!Helper.isNullOrEmpty(pins)) {
            for (Pin pin : pins) {
                String url = pin.getString("pins_URL");
                if (!Helper.isStringNullOrEmpty(url)) {
                    urlList.add(url);
                }
            }
        }
        return urlList;
    }

    /**
     * Collects pin ids in input order with duplicates kept; getCollectedPinIds removes repeats
     * afterwards.
     */
    public List<Integer> pinIds(List<Pin> pins) {
        List<Integer> ids = new ArrayList<>();
        if (!Helper.isNullOrEmpty(pins)) {
            for (Pin pin : pins) {
                Integer id = pin.getId();
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Returns the awarding row fetchRow gives for this pin and the last user, or null when the
     * query throws.
     */
    public Awarding getAwardingByPinId(int pinId) {

        try {
            int userId = mSharedPreferences.getLastUserId();
            QueryBuilder<Awarding> builder = getQueryBuilder();
            return (Awarding) builder.setModel(new Awarding())
                    .where(QueryClause.equal("awarding_pin_id", pinId))
                    .where(QueryClause.equal("awarding_user_id", userId))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Models one stored awarding row and exposes it through the same interface that CompletedTask
 * implements. init registers the columns, their type codes, the foreign links and the "0"
 * defaults. The interface getters read either those columns or columns that init never declares,
 * such as pin and quest description names, levels and icon URLs. getStringvalue picks pin or quest
 * wording from the pin id. equals and hashCode identify an awarding by its pin, area and user ids
 * together, not by its primary key.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;

public class Awarding extends ModelAbstract implements IPinAwardingCompletedTask {

    private static final long serialVersionUID = 1L;
    public static final String NAME = "awarding";

    /**
     * The only column set as primary key. Row identity in equals uses other columns.
     */
    public static final String COLUMN_AUTO_ID = "awarding_id";
    public static final String COLUMN_TRACKER_ID = "awarding_tracker_id";
    public static final String COLUMN_PIN_ID = "awarding_pin_id";
    public static final String COLUMN_QUEST_ID = "awarding_quest_id";
    public static final String COLUMN_USER_ID = "awarding_user_id";
    public static final String COLUMN_AREA_ID = "awarding_area_id";
    public static final String COLUMN_COUPON_ID = "awarding_coupon_id";
    public static final String COLUMN_SEASON_ID = "awarding_season_id";
    public static final String COLUMN_SERVER_ID = "awarding_server_id";
    public static final String COLUMN_IS_COMMITED = "awarding_is_commited";
    public static final String COLUMN_IS_CHANGED = "awarding_changed";
    public static final String COLUMN_IS_FACEBOOK_POSTED = "awarding_is_facebook_posted";
    public static final String COLUMN_IS_TWITTER_POSTED = "awarding_is_twitter_posted";
    public static final String COLUMN_IS_MAPCASE_POSTED = "awarding_is_mapcase_posted";
    public static final String COLUMN_IS_READ = "awarding_is_read";
    public static final String COLUMN_IS_SAVED = "awarding_is_saved";
    public static final String COLUMN_POINTS = "awarding_points";
    public static final String COLUMN_COLLECTED_LATITUDE = "awarding_latitude";
    public static final String COLUMN_COLLECTED_LONGITUDE = "awarding_longitude";
    public static final String COLUMN_COLLECTED_ALTITUDE = "awarding_altitude";
    public static final String COLUMN_COLLECT_TIME = "awarding_collect_time";
    public static final String COLUMN_CREATED_TIME = "awarding_created_at_time";
    public static final String COLUMN_UPDATED_TIME = "awarding_updated_at_time";

    /**
     * Neither custom name is registered in init, so they name values outside this table's declared
     * columns.
     */
    public static final String CUSTOM_COLUMN_PIN_COUNT = "pinCount";
    public static final String CUSTOM_COLUMN_POINT_COUNT = "pointCount";

    public Awarding() {
        super(NAME);
    }

    @Override
    protected void init() {

        addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID)
                .setColumnType(0)
                .setPrimaryKey());

        addColumn(getColumnDescriptor().setColumnName(COLUMN_TRACKER_ID)
                .setColumnType(1)
                .setForeignKey("tracker", "tracker_id")
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_PIN_ID)
                .setColumnType(0)
                .setForeignKey("pins", "id")
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_QUEST_ID)
                .setColumnType(0)
                .setForeignKey("quest", "quest_id")
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_USER_ID)
                .setColumnType(0)
                .setForeignKey("users", "user_id")
                .setDefaultValue("0"));

        // This link targets area_box_session_record_id, whereas AreaPolygon and BrandedInfo link
        // to area_box_id. Values stored here must match that column.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_AREA_ID)
                        .setColumnType(0)
                        .setForeignKey("area_box",
                                "area_box_session_record_id")
                        .setDefaultValue("0")

        );

        // Built from Coupon's constants, so renaming Coupon's table or key column changes this
        // foreign key as well.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_COUPON_ID)
                .setColumnType(1)
                .setForeignKey(Coupon.NAME, Coupon.COLUMN_AUTO_ID)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_SEASON_ID)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_SERVER_ID)
                .setColumnType(0)
                .setDefaultValue("0"));


        // These status columns are all stored as numbers with default "0". The is-read and
        // is-saved values go to callers unchanged through isAwardingRead and isAwardingSaved.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_COMMITED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_CHANGED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_FACEBOOK_POSTED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_TWITTER_POSTED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_MAPCASE_POSTED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_READ)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_SAVED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_POINTS)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_COLLECTED_LATITUDE)
                .setColumnType(3)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_COLLECTED_LONGITUDE)
                .setColumnType(3)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_COLLECTED_ALTITUDE)
                .setColumnType(3)
                .setDefaultValue("0"));

        // The collect, updated and created times share one type code and default "0". Only the
        // collect time is exposed, through getCollectTime; getUpdatedAt does not read the updated
        // column.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_COLLECT_TIME)
                .setColumnType(1)
                .setDefaultValue("0"));


        addColumn(getColumnDescriptor().setColumnName(COLUMN_UPDATED_TIME)
                .setColumnType(1)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_CREATED_TIME)
                .setColumnType(1)
                .setDefaultValue("0"));

    }

    @Override
    public Awarding getInstance() {
        return new Awarding();
    }

    /**
     * Mixes the same three ids that equals compares, which keeps equal awardings on equal hashes.
     * Example: pin 2, area 3 and user 4 give ((31 + 2) * 31 + 3) * 31 + 4 = 31810.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getInt(COLUMN_PIN_ID);
        result = prime * result + getInt(COLUMN_AREA_ID);
        result = prime * result + getInt(COLUMN_USER_ID);
        return result;
    }

    /**
     * Two awardings with different primary keys still count as equal when pin, area and user ids
     * all match. A set or map therefore keeps only one of them.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Awarding other = (Awarding) obj;
        if (this.getInt(Awarding.COLUMN_PIN_ID) !=  other.getInt(Awarding.COLUMN_PIN_ID))
            return false;
        if (this.getInt(Awarding.COLUMN_AREA_ID) !=  other.getInt(Awarding.COLUMN_AREA_ID))
            return false;
        if (this.getInt(Awarding.COLUMN_USER_ID) !=  other.getInt(Awarding.COLUMN_USER_ID))
            return false;
        return true;
    }


    @Override
    public int getPoints() {
        return getInt(Awarding.COLUMN_POINTS);
    }

    @Override
    public int isAwardingRead() {
        return getInt(Awarding.COLUMN_IS_READ);
    }

    @Override
    public int isAwardingSaved() {
        return getInt(Awarding.COLUMN_IS_SAVED);
    }

    @Override
    public long getCollectTime() {
        return getLong(Awarding.COLUMN_COLLECT_TIME);
    }

    @Override
    public long getCouponId() {
        return getLong(Awarding.COLUMN_COUPON_ID);
    }

    /**
     * Falls back to the quest title when the pin id is 0 or negative, which covers the "0"
     * default.
     */
    @Override
    public String getName() {
        return getStringvalue("pin_description_name", "quest_description_title");
    }

    @Override
    public String getDescription() {
        return getStringvalue("pin_description_description", "quest_description_description");
    }

    /**
     * Reads pins_level, which init does not register. The max level below reads pins_level_max in
     * the same way.
     */
    @Override
    public int getMinLevel() {
        return getInt("pins_level");
    }


    @Override
    public int getMaxLevel() {
        return getInt("pins_level_max");
    }


    @Override
    public String getIconUrl() {
        return getStringvalue("pins_URL", "quest_icon_url");
    }

    // Pin awardings read the pin column, quest awardings the quest column
    private String getStringvalue(String pinColumnName, String questColumnName){
        return getInt(Awarding.COLUMN_PIN_ID) > 0
                ? getString(pinColumnName)
                : getString(questColumnName);
    }

    /**
     * Reads the column named "id", not COLUMN_PIN_ID. Choosing pin or quest text and checking
     * equality both use COLUMN_PIN_ID instead.
     */
    @Override
    public int getPinId() {
        return getInt("id");
    }

    @Override
    public int getQuestId() {
        return getInt(Awarding.COLUMN_QUEST_ID);
    }

    /**
     * Awardings have no task, so this is a fixed 0; CompletedTask returns its own row id here.
     */
    @Override
    public int getTaskId() {
        return 0;
    }

    @Override
    public int getAreaId() {
        return getInt(Awarding.COLUMN_AREA_ID);
    }

    @Override
    public int getUserId() {
        return getInt(Awarding.COLUMN_USER_ID);
    }

    @Override
    public int getAwardingId() {
        return getInt(Awarding.COLUMN_AUTO_ID);
    }

    @Override
    public int getSeasonId() {
        return getInt(Awarding.COLUMN_SEASON_ID);
    }

    /**
     * Fixed 0 regardless of COLUMN_UPDATED_TIME.
     */
    @Override
    public long getUpdatedAt() {
        return 0;
    }

    /**
     * Not part of the interface; it reads the server id column that init declares with default
     * "0".
     */
    public int getAwardingServerId() {
        return getInt(Awarding.COLUMN_SERVER_ID);
    }

    /**
     * No category is kept for awardings, so callers receive null.
     */
    @Override
    public String getCategory() {
        return null;
    }

    /**
     * Both coordinate getters read the collected position columns as doubles. The altitude column
     * has no getter here.
     */
    public double getLatitude() {
        return getDouble(Awarding.COLUMN_COLLECTED_LATITUDE);
    }

    public double getLongitude() {
        return getDouble(Awarding.COLUMN_COLLECTED_LONGITUDE);
    }
}

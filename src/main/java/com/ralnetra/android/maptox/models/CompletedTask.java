/*
 * Models a stored completed-task row and adapts it to the same interface Awarding implements, so
 * both can be handled alike. init registers the row's columns with "0" defaults. Several interface
 * getters read task and quest columns that init never declares, while others return fixed values
 * such as -1 for the pin id and 0 for the coupon id. The row's own id and the linked task id are
 * exposed separately, through getTaskId and getServerTaskId.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;

public class CompletedTask extends ModelAbstract implements IPinAwardingCompletedTask {


    private static final long serialVersionUID = 4772067621442882851L;

    public static final String NAME = "completed_task";

    public static final String COLUMN_ID = "completed_task_id";
    public static final String COLUMN_TASK_ID = "completed_task_task_id";
    public static final String COLUMN_USER_ID = "completed_task_user_id";
    public static final String COLUMN_TRACKER_ID = "completed_task_tracker_id";
    public static final String COLUMN_SEASON_ID = "completed_task_season_id";
    public static final String COLUMN_AREA_ID = "completed_task_area_id";
    public static final String COLUMN_SERVER_ID = "completed_task_server_id";
    public static final String COLUMN_COMPLETED_AT = "completed_task_completed_at";
    public static final String COLUMN_COLLECTED_LATITUDE = "completed_task_latitude";
    public static final String COLUMN_COLLECTED_LONGITUDE = "completed_task_longitude";
    public static final String COLUMN_COLLECTED_ALTITUDE = "completed_task_altitude";
    public static final String COLUMN_IS_COMMITED = "completed_task_is_commited";
    public static final String COLUMN_IS_READ = "completed_task_is_read";
    public static final String COLUMN_IS_SAVED = "completed_task_is_saved";
    public static final String COLUMN_CREATED_TIME = "completed_created_at_time";
    public static final String COLUMN_UPDATED_TIME = "completed_updated_at_time";


    /**
     * Not registered in init. It names a value outside the declared columns.
     */
    public static final String CUSTOM_COLUMN_COMPLETED_TASK_COUNT = "custom_column_completed_task_count";


    public CompletedTask() {
        super(NAME);
    }

    @Override
    protected void init() {

        addColumn(getColumnDescriptor().setColumnName(COLUMN_ID)
                .setColumnType(0)
                .setPrimaryKey());

        // The link to task.task_id. getServerTaskId reads this column, and getTaskId reads the
        // row's own key instead.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_TASK_ID)
                .setColumnType(0)
                .setForeignKey("task", "task_id")
                .setDefaultValue("0"));

        // Links to users.user_auto_id, whereas Awarding and Coupon link their user columns to
        // users.user_id.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_USER_ID)
                .setColumnType(0)
                .setForeignKey("users", "user_auto_id")
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_TRACKER_ID)
                .setColumnType(1)
                .setForeignKey("tracker", "tracker_id")
                .setDefaultValue("0"));


        addColumn(getColumnDescriptor().setColumnName(COLUMN_SEASON_ID)
                .setColumnType(0)
                .setDefaultValue("0"));

        // Unlike Awarding, the area column here has no foreign key declared.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_AREA_ID)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_SERVER_ID)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_COMPLETED_AT)
                .setColumnType(1)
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

        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_COMMITED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_READ)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_SAVED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_UPDATED_TIME)
                .setColumnType(1)
                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_CREATED_TIME)
                .setColumnType(1)
                .setDefaultValue("0"));
    }


    @Override
    public CompletedTask getInstance() {
        return new CompletedTask();
    }


    /**
     * The name and description come only from task columns. There is no pin/quest switch as in
     * Awarding.
     */
    @Override
    public String getName() {
        return getString("task_description_title");
    }

    @Override
    public String getDescription() {
        return getString("task_description_description");
    }

    /**
     * Points come from the quest column quest_points, not from a column of this table.
     */
    @Override
    public int getPoints() {
        return getInt("quest_points");
    }

    /**
     * Min and max level map to quest_num_of_tasks_required_to_win and quest_total_tasks. Example:
     * a quest needing 3 of 5 tasks yields min 3 and max 5.
     */
    @Override
    public int getMinLevel() {
        return getInt("quest_num_of_tasks_required_to_win");
    }

    @Override
    public int getMaxLevel() {
        return getInt("quest_total_tasks");
    }

    /**
     * Completion time stands in for the interface's collect time.
     */
    @Override
    public long getCollectTime() {
        return getLong(CompletedTask.COLUMN_COMPLETED_AT);
    }

    @Override
    public int isAwardingRead() {
        return getInt(CompletedTask.COLUMN_IS_READ);
    }


    @Override
    public int isAwardingSaved() {
        return getInt(CompletedTask.COLUMN_IS_SAVED);
    }

    @Override
    public String getIconUrl() {
        return getString("task_icon_url");
    }

    /**
     * Completed tasks carry no coupon, so this is always 0.
     */
    @Override
    public long getCouponId() {
        return 0;
    }

    /**
     * Fixed -1, where Awarding returns the value of its "id" column.
     */
    @Override
    public int getPinId() {
        return -1;
    }

    @Override
    public int getQuestId() {
        return getInt("quest_id");
    }


    /**
     * Returns this row's own primary key, not the linked task id; use getServerTaskId for that.
     */
    @Override
    public int getTaskId() {
        return getInt(CompletedTask.COLUMN_ID);
    }

    @Override
    public int getAreaId() {
        return getInt(CompletedTask.COLUMN_AREA_ID);
    }

    @Override
    public int getUserId() {
        return getInt(CompletedTask.COLUMN_USER_ID);
    }

    /**
     * Reads the column name defined by Awarding's auto-id constant, which this class does not
     * register in init.
     */
    @Override
    public int getAwardingId() {
        return getInt(Awarding.COLUMN_AUTO_ID);
    }

    @Override
    public int getSeasonId() {
        return getInt(CompletedTask.COLUMN_SEASON_ID);
    }

    /**
     * Fixed 0 regardless of COLUMN_UPDATED_TIME.
     */
    @Override
    public long getUpdatedAt() {
        return 0;
    }

    public int getCompletedTaskServerId() {
        return getInt(CompletedTask.COLUMN_SERVER_ID);
    }

    /**
     * The foreign task id from COLUMN_TASK_ID, default 0 when unset.
     */
    public int getServerTaskId() {
        return getInt(CompletedTask.COLUMN_TASK_ID);
    }

    @Override
    public String getCategory() {
        return null;
    }
}

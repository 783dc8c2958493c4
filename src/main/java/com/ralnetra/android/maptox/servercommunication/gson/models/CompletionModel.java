/*
 * Holds one completed-task record as Gson parses it from a server response and turns it into
 * ContentValues rows keyed by completed_task_* columns. The instance methods build a row from the
 * parsed fields and mark it as already committed and saved. The static overload instead copies a
 * locally stored CompletedTask column by column, including read state, location and altitude,
 * which the server form does not carry. The updated and created strings are converted to long
 * times through DateHelper.convertStringDateToEpoch with one fixed pattern.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.util.DateHelper;

public class CompletionModel {

    @SerializedName("id")
    private int mId;
    @SerializedName("user_id")
    private int mUserId;
    @SerializedName("task_id")
    private int mTaskId;
    @SerializedName("season_id")
    private int mSeasonId;
    /**
     * The JSON key record_id fills the tracker id, which is written to completed_task_tracker_id.
     */
    @SerializedName("record_id")
    private int mTrackerId;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("created_at")
    private String mCreatedAt;

    public int getId() {
        return this.mId;
    }

    public int getUserId(){
        return this.mUserId;
    }

    public int getTaskId(){
        return this.mTaskId;
    }

    /**
     * The pattern expects seconds with three-digit milliseconds and a literal trailing Z; any
     * other layout depends on how DateHelper handles it.
     */
    public long getUpdatedDate() {
        return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", this.mUpdatedAt);
    }

    public long getCreatedDate() {
        return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", this.mCreatedAt);
    }

    public int getSeasonId() {
        return this.mSeasonId;
    }

    /**
     * Passes zero for both area and completion time, so neither of those columns appears in the
     * result.
     */
    public ContentValues getCompletedTaskContentValues() {
        return getCompletedTaskContentValues(0, 0);
    }

    /**
     * Both flags are fixed to 1 because the row mirrors server state. Area id and completion time
     * are written only when positive. For example, areaId 0 and completedAt 1500 give a row with
     * completed_task_completed_at but no completed_task_area_id, so an update leaves that column
     * untouched.
     */
    public ContentValues getCompletedTaskContentValues(int areaId, long completedAt) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("completed_task_server_id", mId);
        contentValue.put("completed_task_task_id", mTaskId);
        contentValue.put("completed_task_user_id", mUserId);
        contentValue.put("completed_updated_at_time", this.getUpdatedDate());
        contentValue.put("completed_created_at_time", this.getCreatedDate());
        contentValue.put("completed_task_is_commited", 1);
        contentValue.put("completed_task_is_saved", 1);
        contentValue.put("completed_task_tracker_id", mTrackerId);
        if (areaId > 0) {
            contentValue.put("completed_task_area_id", areaId);
        }
        if (completedAt > 0) {
            contentValue.put("completed_task_completed_at", completedAt);
        }
        return contentValue;
    }

    /**
     * Copies every column of a stored CompletedTask, including the local key completed_task_id, so
     * the values can rewrite the existing row in full. Unlike the instance form, the flags keep
     * their stored values instead of being forced to 1, and the tracker id is read as a long.
     */
    public static ContentValues getCompletedTaskContentValues(CompletedTask task) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("completed_task_id", task.getInt("completed_task_id"));
        contentValue.put("completed_task_server_id", task.getInt("completed_task_server_id"));
        contentValue.put("completed_task_task_id", task.getInt("completed_task_task_id"));
        contentValue.put("completed_task_user_id", task.getInt("completed_task_user_id"));
        contentValue.put("completed_updated_at_time", task.getLong("completed_updated_at_time"));
        contentValue.put("completed_created_at_time", task.getLong("completed_created_at_time"));
        contentValue.put("completed_task_is_commited", task.getInt("completed_task_is_commited"));
        contentValue.put("completed_task_is_saved", task.getInt("completed_task_is_saved"));
        contentValue.put("completed_task_is_read", task.getInt("completed_task_is_read"));
        contentValue.put("completed_task_tracker_id", task.getLong("completed_task_tracker_id"));
        contentValue.put("completed_task_area_id", task.getInt("completed_task_area_id"));
        contentValue.put("completed_task_completed_at", task.getLong("completed_task_completed_at"));
        contentValue.put("completed_task_latitude", task.getDouble("completed_task_latitude"));
        contentValue.put("completed_task_longitude", task.getDouble("completed_task_longitude"));
        contentValue.put("completed_task_altitude", task.getDouble("completed_task_altitude"));
        return contentValue;
    }

}

/*
 * Holds one season summary as Gson fills it from a JSON object, then turns it into a ContentValues
 * row whose keys all carry the season_summary_ prefix. The ints and strings are copied unchanged,
 * while the two timestamps are converted to epoch longs through DateHelper before being stored.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.util.DateHelper;

public class SeasonSummaryModel
{
    @SerializedName("id")
    private int mId;

    @SerializedName("user_id")
    private int mUserId;

    @SerializedName("app_scope")
    private String mAppScope;

    @SerializedName("season")
    private String mSeason;

    @SerializedName("distance_total")
    private int mDistanceTotal;

    @SerializedName("top_speed")
    private int mTopSpeed;

    @SerializedName("awardings")
    private int mAwardings;

    @SerializedName("days")
    private int mDays;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    @SerializedName("points_total")
    private int mPointsTotal;

    @SerializedName("coupons_total")
    private int mCouponsTotal;

    @SerializedName("altitude_total")
    private int mAltitudeTotal;

    @SerializedName("duration_total")
    private int mDurationTotal;

    /**
     * Builds a fresh ContentValues on each call; a numeric field absent from the JSON keeps Java's
     * default of 0, so its column is written as 0 rather than left out.
     */
    public ContentValues getSeasonSummaryContentValues()
    {
        ContentValues contentValue = new ContentValues();
        contentValue.put("season_summary_id", mId);
        contentValue.put("season_summary_user_id", mUserId);
        contentValue.put("season_summary_app_scope", mAppScope);
        contentValue.put("season_summary_season", mSeason);
        contentValue.put("season_summary_distance_total", mDistanceTotal);
        contentValue.put("season_summary_top_speed", mTopSpeed);
        contentValue.put("season_summary_awardings", mAwardings);
        contentValue.put("season_summary_days", mDays);

        // Both timestamps use the same pattern, which expects strings shaped like
        // 2021-03-04T10:20:30.000Z, and are stored as long values under their column keys.
        long createdAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mCreatedAt);
        contentValue.put("season_summary_created_at", createdAt);

        long updatedAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mUpdatedAt);
        contentValue.put("season_summary_updated_at", updatedAt);

        contentValue.put("season_summary_points_total", mPointsTotal);
        contentValue.put("season_summary_coupons_total", mCouponsTotal);
        contentValue.put("season_summary_altitude_total", mAltitudeTotal);
        contentValue.put("season_summary_duration_total", mDurationTotal);
        return contentValue;
    }
}

/*
 * Gson model of one entry in the GPS log JSON array; readGpsLogFormat maps each entry field by
 * field onto a Location. Keys absent from an entry leave their Java defaults, zero or false.
 */
package com.ralnetra.android.maptox.core.faketracker;

import com.google.gson.annotations.SerializedName;

/**
 * speed,latitude,altitude,accuracy,longitude,isRealData,timestamp,bearing
 */
public class GpsLogFileFormat {

    //--------------------------------------------------------------------------------
    // Parameters
    //--------------------------------------------------------------------------------

    @SerializedName("speed")
    private float mSpeed;
    @SerializedName("latitude")
    private double mLatitude;
    @SerializedName("altitude")
    private double mAltitude;
    /**
     * A value of zero or below makes readGpsLogFormat build the Location without accuracy, so an
     * entry lacking this key gets none.
     */
    @SerializedName("accuracy")
    private float mAccuracy;
    @SerializedName("bearing")
    private float mBearing;
    @SerializedName("longitude")
    private double mLongitude;
    @SerializedName("isRealData")
    private boolean mIsRealData;
    /**
     * Used unchanged as the Location time, so replayed points keep the log's own clock rather than
     * the current one.
     */
    @SerializedName("timestamp")
    private long mTimestamp;

    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------


    public long getTimestamp() {
        return mTimestamp;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public boolean isIsRealData() {
        return mIsRealData;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public float getBearing() {
        return mBearing;
    }

}

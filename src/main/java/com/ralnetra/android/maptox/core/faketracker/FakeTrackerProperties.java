/*
 * Gson model of a feature's "properties" object, giving one timestamp and one altitude for each
 * coordinate of the matching geometry.
 */
package com.ralnetra.android.maptox.core.faketracker;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is part of response
 */
public class FakeTrackerProperties {

    //--------------------------------------------------------------------------------
    // Parameters
    //--------------------------------------------------------------------------------

    @SerializedName("timestamps")
    private List<Double> mTimestamps;
    /**
     * These altitudes are what readFakePolyline puts on each Location; the third coordinate value
     * is not read.
     */
    @SerializedName("altitudes")
    private List<Double> mAltitudes;

    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------

    public List<Double> getAltitudes() {
        return mAltitudes;
    }

    /**
     * Timestamps are milliseconds stored as Double; readFakePolyline truncates each one with
     * longValue.
     */
    public List<Double> getTimestamps() {
        return mTimestamps;
    }

}

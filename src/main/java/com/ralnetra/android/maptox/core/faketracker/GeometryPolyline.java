/*
 * Gson model of a feature's "geometry" object, holding the line's type and its list of positions.
 */
package com.ralnetra.android.maptox.core.faketracker;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is part of feature class
 */
public class GeometryPolyline {

    //--------------------------------------------------------------------------------
    // Parameters
    //--------------------------------------------------------------------------------

    @SerializedName("type")
    private String mType;
    /**
     * Each inner list is one position in longitude, latitude order as readFakePolyline reads it;
     * values beyond index 1 are ignored there.
     */
    @SerializedName("coordinates")
    private List<List<Double>> mCoordinates;

    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------

    public String getType() {
        return mType;
    }

    public List<List<Double>> getCoordinates() {
        return mCoordinates;
    }

}

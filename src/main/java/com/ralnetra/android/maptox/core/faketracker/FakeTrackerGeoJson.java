/*
 * Gson target for the root object of the fake tracker GeoJSON file; readFakePolyline parses the
 * file into it and walks its feature list.
 */
package com.ralnetra.android.maptox.core.faketracker;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FakeTrackerGeoJson {

    //--------------------------------------------------------------------------------
    // Parameters
    //--------------------------------------------------------------------------------

    @SerializedName("type")
    private String mType;
    /**
     * Holds the "features" array; it stays null when the key is absent, and readFakePolyline
     * returns early in that case.
     */
    @SerializedName("features")
    private List<FakeTrackerPolyline> mPolylines;

    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------

    public String getType() {
        return mType;
    }

    public List<FakeTrackerPolyline> getPolylines() {
        return mPolylines;
    }

}

/*
 * Gson model of one GeoJSON feature that pairs a line geometry with per-point properties;
 * readFakePolyline reads both parts of each feature and turns every coordinate into one Location.
 */
package com.ralnetra.android.maptox.core.faketracker;

import com.google.gson.annotations.SerializedName;

/**
 * In format "type":"Feature",
 * "geometry":{"type":"LineString","coordinates":[[10.359672,50.392311,1000],[10.360373,50.393347,1001]
 * "properties":{"timestamps":[1488034966723,1488034969760],
 * "altitudes":[385.79931640625,385.40075683593750]}},
 */
public class FakeTrackerPolyline {

    //--------------------------------------------------------------------------------
    // Parameters
    //--------------------------------------------------------------------------------

    @SerializedName("type")
    private String mType;
    /**
     * Positions of the line; readFakePolyline takes index 0 as longitude and index 1 as latitude.
     */
    @SerializedName("geometry")
    private GeometryPolyline mGeometryPolyline;
    /**
     * Per-point timestamps and altitudes, whose counts must match the coordinate count or the
     * feature is skipped.
     */
    @SerializedName("properties")
    private FakeTrackerProperties mProperties;

    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------

    public String getType() {
        return mType;
    }

    public GeometryPolyline getGeometryPolyline() {
        return mGeometryPolyline;
    }

    public FakeTrackerProperties getProperties() {
        return mProperties;
    }

}

/*
 * Gson target for a triply nested coordinates array, of which only the first ring is exposed.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoordinatesPolygon {

    @SerializedName("coordinates")
    private List<List<List<Double>>> mPolygon;

    /**
     * Returns null when the outer list, its first ring, or that ring's first point is null;
     * otherwise returns the first ring as a list of points.
     */
    public List<List<Double>> getPolygon() {
        if (this.mPolygon != null && this.mPolygon.get(0) != null && this.mPolygon.get(0).get(0) != null) {
            return this.mPolygon.get(0);
        }
        return null;
    }
}

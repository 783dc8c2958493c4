/*
 * Gson target for a coordinates array of points, each an inner list of doubles, returned exactly
 * as parsed with no checks.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoordinatesFullPoint {

    @SerializedName("coordinates")
    private List<List<Double>> mPoints;

    public List<List<Double>> getPoints() {
        return this.mPoints;
    }
}

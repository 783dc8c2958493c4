/*
 * Reads a single coordinates pair from JSON. Index 0 is treated as latitude and index 1 as
 * longitude, both through instance getters and through static helpers that take a raw list.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoordinatesPoint {

    @SerializedName("coordinates")
    private List<Double> mPoint;

    public double getLatitude() {
        return getPoint(0, this.mPoint);
    }

    public double getLongitude() {
        return getPoint(1, this.mPoint);
    }

    public static double getLatitude(List<Double> point) {
        return getPoint(0, point);
    }

    public static double getLongitude(List<Double> point) {
        return getPoint(1, point);
    }

    /**
     * Returns 0 for a null list or any size other than two, so a three-element list reads as 0 for
     * both latitude and longitude instead of throwing.
     */
    private static double getPoint(int index, List<Double> point) {
        if (point == null || point.size() != 2) {
            return 0;
        }
        return point.get(index);
    }
}

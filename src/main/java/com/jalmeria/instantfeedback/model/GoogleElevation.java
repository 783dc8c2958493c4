/*
 * Response wrapper that binds the JSON "results" array to a list of Elevation samples and "status"
 * to a string; either field stays null when its key is absent.
 */
package com.jalmeria.instantfeedback.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleElevation {
    @SerializedName("results")
    private List<Elevation> mElevationList;
    @SerializedName("status")
    private String mStatus;

    public List<Elevation> getElevationList() {
        return mElevationList;
    }

    public String getStatus() {
        return mStatus;
    }
}

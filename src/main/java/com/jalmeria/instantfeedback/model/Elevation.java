/*
 * One elevation sample; @SerializedName binds the JSON keys "elevation" and "resolution" to the
 * m-prefixed float fields.
 */
package com.jalmeria.instantfeedback.model;

import com.google.gson.annotations.SerializedName;

public class Elevation {
    @SerializedName("elevation")
    private float mElevation;
    @SerializedName("resolution")
    private float mResolution;

    public float getElevation() {
        return mElevation;
    }

    public float getResolution() {
        return mResolution;
    }
}

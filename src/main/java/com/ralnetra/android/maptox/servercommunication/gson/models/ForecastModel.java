/*
 * Gson target for one weather forecast entry, holding high and low temperature, precipitation and
 * snow chance as floats, plus a text description and an image id string. Values are returned
 * exactly as parsed, with no unit conversion; a missing numeric key reads as 0 and a missing
 * string key as null.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

public class ForecastModel {

    @SerializedName("temperature_high")
    private float mTemperatureHigh;

    @SerializedName("temperature_low")
    private float mTemperatureLow;

    @SerializedName("precipitation")
    private float mPrecipitation;

    @SerializedName("snow_chance")
    private float mSnowChance;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("image_id")
    private String mImageId;

    public float getTemperatureHigh() {
        return mTemperatureHigh;
    }

    public float getTemperatureLow() {
        return mTemperatureLow;
    }

    public float getPrecipitation() {
        return mPrecipitation;
    }

    public float getSnowChance() {
        return mSnowChance;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageId() {
        return mImageId;
    }
}

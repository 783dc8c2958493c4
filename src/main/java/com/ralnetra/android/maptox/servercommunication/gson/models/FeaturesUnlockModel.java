/*
 * Gson target for three feature fields, detailed_status, weather_weekly_forecast and events_info.
 * Each is kept as the raw JSON string and returned unchanged, and an absent key leaves its getter
 * returning null.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

public class FeaturesUnlockModel {

    @SerializedName("detailed_status")
    private String mDetailedStatus;

    @SerializedName("weather_weekly_forecast")
    private String mWeatherWeeklyForecast;

    @SerializedName("events_info")
    private String mEventsInfo;

    public String getDetailedStatus() {
        return this.mDetailedStatus;
    }

    public String getWeatherWeeklyForecast() {
        return this.mWeatherWeeklyForecast;
    }

    public String getEventsInfo() {
        return this.mEventsInfo;
    }
}

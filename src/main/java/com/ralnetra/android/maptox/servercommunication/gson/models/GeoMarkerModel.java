/*
 * Gson target holding only a marker's server id, which is parsed as an int and widened to long by
 * its getter.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

public class GeoMarkerModel {

    @SerializedName("id")
    private int mServerId;

    public long getServerId() {
        return mServerId;
    }
}

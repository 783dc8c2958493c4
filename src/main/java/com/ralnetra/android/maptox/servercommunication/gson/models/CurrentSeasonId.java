/*
 * Gson target that reads the current season's id from the object's id key; the setter lets callers
 * replace it after parsing.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

public class CurrentSeasonId {

    @SerializedName("id")
    private int mCurrentSeasonId;

    public int getCurrentSeasonId() {
        return this.mCurrentSeasonId;
    }

    public void setCurrentSeasonId(int id){
        this.mCurrentSeasonId = id;
    }

}

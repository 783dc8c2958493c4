/*
 * Holds only the id of a sponsorship as Gson reads it from a JSON object.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

public class SponsorshipIdsModel
{
    @SerializedName("id")
    private int mSponsorshipId;

    public int getSonsorshipId()
    {
        return mSponsorshipId;
    }
}

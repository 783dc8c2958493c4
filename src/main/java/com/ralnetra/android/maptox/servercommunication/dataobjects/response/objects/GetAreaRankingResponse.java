/*
 * Holds the rank entries of an area ranking.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Rank;

import java.util.List;

/**
 * Gets the area ranking
 */
public class GetAreaRankingResponse extends ServerResponse {

    /**
     * Null until setRanks is called, so callers must check before iterating.
     */
    private List<Rank> mRanks;

    public List<Rank> getRanks() {
        return mRanks;
    }

    public void setRanks( List<Rank> Ranks) {
        mRanks = Ranks;
    }
}

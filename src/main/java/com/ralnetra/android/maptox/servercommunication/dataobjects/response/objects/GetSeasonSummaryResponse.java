/*
 * Holds the season summary models of a server response. The list stays null until setSeasonSummary
 * is called.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.SeasonSummaryModel;

import java.util.List;

public class GetSeasonSummaryResponse extends ServerResponse {
    List<SeasonSummaryModel> mSeasonsummary;

    public GetSeasonSummaryResponse() {
    }

    public List<SeasonSummaryModel> getSeasonSummary() {
        return mSeasonsummary;
    }

    /**
     * The argument named mQuests is stored as the season summary list that getSeasonSummary
     * returns.
     */
    public void setSeasonSummary( List<SeasonSummaryModel> mQuests ) {
        this.mSeasonsummary = mQuests;
    }
}

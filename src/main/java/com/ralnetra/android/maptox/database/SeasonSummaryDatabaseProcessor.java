/*
 * Loads the season summaries of the last user id stored in shared preferences, ordered by
 * season_summary_season; a query exception is printed and null is returned.
 */
package com.ralnetra.android.maptox.database;

import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.ralnetra.android.maptox.models.SeasonSummary;

import java.util.List;

public class SeasonSummaryDatabaseProcessor extends DatabaseProcessor {

    public List<SeasonSummary> getSeasonSummaries(){
        // Read before the try, so a preferences failure propagates.
        int userId = mSharedPreferences.getLastUserId();
        List<SeasonSummary> seasonSummaries = null;
        try {
            QueryBuilder<SeasonSummary> query = getQueryBuilder();
            seasonSummaries = query.setModel(new SeasonSummary())
                    .where(QueryClause.equal("season_summary_user_id", userId))
                    .order("season_summary_season", 1)
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  seasonSummaries;
    }
}

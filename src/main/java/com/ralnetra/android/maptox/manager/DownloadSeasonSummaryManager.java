/*
 * Downloads the season summary list and replaces the season_summary table with it, reporting the
 * outcome both as a boolean and as a resort state on SessionManager. downloadSeasonSummary first
 * asks LoginHelper for a valid user token. getSeasonSummary then sends the request and turns a bad
 * status or missing response into an exception, so every failure ends in the single catch that
 * sets ERROR and returns false.
 */
package com.ralnetra.android.maptox.manager;

import android.database.sqlite.SQLiteDatabase;

import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetSeasonSummaryRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetSeasonSummaryResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.SeasonSummaryModel;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.List;

/**
 * This class performs all tasks related to downloading the season summary data from the server and writing to the database
 */
public class DownloadSeasonSummaryManager {

    /**
     * <pre>
     * The steps involved are getting the list of season summary from the server and inserting the same
     * into the database.
     *
     * @return true if success or false if failed
     */
    public boolean downloadSeasonSummary() {
        MelonLog.i("DeltaSync", "DownloadSeasonSummaryManager");
        boolean downloadSeasonSummarySuccess;
        try {
            // Token retrieval runs first; if it throws, no request is sent and the result is
            // false.
            LoginHelper.getInstance().tryObtainValidUserToken();
            getSeasonSummary();
            downloadSeasonSummarySuccess = true;
            // Reached after a 200 response even when its list is null, in which case nothing is
            // written but the state still becomes SEASON_SUMMARY_DONE.
            SessionManager.setCurrentResortState(ResortLockEnum.SEASON_SUMMARY_DONE);
        } catch (Exception e) {
            downloadSeasonSummarySuccess = false;
            SessionManager.setCurrentResortState(ResortLockEnum.ERROR);
            e.printStackTrace();
            MelonLog.i("SEASON", "CommunicationException : " + e.toString());
        }
        return downloadSeasonSummarySuccess;
    }


    private void getSeasonSummary() throws CommunicationException {
        ServerCommunicator serverComunicator = ServerCommunicator.getInstance();
        GetSeasonSummaryRequest seasonSummaryRequest = new GetSeasonSummaryRequest();
        serverComunicator.sendRequest(seasonSummaryRequest);
        GetSeasonSummaryResponse seasonSummaryResponse = seasonSummaryRequest.getServerResponse();

        // A null response object is treated the same as an error status.
        if (seasonSummaryRequest.getHttpStatusCode() == 200 && seasonSummaryResponse != null) {
            insertSeasonSummaryDatabase(seasonSummaryResponse.getSeasonSummary());
        } else {
            MelonLog.e("SEASON", "Download season summary response:  " + seasonSummaryRequest.getHttpStatusCode());
            SessionManager.setCurrentResortState(ResortLockEnum.ERROR);
            // Throwing lets the catch in downloadSeasonSummary return false; the ERROR state is
            // set both here and in that catch.
            throw new IllegalStateException("Season summary response status: " + seasonSummaryRequest.getHttpStatusCode());
        }
    }

    private void insertSeasonSummaryDatabase(List<SeasonSummaryModel> seasonSummaryList) {
        if (seasonSummaryList != null) {
            MelonLog.i("SEASON", "Inside insertSeasonSummaryDatabase");
            SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
            try {
                sQLiteDatabase.beginTransaction();
                // Clearing and refilling in one transaction means an insert that throws rolls back
                // to the old summary rows.
                sQLiteDatabase.delete("season_summary", null, null);
                for (SeasonSummaryModel seasonSummary : seasonSummaryList) {
                    sQLiteDatabase.insert("season_summary", null, seasonSummary.getSeasonSummaryContentValues());
                }
                sQLiteDatabase.setTransactionSuccessful();
            } finally {
                sQLiteDatabase.endTransaction();
            }
        }
    }
}

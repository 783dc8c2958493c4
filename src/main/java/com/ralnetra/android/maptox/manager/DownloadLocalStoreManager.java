/*
 * Fetches the local store list from the server and replaces the stored copy in the local database.
 * downloadLocalStores obtains a user token, requests the stores, records the resort state as
 * LOCALSTORE_DONE or ERROR through SessionManager, and sends local broadcasts asking listeners to
 * refresh pins and local stores. The database replace runs as one transaction across the
 * local_store, local_store_description and local_store_sponsorship tables.
 */
package com.ralnetra.android.maptox.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetLocalStoreRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetLocalStoreResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.LocalStoreModel;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.List;

public class DownloadLocalStoreManager {

    /**
     * Set by getLocalStore when the response is unusable; reset at the start of each download so
     * an earlier failure does not mark later runs.
     */
    private boolean localStoreFailed;

    /**
     * The argument is ignored and no state is set.
     */
    public DownloadLocalStoreManager(boolean loadLocalStoreAfterDownloadPins) {
    }

    public void downloadLocalStores() {
        MelonLog.i("Download", "DownloadLocalStoreManager");
        try {
            MelonLog.i("Download", "DownloadLocalStoreManager RUNNING");
            LoginHelper.getInstance().tryObtainValidUserToken();
            localStoreFailed = false;
            getLocalStore();
            // When getLocalStore set ERROR, that state stays and only the broadcasts are sent. A
            // CommunicationException skips the state change and both broadcasts.
            if (!localStoreFailed) {
                SessionManager.setCurrentResortState(ResortLockEnum.LOCALSTORE_DONE);
            }
            BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_pins", 0);
            BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_local_stores_resfresh", null);
        } catch (CommunicationException e) {
            MelonLog.i("Download", "CommunicationException : " + e.toString());
        }
    }

    /**
     * Success needs both HTTP 200 and a parsed response; any other status, or a null response, is
     * logged with the status code and marks the run failed. A CommunicationException from sending
     * propagates to downloadLocalStores.
     */
    private void getLocalStore() throws CommunicationException {
        ServerCommunicator sc = ServerCommunicator.getInstance();
        GetLocalStoreRequest request = new GetLocalStoreRequest();
        GetLocalStoreResponse response;
        sc.sendRequest(request);
        response = request.getServerResponse();
        if (request.getHttpStatusCode() == 200 && response != null) {
            insertLocalStoreIntoDatabase(response.getLocalStore());
        } else {
            MelonLog.e("Download", "Download local store response:  " + request.getHttpStatusCode());
            localStoreFailed = true;
            SessionManager.setCurrentResortState(ResortLockEnum.ERROR);
        }
    }

    /**
     * A null list leaves the existing rows untouched; otherwise all rows of the three tables are
     * deleted and refilled, so an empty list clears them.
     */
    private void insertLocalStoreIntoDatabase(List<LocalStoreModel> localStores) {
        if (localStores != null) {
            SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();

            // If any delete or insert throws, setTransactionSuccessful is skipped and
            // endTransaction rolls everything back, keeping the previous store data.
            try {
                sQLiteDatabase.beginTransaction();
                sQLiteDatabase.delete("local_store", null, null);
                sQLiteDatabase.delete("local_store_description", null, null);
                sQLiteDatabase.delete("local_store_sponsorship", null, null);
                List<ContentValues> sponsortshipids;
                for (LocalStoreModel model : localStores) {
                    sQLiteDatabase.insert("local_store", null, model.getLocalStoreContentValues());
                    for (ContentValues contentValue : model.getLocalStoreDescription()) {
                        sQLiteDatabase.insert("local_store_description", null, contentValue);
                    }
                    // Sponsorship ids may be null for a store and are checked; descriptions are
                    // iterated directly.
                    sponsortshipids = model.getSponsorshipIds();
                    if (sponsortshipids != null) {
                        for (ContentValues contentValue : sponsortshipids) {
                            sQLiteDatabase.insert("local_store_sponsorship", null, contentValue);
                        }
                    }
                }
                sQLiteDatabase.setTransactionSuccessful();
            } finally {
                sQLiteDatabase.endTransaction();
            }
        }
    }

}

/*
 * Syncs pins, sponsorships and the current season id from the server into the local SQLite
 * database and preferences. downloadPinsAndSponsorships first fills an empty pins table from the
 * saved pin JSON. It then requests pins from the server, optionally only those changed since the
 * newest stored pin. It upserts them, deletes suspended pins the user has not collected, replaces
 * the sponsorship tables and finally starts ImageDownloadService. The mCurrentlyDownloading flag
 * is shared by the pin and season-id entry points, so while one runs on an instance the other
 * returns true without doing any work. Failures are reported through boolean results and through
 * the resort state set on SessionManager.
 */
package com.ralnetra.android.maptox.manager;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.core.services.ImageDownloadService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.pojos.PinDifficulty;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetCurrentSeasonIdRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetPinsRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetSponsorshipsRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetCurrentSeasonIdResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetSponsorshipsResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.PinModel;
import com.ralnetra.android.maptox.servercommunication.gson.models.SaveBoolean;
import com.ralnetra.android.maptox.servercommunication.gson.models.SponsorshipModel;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class performs all tasks related to downloading the data from the server and writing to the database
 */

public class DownloadPinManager {
    /**
     * Recreated on each delta-sync call before use and not read anywhere else in this class.
     */
    private SharedPreferencesManager mSharedPreferences;

    /**
     * Set on entry and cleared on exit by downloadPinsAndSponsorships and
     * downloadAndInsertSeasonId; a call that finds it set skips its work and reports success.
     */
    private Boolean mCurrentlyDownloading = false;

    /**
     * Use the last pin update date if  available to create a delta sync params
     *
     * @return Delta sync params as String map.
     */

    private Map<String, String> deltaSyncParamsForPin() {
        PinDatabaseProcessor pdbProcessor = new PinDatabaseProcessor();
        Map<String, String> queryParams = null;
        Pin lastUpdatedPin = pdbProcessor.getLastUpdatedPin();
        // No stored pin means there is nothing to sync from, so null is returned and the request
        // fetches the full pin list.
        if (lastUpdatedPin == null) {
            queryParams = null;
        } else {
            queryParams = new HashMap<String, String>();
            // updatedAt is in milliseconds and is converted to whole seconds for the since
            // parameter; integer division truncates, e.g. 90500 ms becomes "90".
            long lastPinUpdateTimeInSeconds = lastUpdatedPin.getUpdatedAt() / 1000;

            mSharedPreferences = new SharedPreferencesManager();
            // For a known user whose pins update flag is not yet set, request once without "since"
            // and set the flag; otherwise request only the pins changed since the last update.
            if (mSharedPreferences.getLastUserId() != 0 && !mSharedPreferences.getPinsUpdateFlag()) {
                // In this branch the map stays empty but non-null, so the request goes out without
                // since, and the next delta call takes the else branch.
                mSharedPreferences.setPinsUpdateFlag(true);
            } else {
                queryParams.put("since", String.valueOf(lastPinUpdateTimeInSeconds));
            }
        }
        return queryParams;
    }

    public boolean downloadPinsAndSponsorships(Boolean onlyDelta) {

        // Stays true when another download already holds the flag, so a skipped call looks like a
        // success.
        Boolean downloadPinsSuccess = true;

        if (!mCurrentlyDownloading) {
            mCurrentlyDownloading = true;
            try {

            // Seeding from the saved JSON runs before the network request, so an empty pins table
            // is filled even when the server call later fails; when pins already exist it does
            // nothing.
            readAndInsertPinsFromSavedJsonAtStart();

            downloadPinsSuccess = downloadAndInsertPinsAndSponsorshipsFromServer(onlyDelta);

            // The image service is started whatever downloadPinsSuccess is; an exception from the
            // seeding step skips it and propagates after the finally block resets the flag.
            MapsToSnowApplication.getAppContext().startService(
                    new Intent(MapsToSnowApplication.getAppContext(), ImageDownloadService.class));

            } finally {
                // Reset in finally so an exception thrown from the saved-JSON read does not leave
                // the flag set and block every later download on this instance.
                mCurrentlyDownloading = false;
            }
        }
        return downloadPinsSuccess;
    }

    public boolean downloadAndInsertSeasonId() {
        Boolean downloadSeasonIdSuccess = true;

        if (!mCurrentlyDownloading) {
            mCurrentlyDownloading = true;

            downloadSeasonIdSuccess = downloadAndInsertSeasonIdFromServer();

            mCurrentlyDownloading = false;
        }
        return downloadSeasonIdSuccess;
    }

    private boolean downloadAndInsertSeasonIdFromServer() {

        boolean success = false;
        GetCurrentSeasonIdRequest currentSeasonIdRequest = new GetCurrentSeasonIdRequest();
        ServerCommunicator serverCommunicator = ServerCommunicator.getInstance();
        try {
            // A failed send is only printed; the status check below still decides the result, so
            // success stays false unless the request reports 200.
            serverCommunicator.sendRequest(currentSeasonIdRequest);
        } catch (CommunicationException e) {
            e.printStackTrace();
        }
        try {
            // A null response would throw on getCurrentSeasonId; that and any other exception here
            // is caught below and leaves success false.
            GetCurrentSeasonIdResponse currentSeasonIdResponse = currentSeasonIdRequest.getServerResponse();
            if (currentSeasonIdRequest.getHttpStatusCode() == 200) {
                insertSeasonIdInPreferences(currentSeasonIdResponse.getCurrentSeasonId());
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private void insertSeasonIdInPreferences(int seasonId) {
        SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
        sharedPrefs.setCurrentSeasonId(seasonId);
    }

    /**
     * This fetches all the @{@link PinModel}s from the request's pin JSON.
     *
     * @param request request which is used to get all pins
     * @return List of all the @{@link PinModel}
     */
    private List<PinModel> fetchAllPins(GetPinsRequest request, Boolean offline) {
        // Pins are streamed one array element at a time. A read error ends the download with a
        // JsonIOException, so no partial list is stored.
        JsonReader reader = request.getPinJsonReader(offline);
        // Custom deserializers convert PinDifficulty and SaveBoolean fields while each PinModel is
        // parsed; other fields use Gson's default mapping.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(PinDifficulty.class, new PinDifficulty.MyCustomDeserializer())
                .registerTypeAdapter(SaveBoolean.class, new SaveBoolean.MyCustomDeserializer())
                .create();
        List<PinModel> allPins = new ArrayList<>();

        try {
            // The payload must be a top-level JSON array; each element is bound to a PinModel
            // straight from the stream, so the whole document is never built as a tree.
            reader.beginArray();
            while (reader.hasNext()) {
                PinModel pinModel = gson.fromJson(reader, PinModel.class);
                allPins.add(pinModel);
            }
            reader.endArray();

        } catch (IOException e) {
            throw new JsonIOException(e);
        } finally {
            try {
                // Closed in finally so the stream is released whether parsing completes or fails;
                // a close error is only printed.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return allPins;
    }


    /**
     * This picks the suspended, not collected @{@link PinModel}s which are required to be deleted
     * from the pins already read: the request's pin JSON can be read only once.
     *
     * @param allPins all pins of the request
     * @return List of all the @{@link PinModel}
     */
    private List<PinModel> fetchPinsToDelete(List<PinModel> allPins) {
        PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();
        Set<Integer> collectedPinIds = pinDatabaseProcessor.getCollectedPinIds();
        List<PinModel> pinsToDelete = new ArrayList<>();

        for (PinModel pinModel : allPins) {
            // Example: suspended pin 7 that is not collected is deleted, suspended pin 5 that is
            // already collected stays, and active pin 9 stays.
            if (pinModel.isSuspended() && !collectedPinIds.contains(pinModel.getId())) {
                pinsToDelete.add(pinModel);
            }
        }
        return pinsToDelete;
    }


    /**
     * <pre>
     * The steps involved are getting the list of pins from the server and inserting the same
     * into the database, followed by the sponsorships.
     *
     * @return true if success or false if failed
     */
    public boolean downloadAndInsertPinsAndSponsorshipsFromServer(Boolean onlyDelta) {
        boolean success = false;

        Map<String, String> queryParams = null;

        // Without onlyDelta the params stay null and the request asks for every pin.
        if (onlyDelta) {
            queryParams = deltaSyncParamsForPin();
        }
        GetPinsRequest pinsRequest = new GetPinsRequest(queryParams);
        try {
            // The && short-circuits, so sponsorships are only requested after pins came back with
            // status 200. Any exception, including the JsonIOException from a broken pin stream,
            // is caught here and turns into false.
            if (fetchAndUpdatePins(pinsRequest) && getSponsorships()) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private boolean fetchAndUpdatePins(GetPinsRequest request) throws CommunicationException {
        boolean success = false;
        ServerCommunicator sc = ServerCommunicator.getInstance();
        // A CommunicationException from the send skips the status check and propagates to the
        // caller.
        sc.sendRequest(request);

        // A non-200 status leaves the pins table untouched and marks the resort state as ERROR.
        if (request.getHttpStatusCode() != 200) {
            MelonLog.e("Update pins response: ", "error");
            SessionManager.setCurrentResortState(ResortLockEnum.ERROR);
        } else {
            // false makes the request read the server response stream rather than the saved JSON.
            fetchRequestAndUpdatePinsTable(request, false);
            success = true;
        }
        return success;
    }

    private void readAndInsertPinsFromSavedJsonAtStart() {
        // Only an empty pins table is seeded, so the saved JSON never overwrites pins already
        // synced.
        if (!hasPins()) {
            GetPinsRequest request = new GetPinsRequest((Map<String, String>) null);
            // true makes the request read the saved pin JSON; no sendRequest is made for this
            // request.
            fetchRequestAndUpdatePinsTable(request, true);
            // PINS_DONE is set as soon as seeding finishes, before any server call.
            SessionManager.setCurrentResortState(ResortLockEnum.PINS_DONE);
        }
    }

    private void fetchRequestAndUpdatePinsTable(GetPinsRequest request, boolean offline) {
        List<PinModel> allPins = fetchAllPins(request, offline);
        // Upsert runs before deletion, and both use the same parsed list, so a suspended
        // uncollected pin is first written and then removed in the same pass.
        updatePinsInDatabase(allPins);
        List<PinModel> pinModelsToDelete = fetchPinsToDelete(allPins);
        deletePinsFromDatabase(pinModelsToDelete);

    }

    private boolean getSponsorships() throws CommunicationException {
        ServerCommunicator sc = ServerCommunicator.getInstance();

        GetSponsorshipsRequest request = new GetSponsorshipsRequest();
        sc.sendRequest(request);
        // The response is taken before the status check but is only used when the status is 200.
        GetSponsorshipsResponse response = request.getServerResponse();
        boolean success;

        if (request.getHttpStatusCode() != 200) {
            MelonLog.e("Update sponsorship response: ", "getSponsorships" + request.getHttpStatusCode());
            SessionManager.setCurrentResortState(ResortLockEnum.ERROR);
            success = false;
        } else {
            // A null sponsorship list is skipped by the insert, so the stored sponsorships are
            // kept while the call still counts as success.
            insertSponsorshipsIntoDatabase(response.getSponsorships());
            success = true;
        }
        return success;
    }


    /**
     * Get the sponsorship from sponsorship model and insert to the database
     *
     * @param sponsorships list of sponsorships.
     */
    private void insertSponsorshipsIntoDatabase(List<SponsorshipModel> sponsorships) {

        if (sponsorships != null) {
            SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
            try {
                // Deleting both tables and inserting every row in one transaction replaces the
                // sponsorships as a unit: if any step throws, endTransaction without
                // setTransactionSuccessful rolls back and the old rows remain.
                sQLiteDatabase.beginTransaction();
                sQLiteDatabase.delete("sponsorships", null, null);
                sQLiteDatabase.delete("sponsorship_descriptions", null, null);
                Iterator<SponsorshipModel> iterator = sponsorships.iterator();
                while (iterator.hasNext()) {
                    SponsorshipModel sponsorshipModel = iterator.next();
                    sQLiteDatabase.insert("sponsorships", null, sponsorshipModel.getSponsorshipContentValues());
                    List<ContentValues> sponsorshipDescriptions = sponsorshipModel.getSponsorshipDescription();
                    // Descriptions are inserted right after their sponsorship row; a null
                    // description list would throw here and roll the whole transaction back.
                    for (ContentValues contentValue : sponsorshipDescriptions) {
                        sQLiteDatabase.insert("sponsorship_descriptions", null, contentValue);
                    }
                    // Removing each processed model empties the caller's list, so the list passed
                    // in must support Iterator.remove and is empty after a full pass.
                    iterator.remove();
                }
                sQLiteDatabase.setTransactionSuccessful();
            } finally {
                sQLiteDatabase.endTransaction();
            }
        }
    }


    /**
     * This method inserts or updates the given pins in the database, one transaction per pin.
     *
     * @param pins List of pins to insert
     */
    private void updatePinsInDatabase(List<PinModel> pins) {

        // A null or empty list writes nothing, which is what a delta sync with no changed pins
        // produces.
        if (!Helper.isNullOrEmpty(pins)) {
            MelonLog.i("DeltaSync", "Processing " + String.valueOf(pins.size()) + " pins");
            SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
            PinDatabaseProcessor pdbProcessor = new PinDatabaseProcessor();

            for (PinModel pin : pins) {
                // A transaction per pin means a pin that fails to save is logged and skipped while
                // the others are still committed.
                sQLiteDatabase.beginTransaction();
                try {
                    pdbProcessor.insertOrUpdatePin(sQLiteDatabase, pin);
                    sQLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    MelonLog.i("DeltaSync", e.getMessage());
                } finally {
                    sQLiteDatabase.endTransaction();
                }
            }
        }
    }


    /**
     * This method deletes the pins from the database which are suspended.
     *
     * @param pinsToDelete pins to remove from the database
     */
    private void deletePinsFromDatabase(List<PinModel> pinsToDelete) {
        PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();
        SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        // fetchPinsToDelete always returns a new list, so this loop never sees null; each deletion
        // has its own transaction, so one failure does not undo the rest.
        for (PinModel pinModel : pinsToDelete) {
            sQLiteDatabase.beginTransaction();
            try {
                pinDatabaseProcessor.deletePin(sQLiteDatabase, pinModel.getId());
                sQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                MelonLog.i("DeltaSync", e.getMessage());
            } finally {
                sQLiteDatabase.endTransaction();
            }
        }

    }

    /**
     * Static so callers can check for stored pins without an instance; it opens the writable
     * database even though it only reads.
     */
    public static boolean hasPins() {
        boolean hasPins = true;

        SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();

        // Only the id column is read; moveToFirst fails exactly when the pins table has no rows.
        Cursor cursor = sQLiteDatabase.query("pins", new String[]{"pins_auto_id"}, null, null, null, null, null);
        if (!cursor.moveToFirst()) {
            hasPins = false;
        }
        cursor.close();
        return hasPins;
    }

}

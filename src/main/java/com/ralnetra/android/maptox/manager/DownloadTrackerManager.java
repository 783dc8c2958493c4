/*
 * Runs a two-way tracker sync and merges downloaded trackers into the local database.
 * downloadAndUploadTrackers gets a token, uploads local user data, prunes records for the current
 * season, downloads the season's trackers since the last successful get, and sets the shared
 * resort state to TRACKERS_DONE or ERROR. While processing, local trackers not yet created on the
 * server are matched by area, day and start time to downloaded ones. A matched local tracker takes
 * over the server id and merged statistics, and is not inserted as a duplicate.
 * mIsNotCommitedTracker and mTrackersForSynchronizing are set by checkForDoubledtrackers and are
 * read by the per-model branches that follow.
 */
package com.ralnetra.android.maptox.manager;

import android.util.Log;

import com.dalvezo.orm.exceptions.DatabaseNotFoundException;
import com.dalvezo.orm.exceptions.ModelNotFoundException;
import com.lorvidor.android.corelibrary.tracker.utils.TrackerStatisticsUiHelper;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetTrackerRecordsRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetTrackerRecordsResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.TrackerModel;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * This class is responsible for downloading tracker data from server and merging it with local trackers.
 * 
 */
public class DownloadTrackerManager {

    /**
     * True when, at the start of processing, the local database held trackers not yet created on
     * the server; it switches every branch from a plain insert or update to the duplicate-merging
     * path.
     */
    private boolean mIsNotCommitedTracker;
    /**
     * Only replaced when a non-empty list is found, so it can hold a previous run's list, but it
     * is read only while mIsNotCommitedTracker is true.
     */
    private List<Tracker> mTrackersForSynchronizing;


    /**
     * Uploads local user data via SynchronizationManager, deletes old tracker records and downloads trackers.
     * Returns false if any step fails.
     * 
     */
    public boolean downloadAndUploadTrackers() {
        MelonLog.i("DeltaSync", "Download and upload trackers.");
        boolean success;
        try {
            LoginHelper.getInstance().tryObtainValidUserToken();

            SynchronizationManager synchronizationManager = new SynchronizationManager();
            synchronizationManager.uploadUserData();
            deleteOldTrackerRecords();

            // A non-200 reply throws, so the result is false and the resort state is ERROR.
            downloadTrackers();

            success = true;
        } catch (Exception e) {
            // Any exception from the token, upload, prune or download step lands here, so the
            // caller sees false and the session state becomes ERROR.
            SessionManager.setCurrentResortState(ResortLockEnum.ERROR);
            e.printStackTrace();
            MelonLog.i("Download_Tracker", "CommunicationException : " + e.toString());
            success = false;
        }
        return success;

    }

    private void downloadTrackers() throws CommunicationException, ModelNotFoundException, DatabaseNotFoundException {
        SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
        ServerCommunicator mServerComunicator = ServerCommunicator.getInstance();
        Log.i("season", "Current Season ID + SINCE: " + sharedPrefs.getCurrentSeasonId() + " "
                + sharedPrefs.getCurrentSeasonSinceLastSuccessfullGet());
        // Asks for the current season's records changed since the last recorded successful get.
        GetTrackerRecordsRequest mTrackerRequest = new GetTrackerRecordsRequest(sharedPrefs.getCurrentSeasonId(),
                sharedPrefs.getCurrentSeasonSinceLastSuccessfullGet());

        mServerComunicator.sendRequest(mTrackerRequest);
        GetTrackerRecordsResponse trackerResponse = mTrackerRequest.getServerResponse();

        if (mTrackerRequest.getHttpStatusCode() != 200) {
            MelonLog.e("Download_Tracker", "error");
            SessionManager.setCurrentResortState(ResortLockEnum.ERROR);
            throw new IllegalStateException("Tracker download failed with status " + mTrackerRequest.getHttpStatusCode());
        } else {
            MelonLog.i("Tracker", "before: proccessDownloadedTrackers(trackerResponse);");
            proccessDownloadedTrackers(trackerResponse);
            MelonLog.i("Tracker", "after: proccessDownloadedTrackers(trackerResponse);");
            // Advanced only after processing returns without throwing, so a failed merge asks for
            // the same window again on the next call.
            sharedPrefs.setCurrentSeasonSinceLastSuccessfullGet();

            SessionManager.setCurrentResortState(ResortLockEnum.TRACKERS_DONE);
        }
    }

    private void deleteOldTrackerRecords() {
        SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();

        int currentSeasonId = sharedPrefs.getCurrentSeasonId();
        // A season id of zero or less means none is known, so nothing is pruned.
        if (currentSeasonId > 0) {
            TrackerDatabaseProcessor trackerDb = new TrackerDatabaseProcessor();
            trackerDb.deleteOldTrackerRecordsBySeasonId(currentSeasonId);
        }
    }


    /**
     * Merges the server trackers into the local database one model at a time, then removes local
     * committed trackers the server no longer lists; a null response changes nothing.
     */
    public void proccessDownloadedTrackers(GetTrackerRecordsResponse trackerResponse)
            throws ModelNotFoundException, DatabaseNotFoundException {
        if (trackerResponse != null) {
            // Must run before the loop because it sets the flag and list that every branch below
            // reads.
            checkForDoubledtrackers();
            List<TrackerModel> models = trackerResponse.getAllTrackers();
            List<TrackerModel> modelsfForUpdate = new ArrayList<TrackerModel>();
            List<TrackerModel> modelsfForInsertions = new ArrayList<TrackerModel>();
            // An explicit iterator is used so each model can be removed from the list once it is
            // written.
            Iterator<TrackerModel> iterator = models.iterator();
            List<TrackerPoint> trackersPoints = new ArrayList<TrackerPoint>();
            List<Long> trackerIdsForDletionOfPoints = new ArrayList<Long>();
            TrackerDatabaseProcessor trackerProcessor = new TrackerDatabaseProcessor();
            PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();

            Map<Long, Long> databaseTrackerMap = getTrackerMapDb();
            List<Long> serverTrackerIdsList = new ArrayList<Long>();
            while (iterator.hasNext()) {
                TrackerModel model = iterator.next();
                MelonLog.i("tracker", " trackerInDB model.getId() " + model.getId());
                // Collects the id the server holds for this tracker; the list is compared with
                // local committed ids after the loop.
                serverTrackerIdsList.add(model.getTracker().getTrackerId());
                List<TrackerPoint> modelPoints = model.getPoints();

                // The map is keyed by the local tracker_id and holds that row's updated-at value.
                if (databaseTrackerMap.containsKey(model.getId())) {
                    // column_upadted_at_new - this is name of updated_at colum for new trackers
                    long trackerInDbUpdatedAt = databaseTrackerMap.get(model.getId());
                    updateLocalTrackerIfNedeed(model, trackerInDbUpdatedAt, modelPoints, modelsfForInsertions,
                            modelsfForUpdate, trackersPoints, trackerIdsForDletionOfPoints);

                } else {// tracker doesn't exist in db yet->insert it
                    if (!mIsNotCommitedTracker) {
                        insertLocalTracker(model, modelsfForInsertions, modelPoints, trackersPoints);
                    } else {
                        InsertIndicator checkIfDoubledTracker = checkIfDoubledTracker(model, false);
                        addModelsForInsertOrUpdate(checkIfDoubledTracker, model, modelPoints, modelsfForInsertions,
                                trackersPoints);
                    }
                }

                MelonLog.i("Tracker", "Size of trackersPoints: " + String.valueOf(trackersPoints.size()));
                // Writes this model's batches right away; points queued by any branch travel in
                // this first call with the update's point-deletion ids, while the insertion call
                // passes no points.
                trackerProcessor.dbTrackerModelsFromServer(modelsfForUpdate, trackerIdsForDletionOfPoints,
                        trackersPoints);
                trackerProcessor.dbTrackerModelsFromServer(modelsfForInsertions, null, null);
                // The batches are cleared so the next model starts with empty lists and nothing is
                // written twice.
                modelsfForUpdate.clear();
                trackerIdsForDletionOfPoints.clear();
                trackersPoints.clear();
                modelsfForInsertions.clear();
                // Drops the processed model from the list returned by getAllTrackers.
                iterator.remove();
            }
            pinDatabaseProcessor.deleteDuplicateAwardings();
            pinDatabaseProcessor.deleteDuplicateCompletedTasks();
            // Local trackers that took over server ids during merging are uploaded again in this
            // run.
            if (mIsNotCommitedTracker) { // if there were some unsynchronized trackers queue them for upload
                // and sync
                SynchronizationManager synchronizationManager = new SynchronizationManager();
                synchronizationManager.uploadUserData();
            }

            List<Long> localTrackerIdsList = trackerProcessor.getTrackerIdsCommited();
            // For example, committed local ids 5, 7 and 9 against server ids 5 and 9 leave 7,
            // which is then deleted locally.
            localTrackerIdsList.removeAll(serverTrackerIdsList); // removing all trackers which server has in db

            if (Helper.isNotEmpty(localTrackerIdsList)) { // because trackers that left in the list were deleted
                for (Long trackerId : localTrackerIdsList) { // from server db thus we need to delete them also from local db
                    trackerProcessor.deleteTracker(trackerId);
                }
            }
        }
    }


    private void insertLocalTracker(TrackerModel model, List<TrackerModel> modelsfForInsertions,
            List<TrackerPoint> modelPoints, List<TrackerPoint> trackersPoints) {
        if (model != null) {
            modelsfForInsertions.add(model);
        }
        if (modelPoints != null) {
            trackersPoints.addAll(modelPoints);
        }
    }

    /**
     * Builds tracker_id to updated-at from the local rows; a repeated id keeps the last row's
     * value, and an empty database gives an empty map.
     */
    private Map<Long, Long> getTrackerMapDb() {
        TrackerDatabaseProcessor trackerProcessor = new TrackerDatabaseProcessor();
        List<Tracker> trackersInDB = trackerProcessor.getTrackerIds();
        Map<Long, Long> trackerMap = new HashMap<Long, Long>();
        if (Helper.isNotEmpty(trackersInDB)) {
            for (Tracker trackerInDB : trackersInDB) {
                MelonLog.i("tra", " trackerMap " + trackerInDB.getLong("tracker_id"));
                trackerMap.put(trackerInDB.getLong("tracker_id"), trackerInDB.getLong("column_upadted_at_new"));
            }
        }
        return trackerMap;
    }



    /**
     * It takes the model and if the model was not commited then it merges the model and mTrackersForSynchronizing If
     * the model was commited then it updates just the trackerInDB
     */
    private void updateLocalTrackerIfNedeed(TrackerModel model, long trackerInDbUpdatedAt,
                    List<TrackerPoint> modelPoints, List<TrackerModel> modelsfForInsertion,
                    List<TrackerModel> modelsfForUpdate, List<TrackerPoint> trackersPoints,
                    List<Long> trackerIdsForDletionOfPoints) {

        // With no unsynchronized local trackers, only the timestamp comparison decides.
        if (!mIsNotCommitedTracker) {
            updateLocalTracker(model, trackerInDbUpdatedAt, modelPoints, modelsfForUpdate, trackersPoints,
                    trackerIdsForDletionOfPoints);
        } else {
            TrackerDatabaseProcessor trackerDatabaseProcessor = new TrackerDatabaseProcessor();

            TrackerModel modelForInsertion;
            // If the server copy is newer it is checked for doubles; otherwise the local row, with
            // its statistics, is rebuilt into a model and checked instead.
            if (trackerInDbUpdatedAt < model.getUpdatedDate()) {
                modelForInsertion = model; // we are working with model changes instead of trackerInDB
            } else {// local and server tracker are the same
                Tracker trackerInDB = trackerDatabaseProcessor.getTracker(model.getId(), true);
                if (trackerInDB != null) {
                    modelForInsertion = new TrackerModel(trackerInDB, getStatistics(trackerInDB));
                } else { // This should never happen. If the tracker is created then it must exist.
                    modelForInsertion = model;
                }
            }

            // The double check runs on modelForInsertion with isModelInDb true, while the queued
            // tracker and points come from the server model in both cases.
            InsertIndicator checkIfDoubledTracker = checkIfDoubledTracker(modelForInsertion, true);
            addModelsForInsertOrUpdate(checkIfDoubledTracker, model, modelPoints, modelsfForInsertion, trackersPoints);
        }
    }


    /**
     * Queues the tracker and its points, or only its points, for insertion according to the indicator.
     */
    private void addModelsForInsertOrUpdate(InsertIndicator checkIfDoubledTracker, TrackerModel model,
                    List<TrackerPoint> modelPoints, List<TrackerModel> modelsList, List<TrackerPoint> trackersPoints) {
        // Indicator (true, true) queues tracker and points, (false, true) queues only the points,
        // and (false, false) queues nothing.
        if (checkIfDoubledTracker.mShoudlInsertTracker && checkIfDoubledTracker.mShouldInsertPoints) {
            insertLocalTracker(model, modelsList, modelPoints, trackersPoints);

        } else if (!checkIfDoubledTracker.mShoudlInsertTracker && checkIfDoubledTracker.mShouldInsertPoints) {
            insertLocalTracker(null, modelsList, modelPoints, trackersPoints);
        }

    }


    /**
     * Queues the server tracker for update if the local updated date is older than the server updated date
     */
    private void updateLocalTracker(TrackerModel model, long trackerInDbUpdatedAt, List<TrackerPoint> modelPoints,
                    List<TrackerModel> modelsfForUpdate, List<TrackerPoint> trackersPoints,
                    List<Long> trackerIdsForDletionOfPoints) {
        // Equal timestamps count as up to date, so nothing is queued.
        if (trackerInDbUpdatedAt < model.getUpdatedDate()) {
            modelsfForUpdate.add(model);
            // The id is queued for point deletion only when new points come with it, so a model
            // with null points keeps its stored points.
            if (modelPoints != null) {
                trackersPoints.addAll(modelPoints);
                trackerIdsForDletionOfPoints.add(model.getId());
            }
        }
    }


    /**
     * Finds a local unsynchronized tracker in the same area on the same day and lets
     * checkTwoTrackers merge them; a negative area id, or no match, means insert tracker and
     * points.
     */
    private InsertIndicator checkIfDoubledTracker(TrackerModel model, boolean isModelInDb) {
        if (model.getAreaId() >= 0) {
            long modelTrackerStartTimestamp = model.getStartDate();
            // Both start times are reduced to the start of their day so trackers from the same day
            // compare equal.
            long startOfDayTracker =
                CalendarHelper.getTimestampForbegginigOfTheDay(false, modelTrackerStartTimestamp);
            InsertIndicator insertIndicator;
            // The first local tracker with the same area and day decides the result, and any later
            // match is not examined.
            for (Tracker localTracker : mTrackersForSynchronizing) {
                if (localTracker.getInt("tracker_resort_id") == model.getAreaId()) { // same area
                    MelonLog.i("doubled", "checkIfDoubledTracker same area ");
                    TrackerStatistics localStatistics = getStatistics(localTracker);
                    long localTrackerStartTimestamp = localStatistics.getLong("tracker_statistics_start_time");
                    long startOfDayLocalTracker =
                        CalendarHelper.getTimestampForbegginigOfTheDay(false, localTrackerStartTimestamp);
                    if (startOfDayTracker == startOfDayLocalTracker) { // same day

                        // For example, a server start of 10:00:00 and a local start of 10:01:30
                        // give an offset of -90000 ms.
                        long offset = modelTrackerStartTimestamp - localTrackerStartTimestamp;
                        insertIndicator =
                            checkTwoTrackers(localTracker, model, localStatistics, isModelInDb, offset);
                        return insertIndicator;
                    }
                }
            }
            return new InsertIndicator(true, true);
        } else { // No area
            return new InsertIndicator(true, true);
        }
    }

    // Trackers starting within two minutes of each other are treated as the same tracker
    private InsertIndicator checkTwoTrackers(Tracker localTracker, TrackerModel model,
            TrackerStatistics localStatistics, boolean isModelInDb, long offset) {
        // same start time
        InsertIndicator insertIndicator;
        // The bounds are inclusive at ±120000 ms, so -90000 counts as the same start while 300000
        // (five minutes later) counts as different.
        if (offset >= -2 * 60 * 1000 && offset <= (2 * 60 * 1000)) {
            mergeSameStartTrackers(localTracker, model, isModelInDb);
            insertIndicator = new InsertIndicator(false, false);
        } else {
            // different start time
            mergeDifferentStartTrackers(localTracker, model, localStatistics, isModelInDb);
            insertIndicator = new InsertIndicator(false, true);
        }
        return insertIndicator;
    }

    private void mergeSameStartTrackers(Tracker localTracker, TrackerModel model, boolean isModelInDb) {
        // A server tracker not yet stored locally only gives the local row its id, committed flag
        // and dates.
        if (!isModelInDb) { // local db modified according to server tracker

            updateTracker(localTracker, model.getId(), true, model.getCreatedDate(), model.getUpdatedDate());
        } else {
            // When the server tracker is already stored locally, its row is removed so the local
            // tracker can reuse the id.
            removeServerTrackerFromDb(model, localTracker);
        }
    }

    private void mergeDifferentStartTrackers(Tracker localTracker, TrackerModel model, TrackerStatistics localStatistics,
            boolean isModelInDb) {
        // mergeTrackers adds the server statistics into localStatistics itself, so the merged
        // values belong to the local tracker.
        TrackerStatistics mergedTrackerStatistics = mergeTrackers(model, localStatistics);

        if (!isModelInDb) { // local db modified by server
            if (mergedTrackerStatistics != null) {
                TrackerDatabaseProcessor databaseProcessor = new TrackerDatabaseProcessor();
                databaseProcessor.updateTrackerStatisticsdata(mergedTrackerStatistics, localTracker.getTrackerId());
                updateTracker(localTracker, model.getId(), true, model.getCreatedDate(), model.getUpdatedDate());
            }
        } else { // local db modified by server, but server tracker take along its points
            if (mergedTrackerStatistics != null) {
                TrackerDatabaseProcessor databaseProcessor = new TrackerDatabaseProcessor();
                databaseProcessor.updateTrackerStatisticsdata(mergedTrackerStatistics, localTracker.getTrackerId());
                // The server row must be gone before updateTracker assigns its id to the local
                // tracker.
                databaseProcessor.deleteTracker(model.getId()); // deletes the server tracker so that the local
                // tracker can take over its id
                updateTracker(localTracker, model.getId(), true, model.getCreatedDate(), model.getUpdatedDate());
            }
        }
    }

    private void removeServerTrackerFromDb(TrackerModel model, Tracker localTracker) {
        TrackerDatabaseProcessor databaseProcessor = new TrackerDatabaseProcessor();
        // delete the server tracker from local db, the local tracker takes over its id
        databaseProcessor.deleteTracker(model.getId());
        // Here the created and updated dates are set to zero instead of the server dates.
        updateTracker(localTracker, model.getId(), true, 0, 0);
    }

    /**
     * Moves a local tracker to the given id and sets its committed flag and dates through the
     * database processor.
     */
    private void updateTracker(Tracker tracker, long newTrackerId, boolean setIsComitted, long createdAt,
            long updatedAt) {
        MelonLog.i("doubled", "updateTracker ");
        TrackerDatabaseProcessor databaseProcessor = new TrackerDatabaseProcessor();

        databaseProcessor.updateTrackerToNewId(tracker, newTrackerId, setIsComitted, createdAt, updatedAt);
    }


    /**
     * Adds the non-average statistic values of the posted tracker to the doubled tracker and recomputes its
     * average speed.
     */
    public static TrackerStatistics mergeTrackers(TrackerModel postedTracker, TrackerStatistics doubledTracker) {
        // Non-average values of the posted tracker are added into doubledTracker, which is changed
        // in place and returned with its average speed recomputed.
        TrackerStatistics postedTrackerStatistics = postedTracker.getStatistics();

        TrackerStatisticsUiHelper.accumalateNonAverageStatisticValues(doubledTracker, postedTrackerStatistics);
        com.ralnetra.android.maptox.util.TrackerStatisticsUiHelper.setAvgSpeedValue(doubledTracker);
        return doubledTracker;
    }

    private void checkForDoubledtrackers() {
        MelonLog.i("doubled", "checkForDoubledtrackers ");
        TrackerDatabaseProcessor trackerDatabaseProcessor = new TrackerDatabaseProcessor();
        // Loads the local trackers not yet created on the server; an empty or null result turns
        // the merging path off.
        List<Tracker> trackersForSynchronizing = trackerDatabaseProcessor.getNotCreatedTrackerForSynchronizing();
        if (trackersForSynchronizing != null && !trackersForSynchronizing.isEmpty()) {
            MelonLog.i("doubled",
                "checkForDoubledtrackers trackersForSynchronizing " + trackersForSynchronizing.size());
            this.mTrackersForSynchronizing = trackersForSynchronizing;
            mIsNotCommitedTracker = true;
        } else {
            MelonLog.i("doubled", "checkForDoubledtrackers mIsNotCommitedTracker = false; ");
            mIsNotCommitedTracker = false;
        }
    }

    // Returns the first related statistics of the tracker or empty statistics
    private TrackerStatistics getStatistics(Tracker tracker) {
        TrackerStatistics statistics;

        // A null tracker or one with no related statistics yields a fresh empty TrackerStatistics,
        // so callers never get null.
        if (tracker == null) {
            statistics = new TrackerStatistics();
        } else {
            List<TrackerStatistics> statisticsList =
                tracker.getRelatedModelByName("tracker_statistics");
            if (statisticsList == null || statisticsList.isEmpty()) {
                statistics = new TrackerStatistics();
            } else {
                statistics = statisticsList.get(0);
            }
        }
        return statistics;
    }

    /**
     * Pairs "insert tracker" with "insert points"; the shown code only creates (true, true),
     * (false, true) and (false, false).
     */
    private class InsertIndicator {
        boolean mShoudlInsertTracker;
        boolean mShouldInsertPoints;

        public InsertIndicator(final boolean shoudlInsertTracker, final boolean shouldInsertPoints) {
            mShoudlInsertTracker = shoudlInsertTracker;
            mShouldInsertPoints = shouldInsertPoints;
        }
    }
}

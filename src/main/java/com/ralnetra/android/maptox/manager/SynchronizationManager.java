/*
 * Pushes locally pending user data to the server in one fixed sequence, then broadcasts that the
 * sync has finished. uploadUserData holds a lock shared by every instance. Under it, it uploads
 * trackers one by one, creating or updating each, and their awardings. Then come the remaining
 * awardings, coupons, completed tasks, the newsletter choice and the profile settings. It records
 * the sync time and then creates, image-uploads and updates geo markers. In tryout mode, or when
 * the ping check finds no connection, only the refresh broadcast is sent. cleanTablesAfterFastSync
 * takes the same lock, so wiping the sync tables can never interleave with an upload.
 */
package com.ralnetra.android.maptox.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.GeoMarkerDatabaseProcessor;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.manager.awardings.CreateAwardingManager;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.models.GeoMarker;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.NewTrackerRecordsRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put.UpdateTrackerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.NewTrackerRecordsResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.TrackerModel;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DatabaseMigrationHelper;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.Calendar;
import java.util.List;

public class SynchronizationManager {
    /**
     * Static, so one lock serialises uploads and table cleaning across every instance of this
     * class, not just within one object.
     */
    private static Object mLock = new Object();
    /**
     * When true, a sync start broadcast is sent before the work. Afterwards the session's
     * sync-in-progress flag is cleared and the sync refresh broadcast is sent.
     */
    private boolean mCanSetSyncLock;
    /**
     * Both processors are only assigned inside uploadUserData, which must run before the private
     * tracker and awarding helpers that read them.
     */
    private TrackerDatabaseProcessor mTrackerProcessor;
    private PinDatabaseProcessor mPinsProcessor;

    public SynchronizationManager() {
        // By default no start or finish sync broadcast is sent and the sync-in-progress flag is
        // left untouched.
        mCanSetSyncLock = false;
    }

    public void setCanSetSyncLock(boolean canSetSyncLock) {
        this.mCanSetSyncLock = canSetSyncLock;
    }

    /**
     * Returns at once; the upload runs on a new named thread, and overlapping calls wait for each
     * other on mLock.
     */
    public void uploadSession() {
        Runnable uploadSessionRunnable = new Runnable() {
            @Override
            public void run() {
                uploadUserData();
            }
        };

        Thread uploadSessionThread = new Thread(uploadSessionRunnable);
        uploadSessionThread.setName("uploadSessionThread");
        uploadSessionThread.start();
    }

    /**
     * Runs synchronously on the calling thread and holds mLock for the whole sequence, so a second
     * caller blocks until this pass ends.
     */
    public void uploadUserData() {
        synchronized (mLock) {
            if (mCanSetSyncLock) {
                BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_sync_resfresh_start_anim", null);
            }

            if (SessionManager.isTryout()) {
                sendRefreshBroadcast();
            } else {
                // The finishing broadcast is sent on every exit path, so listeners waiting for the
                // sync to end are always released.
                if (!ConnectionHelper.isInternetConnectionAvailablePing()) {
                    sendRefreshBroadcast();
                } else {

                    // A valid user token is obtained before any server request below is sent.
                    LoginHelper.getInstance().tryObtainValidUserToken();

                    mTrackerProcessor = new TrackerDatabaseProcessor();
                    mPinsProcessor = new PinDatabaseProcessor();

                    // Trackers go first so their awardings can be sent under the server tracker
                    // id; awardings still pending afterwards are sent by uploadAwardingsForUser.
                    List<Tracker> tracksList = mTrackerProcessor.getTrackerForSynchronizing();
                    uploadTrackersAndAwardings(tracksList);
                    uploadAwardingsForUser();

                    List<Coupon> couponsForSyncing = mPinsProcessor.getCouponsByIdsForCreating();
                    UpdateAllCouponsManager couponsManager = new UpdateAllCouponsManager();
                    couponsManager.createCoupons(couponsForSyncing);
                    couponsManager.updateCoupons();

                    uploadCompletedTasks();

                    sendNewsletterChoise();

                    sendUserRegisterData();

                    SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
                    // The sync time is stored before the geo marker upload, so it is recorded even
                    // if that later step fails.
                    sharedPrefs.setLastSyncTimestamp(System.currentTimeMillis());

                    uploadAdventureData();

                    sendRefreshBroadcast();
                }
            }
        }
    }

    /**
     * Collects tasks that still need uploading from the quest database and hands them to the
     * completed-task manager in one batch.
     */
    private void uploadCompletedTasks() {
        QuestDatabaseProcessor questDatabaseProcessor = new QuestDatabaseProcessor();
        List<CompletedTask> tasks = questDatabaseProcessor.getTasksForUpload();
        CreateCompletedTasksManager completedTasksManager = new CreateCompletedTasksManager(tasks);
        completedTasksManager.uploadTasks();
    }

    private void sendNewsletterChoise() {
        SettingsManager manager = new SettingsManager();
        manager.sendNewsletterDisclaimerChoise();
    }

    private void sendUserRegisterData() {
        SharedPreferencesManager sharedPreferences = new SharedPreferencesManager();
        // Checked per last user id; only the value 0 triggers sending the profile settings, and
        // any other value skips it.
        int userRegisterDataSent = sharedPreferences.getUserRegisterDataSynced(sharedPreferences.getLastUserId());
        if (userRegisterDataSent == 0) {
            SettingsManager settingsManager = new SettingsManager();
            settingsManager.sendProfileSettings();
        }
    }

    private void sendRefreshBroadcast() {
        Context context = MapsToSnowApplication.getAppContext();

        // The pins refresh below is always sent; the sync flag and sync refresh only change when
        // this instance was allowed to set the sync lock.
        if (mCanSetSyncLock) {
            SessionManager.setIsSyncInProgress(false);
            BroadcastHelper.sendLocalBroadcst(context, "event_sync_resfresh", null);
        }

        BroadcastHelper.sendLocalBroadcst(context, "event_tracker_refresh_pins", null);
    }

    private void uploadTrackersAndAwardings(List<Tracker> trackerList) {
        // A null or empty list does nothing.
        if (trackerList != null && !trackerList.isEmpty()) {
            for (Tracker tracker : trackerList) {
                // Captured before syncing because uploadTrackerMultiple overwrites tracker_id with
                // the server id. The local id is still needed to find this tracker's awardings and
                // to locate its local row.
                long locallySavedTrackerId = tracker.getTrackerId();

                boolean isTrackerSynced;
                // A tracker never committed is created with a POST request; one already committed
                // is sent as an update request instead.
                if (tracker.getInt("tracker_is_commited") == 0) {
                    isTrackerSynced = uploadTracker(tracker);
                } else {
                    isTrackerSynced = updateTracker(tracker);
                }

                if (isTrackerSynced) {
                    // Pending awardings are looked up by the old local id and uploaded against the
                    // id the tracker now has.
                    List<Awarding> awardingsList = uploadAwardingsForTracker(locallySavedTrackerId, tracker.getTrackerId());

                    // A failure while saving one tracker is logged and the loop moves on to the
                    // next tracker.
                    try {
                        mTrackerProcessor.updateTracker(tracker, locallySavedTrackerId, tracker.getStartDate());

                        MelonLog.i("tracks", "before insertOrUpdateAwardings ");
                        mPinsProcessor.insertOrUpdateAwardings(awardingsList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Shifts the tracker's start time by the local offset when its local and UTC dates differ.
    private boolean checkIfLocalDateDifferentInUTC(Tracker tracker) {
        // Returns true only when the stored start time was actually shifted, which is the signal
        // for uploadTrackerMultiple to retry.
        boolean result = false;
        if (tracker != null) {
            List<TrackerStatistics> statisticsList = tracker.getRelatedModelByName("tracker_statistics");
            if (statisticsList != null && !statisticsList.isEmpty()) {
                TrackerStatistics statistics = statisticsList.get(0);
                if (statistics != null) {
                    long startTimestamp = statistics.getLong("tracker_statistics_start_time");
                    // Comparing only the yyyy-MM-dd parts detects when one instant falls on
                    // different calendar days in UTC and locally.
                    String recordetAtTimeUTC = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd", startTimestamp);
                    String recordetAtTimeLocal = DateHelper.convertEpochToHumanDateLocal("yyyy-MM-dd", startTimestamp);

                    if (!recordetAtTimeLocal.equals(recordetAtTimeUTC)) {
                        Calendar calendar = Calendar.getInstance();
                        long offset = calendar.getTimeZone().getOffset(startTimestamp);

                        // Only positive offsets shift the time; with zero or negative offsets the
                        // method returns false and no retry happens. Example: offset 3600000 ms
                        // and a start at 23:30 UTC becomes 00:30 plus 1 ms.
                        if (offset > 0) {
                            ++offset;
                            startTimestamp += offset;
                            try {
                                statistics.setValue("tracker_statistics_start_time", startTimestamp);
                                result = true;
                            } catch (ColumnNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private boolean uploadTracker(Tracker tracker) {
        boolean result = false;

        if (tracker != null) {
            // The tracker the session is currently running is never uploaded while its timer
            // status counts as running; it simply reports not synced.
            if ((tracker.getTrackerId() == SessionManager.getTracker().getTrackerId()) && isCurrentTrackerRunning()) {
                result = false;
            } else {
                // Two attempts allow exactly one retry. The call starts with 2 and decrements to
                // 1; on a 422 single-day error with a shifted date it recurses with 1. That call
                // decrements to 0, so a second failure is final.
                result = uploadTrackerMultiple(tracker, 2);
            }
        }

        return result;
    }

    private boolean uploadTrackerMultiple(Tracker tracker, int maxAttempts) {
        boolean result = false;

        if (tracker != null && maxAttempts > 0) {
            --maxAttempts;

            NewTrackerRecordsRequest request = new NewTrackerRecordsRequest(tracker);
            ServerCommunicator sc = ServerCommunicator.getInstance();
            try {
                sc.sendRequest(request);
                NewTrackerRecordsResponse response = request.getServerResponse();

                MelonLog.i("tracker", "uploadTrackerMultiple getHttpStatusCode " + request.getHttpStatusCode());

                // Any status other than 201 yields false, except the one 422 case that succeeds on
                // retry.
                if (request.getHttpStatusCode() != 201) {
                    if (request.getHttpStatusCode() == 422 && response.isSingleUserTrackerDayError() && maxAttempts > 0) {
                        boolean isDateSet = checkIfLocalDateDifferentInUTC(tracker);

                        if (isDateSet) {
                            result = uploadTrackerMultiple(tracker, maxAttempts);
                        }
                    }
                } else {
                    // A 201 with no tracker body still counts as success, but the tracker keeps
                    // its local id and flags.
                    TrackerModel trackerResponse = response.getTracker();
                    if (request.getHttpStatusCode() == 201 && trackerResponse != null) {
                        // Server id, commit flags, timestamps and start date are set only on the
                        // in-memory tracker; the caller persists them via
                        // mTrackerProcessor.updateTracker.
                        tracker.setValue("tracker_id", trackerResponse.getId());
                        tracker.setValue("tracker_is_commited", 1);
                        tracker.setValue("tracker_is_changed", 0);
                        tracker.setValue("column_created_at_new", trackerResponse.getCreatedDate());
                        tracker.setValue("column_upadted_at_new", trackerResponse.getUpdatedDate());
                        tracker.setStartDate(trackerResponse.getStartDate());
                    }

                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private boolean updateTracker(Tracker tracker) {
        // Starts true and is cleared on the running-tracker skip, a non-204 status, an exception
        // or a null tracker.
        boolean result = true;

        if (tracker != null) {
            if ((tracker.getTrackerId() == SessionManager.getTracker().getTrackerId()) && isCurrentTrackerRunning()) {
                result = false;
            } else {
                UpdateTrackerRequest request = new UpdateTrackerRequest(tracker);
                ServerCommunicator sc = ServerCommunicator.getInstance();
                try {
                    sc.sendRequest(request);
                    request.getServerResponse();

                    // Only 204 counts as success. The commit and change flags are set in memory
                    // and saved by the caller afterwards.
                    if (request.getHttpStatusCode() == 204) {
                        tracker.setValue("tracker_is_commited", 1);
                        tracker.setValue("tracker_is_changed", 0);
                    } else {
                        result = false;
                        MelonLog.i("Download", "SynchronizationManager updateTracker error response code " + request.getHttpStatusCode());
                    }
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    private List<Awarding> uploadAwardingsForTracker(long trackerId, long updatedTrackerId) {
        List<Awarding> pinsFromThisTrack = mPinsProcessor.getAllAwardingsByTrackerIdForCreating(trackerId);

        // Null means nothing is pending. The caller then passes null on to
        // insertOrUpdateAwardings.
        if (pinsFromThisTrack == null) {
            return null;
        }

        CreateAwardingManager manager = new CreateAwardingManager(pinsFromThisTrack);
        return manager.uploadAwardings(updatedTrackerId, true);
    }

    /**
     * Uploads awardings that are still waiting for creation after the per-tracker pass, and stores
     * whatever the upload returns.
     */
    private void uploadAwardingsForUser() {
        List<Awarding> awardingsList = mPinsProcessor.getAllAwardingsForCreating();

        if (awardingsList != null) {
            CreateAwardingManager createAwardingManager = new CreateAwardingManager(awardingsList);
            List<Awarding> uploadedAwardings = createAwardingManager.uploadAwardings();

            try {
                mPinsProcessor.insertOrUpdateAwardings(uploadedAwardings);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Static and public, so it can run without an instance and outside mLock. Each step reads the
     * markers for the last user id itself.
     */
    public static void uploadAdventureData() {
        createMarkersInBackend();
        uploadMarkersToS3Bucket();
        updateMarkersInBackend();
    }

    private static void createMarkersInBackend() {
        SharedPreferencesManager spManager = new SharedPreferencesManager();
        GeoMarkerDatabaseProcessor gmdProcessor = new GeoMarkerDatabaseProcessor();
        GeoMarkerManager geoMarkerManager = new GeoMarkerManager();

        List<GeoMarker> markersToBeCreated = gmdProcessor.fetchMarkersToBeCreated(spManager.getLastUserId());
        geoMarkerManager.createGeoMarkers(markersToBeCreated);
    }

    public static void uploadMarkersToS3Bucket() {
        SharedPreferencesManager spManager = new SharedPreferencesManager();
        AmazonS3Uploader amazonS3Uploader = new AmazonS3Uploader();
        GeoMarkerDatabaseProcessor gmdProcessor = new GeoMarkerDatabaseProcessor();

        List<GeoMarker> markersForImageUpload = gmdProcessor.fetchMarkersForImageUpload(spManager.getLastUserId(), true);
        amazonS3Uploader.upload(markersForImageUpload);
    }

    public static void updateMarkersInBackend() {
        SharedPreferencesManager spManager = new SharedPreferencesManager();
        GeoMarkerManager geoMarkerManager = new GeoMarkerManager();
        GeoMarkerDatabaseProcessor gmdProcessor = new GeoMarkerDatabaseProcessor();

        List<GeoMarker> markersToBeUpdated = gmdProcessor.fetchMarkersToBeUpdated(spManager.getLastUserId());
        geoMarkerManager.updateGeoMarkers(markersToBeUpdated);

    }

    /**
     * Timer status values 1 and 3 count as running; any other value does not.
     */
    private boolean isCurrentTrackerRunning() {
        int timerStatus = SessionManager.getTrackerTimerStatus();
        return timerStatus == 1 || timerStatus == 3;
    }

    public void cleanTablesAfterFastSync() {
        // Taking mLock means the six tables are only emptied while no upload holds the lock.
        synchronized (mLock) {
            SQLiteDatabase sqLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
            DatabaseMigrationHelper.cleanTable(sqLiteDatabase, Awarding.class);
            DatabaseMigrationHelper.cleanTable(sqLiteDatabase, Coupon.class);
            DatabaseMigrationHelper.cleanTable(sqLiteDatabase, Tracker.class);
            DatabaseMigrationHelper.cleanTable(sqLiteDatabase, TrackerPoint.class);
            DatabaseMigrationHelper.cleanTable(sqLiteDatabase, TrackerStatistics.class);
            DatabaseMigrationHelper.cleanTable(sqLiteDatabase, CompletedTask.class);
        }
    }
}

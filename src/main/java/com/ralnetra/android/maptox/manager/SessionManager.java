/*
 * Keeps process-wide session state in static fields: the user token backed by shared preferences,
 * the current session and resort ids, status flags, and caches of trackers with their saved and
 * unsaved statistics, keyed by session id. The tracker caches are filled lazily from
 * TrackersMapUtil, and a session missing from them is loaded through TrackerDatabaseProcessor or
 * created empty. The methods that touch the three maps lock mSyncObject. setCurrentSessionId holds
 * mSesionSyncObject while taking mSyncObject, so it either moves the placeholder entries stored
 * under -2 or runs pin checks for the old session, then broadcasts the change.
 */
package com.ralnetra.android.maptox.manager;

import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.core.statemachine.CurrentState;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.pojos.UserToken;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.TrackerStatisticsUiHelper;
import com.ralnetra.android.maptox.util.TrackersMapUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {
    /**
     * Guards mTrackers, mTrackerStatisticsSaved and mTrackerStatisticsNoSaved. It is taken inside
     * mSesionSyncObject by setCurrentSessionId, and the shown code never takes them in the reverse
     * order.
     */
    private static Object mSyncObject = new Object();
    /**
     * Guards mCurrentSessionId; readers and setCurrentSessionId both lock it.
     */
    private static Object mSesionSyncObject = new Object();
    private static Object mNotificationLockObject = new Object();
    /**
     * Created on demand by initSharedPrefs; getTrackerTimerStatus checks it for null, while
     * setTrackerTimerStatus expects an earlier call to have created it.
     */
    private static SharedPreferencesManager mSharedPreferences = null;
    private static UserToken mUserToken;
    private static boolean mFirstApplicationStart = true;
    private static boolean mIsOnLoggingDownloadStarted;
    private static int mTrackerTimerStatus = 0;
    /**
     * -2 means no resort has been set yet; clearSessionManager restores it.
     */
    private static int mCurrentResortId = -2;
    /**
     * -2 means no session yet and -1 means the session was cleared through setCurrentSessionId
     * with add false; tracker entries created before any session are keyed under -2.
     */
    private static int mCurrentSessionId = -2;
    private static Object mResortLock = new Object();
    /**
     * Written under mResortLock but read without it by getCurrentResortState.
     */
    private static ResortLockEnum mCurrentResortState = ResortLockEnum.WAIT;
    private static NewUserManager mNewRegisteredUser;
    private static CurrentState mCurrentState;

    private static boolean mShouldStopServices = true;
    private static boolean mIsRepeatingThreadsStarted;
    private static Object mCheckTasksLock = new Object();
    private static Object mCheckAwardingsLock = new Object();
    private static int mDownloadedImagesCount;
    private static boolean mIsLocationListenerSet;
    private static boolean mIsSyncInProgress;
    private static List<Contest> mLocalContests;
    private static Contest mContestById;

    /**
     * These three maps are created and filled together in initTrackerMapIfNeeded and share
     * session-id keys.
     */
    private static Map<Integer, TrackerStatistics> mTrackerStatisticsSaved;
    private static Map<Integer, TrackerStatistics> mTrackerStatisticsNoSaved;
    private static Map<Integer, Tracker> mTrackers;

    private SessionManager() {
        mSharedPreferences = new SharedPreferencesManager();
    }

    /**
     * Resets only in-memory state. The stored token in shared preferences is left alone, so the
     * next getUserToken rebuilds the token from it; contests and lock objects are not reset.
     */
    public static void clearSessionManager() {
        resetTrackerValues();
        mUserToken = null;
        mFirstApplicationStart = true;
        mCurrentResortId = -2;
        mCurrentSessionId = -2;
        mShouldStopServices = true;
        mTrackerTimerStatus = 0;
        mNewRegisteredUser = null;
        mCurrentState = null;
        mDownloadedImagesCount = 0;
        mIsSyncInProgress = false;
    }

    /**
     * Rebuilds the token from the last stored token string and user id when nothing is cached, so
     * the result is never null even if nothing was stored.
     */
    public static UserToken getUserToken() {

        if (mUserToken == null) {

            initSharedPrefs();
            String token = mSharedPreferences.getLastUserToken();
            int id = mSharedPreferences.getLastUserId();
            mUserToken = new UserToken(token, id);
        }

        return mUserToken;
    }

    /**
     * Persists only the token string, not the id; passing null clears the stored token, and the
     * next getUserToken after a reset pairs it with the last stored user id.
     */
    public static void setUserToken(UserToken userToken) {

        initSharedPrefs();

        if (userToken != null)
            mSharedPreferences.setLastUserToken(userToken.getToken());
        else
            mSharedPreferences.setLastUserToken(null);

        mUserToken = userToken;
    }

    /**
     * Tryout is not a stored flag of its own; it is derived as "no user logged in" from shared
     * preferences.
     */
    public static boolean isTryout() {

        initSharedPrefs();
        return !mSharedPreferences.isUserLogged();
    }

    /**
     * Only true has an effect, writing user id 0 through setLastUserId(0, 0); passing false leaves
     * preferences unchanged.
     */
    public static void setTryout(boolean isTryout) {

        if (isTryout) {

            initSharedPrefs();
            mSharedPreferences.setLastUserId(0, 0);
        }
    }

    /**
     * True only while mFirstApplicationStart is still set and the last sync start falls on an
     * earlier day. The flag is not cleared here; callers must call setFirstApplicationStart(false)
     * themselves.
     */
    public static boolean isFirstApplicationStartOfTheDay() {
        boolean ret = false;

        if (mFirstApplicationStart) {
            initSharedPrefs();

            long lastSyncStart = mSharedPreferences.getLastSyncStartTimestamp();
            boolean isSameDayAsToday = CalendarHelper.isSameDateAsToday(lastSyncStart);
            if (!isSameDayAsToday)
                ret = true;

        }

        return ret;
    }

    public static void setFirstApplicationStart(boolean value) {

        mFirstApplicationStart = value;
    }

    /**
     * The session id is read before taking mSyncObject, which keeps the lock order of
     * setCurrentSessionId. The returned collection is the HashMap's live values view, not a copy.
     */
    public static Collection<Tracker> getAllTrackers() {
        int sessionId = getCurrentSessionId();
        synchronized (mSyncObject) {
            if (mTrackers == null || mTrackers.isEmpty())
                getTracker(sessionId);

            return mTrackers.values();
        }
    }

    /**
     * A cache with two or more entries counts as valid without a database query; with zero or one
     * entry (for example only the -2 placeholder) the answer comes from getValidTrackers, and
     * false is returned when that is null or empty.
     */
    public static boolean hasValidTrackers() {
        boolean ret = true;
        synchronized (mSyncObject) {
            if (mTrackers == null || mTrackers.size() <= 1) {
                TrackerDatabaseProcessor trackerProcessor = new TrackerDatabaseProcessor();
                List<Tracker> trackers = trackerProcessor.getValidTrackers();
                if (trackers == null || trackers.isEmpty())
                    ret = false;
            }
        }
        return ret;
    }

    public static Tracker getTracker() {

        return getTracker(getCurrentSessionId());
    }

    public static TrackerStatistics getTrackerStatistics(boolean saved) {
        return getTrackerStatistics(getCurrentSessionId(), saved);
    }

    /**
     * Rebinds the cached tracker to newKey. It first looks for entries already stored under newKey
     * and loads or creates them when missing, so the tracker under previousKey is dropped rather
     * than carried over. Example: previousKey -2, newKey 15 leaves entries only under 15, with the
     * tracker's resort and session columns both set to 15.
     */
    private static void changeTrackerSessionKeyMap(int previousKey, int newKey) {
        synchronized (mSyncObject) {
            initTrackerMapIfNeeded();
            Tracker tracker = mTrackers.get(newKey);
            TrackerStatistics savedTrackerStatistics = mTrackerStatisticsSaved.get(newKey);
            TrackerStatistics notSavedTrackerStatistics = mTrackerStatisticsNoSaved.get(newKey);
            if (tracker == null) {
                initTrackerMap(newKey);
                tracker = mTrackers.get(newKey);
                savedTrackerStatistics = mTrackerStatisticsSaved.get(newKey);
                notSavedTrackerStatistics = mTrackerStatisticsNoSaved.get(newKey);
            }

            try {
                tracker.setValue("tracker_resort_id", newKey);
                tracker.setValue("tracker_session_id", newKey);
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }
            mTrackers.put(newKey, tracker);
            mTrackers.remove(previousKey);

            // The null checks leave the statistics maps unchanged when no entry exists for newKey,
            // which can happen if the tracker existed without statistics.
            if (savedTrackerStatistics != null) {
                mTrackerStatisticsSaved.put(newKey, savedTrackerStatistics);
                mTrackerStatisticsSaved.remove(previousKey);
            }

            if (notSavedTrackerStatistics != null) {
                mTrackerStatisticsNoSaved.put(newKey, notSavedTrackerStatistics);
                mTrackerStatisticsNoSaved.remove(previousKey);
            }

        }
    }

    public static TrackerStatistics getTrackerStatistics() {
        return getTrackerStatistics(getCurrentSessionId(), true);
    }

    /**
     * Reads the first related model named tracker_statistics from a freshly built UI tracker;
     * getTrackerNotSyncronizedForUI appends exactly one such model.
     */
    public static TrackerStatistics getTrackerStatisticsUI() {
        return (TrackerStatistics) getTrackerForUI().getRelatedModelByName("tracker_statistics").get(0);
    }

    public static Tracker getTrackerForUI() {
        return getTrackerForUI(getCurrentSessionId());
    }

    private static Tracker getTrackerForUI(int sessionId) {
        synchronized (mSyncObject) {
            return getTrackerNotSyncronizedForUI(sessionId);
        }
    }

    public static double getTrackerAvgSpeedForUI() {
        synchronized (mSyncObject) {
            return getTrackerAvgSpeedNotSyncronizedForUI();
        }
    }

    public static void setTracker(int sessionId, Tracker tracker) {
        synchronized (mSyncObject) {
            initTrackerMapIfNeeded();
            mTrackers.put(sessionId, tracker);
        }
    }

    /**
     * Builds a new Tracker on every call whose statistics are aggregated by
     * TrackerStatisticsUiHelper over every session id currently cached, not only sessionId, which
     * is unused here.
     */
    private static Tracker getTrackerNotSyncronizedForUI(int sessionId) {

        initTrackerMapIfNeeded();
        Tracker uiTracker = new Tracker();
        Collection<Integer> sessionIds = mTrackers.keySet();
        TrackerStatistics uiTrackerStatistics = TrackerStatisticsUiHelper.calculateStatisticValues(sessionIds);
        uiTracker.appendRelatedModels(uiTrackerStatistics);
        return uiTracker;
    }

    /**
     * Averages speed across all cached session ids; must run under mSyncObject because it reads
     * the live keySet.
     */
    private static double getTrackerAvgSpeedNotSyncronizedForUI() {

        initTrackerMapIfNeeded();
        Collection<Integer> sessionIds = mTrackers.keySet();
        double avgSpeed = TrackerStatisticsUiHelper.calculateAvgSpeedValues(sessionIds);
        return avgSpeed;
    }

    public static Tracker getTracker(int sessionId) {

        synchronized (mSyncObject) {
            return getTrackerNotSyncronized(sessionId);
        }
    }

    /**
     * Callers must already hold mSyncObject. A session is loaded only when its tracker is missing,
     * so statistics missing alongside an existing tracker are not reloaded here.
     */
    private static Tracker getTrackerNotSyncronized(int sessionId) {
        initTrackerMapIfNeeded();
        initSharedPrefs();
        if (mTrackers.get(sessionId) == null) {
            initTrackerMap(sessionId);
        }
        return mTrackers.get(sessionId);
    }

    /**
     * An empty map counts as uninitialised, so after resetTrackerValues the next access refills
     * all three maps from TrackersMapUtil. The statistics maps are replaced even if they still
     * held entries.
     */
    private static void initTrackerMapIfNeeded() {
        if (mTrackers == null || mTrackers.isEmpty()) {
            MelonLog.d("tracker", "initTrackerMapIfNeeded  ");
            mTrackers = new HashMap<>();
            mTrackerStatisticsSaved = new HashMap<>();
            mTrackerStatisticsNoSaved = new HashMap<>();
            TrackersMapUtil trackersMapUtil = new TrackersMapUtil();
            trackersMapUtil.fillTrackerMaps(mTrackers, mTrackerStatisticsSaved, mTrackerStatisticsNoSaved);
        }
    }

    /**
     * Assumes the maps already exist. It loads the running tracker and both statistics for the
     * session, substitutes empty models for any null result, and stores all three under sessionId,
     * so afterwards none of the three entries for that session is null.
     */
    private static void initTrackerMap(int sessionId) {
        TrackerDatabaseProcessor trackerProcessor = new TrackerDatabaseProcessor();
        Tracker tracker = trackerProcessor.getRunningTracker(sessionId);
        TrackerStatistics savedTrackerStatistics = trackerProcessor.getRunningTrackerStatistics(true, sessionId);
        TrackerStatistics notSavedTrackerStatistics = trackerProcessor.getRunningTrackerStatistics(false, sessionId);
        if (tracker == null) {
            tracker = new Tracker();
        }
        if (savedTrackerStatistics == null) {
            savedTrackerStatistics = new TrackerStatistics();
        }
        if (notSavedTrackerStatistics == null) {
            notSavedTrackerStatistics = new TrackerStatistics();
        }
        mTrackers.put(sessionId, tracker);
        mTrackerStatisticsSaved.put(sessionId, savedTrackerStatistics);
        mTrackerStatisticsNoSaved.put(sessionId, notSavedTrackerStatistics);
        try {
            Tracker tracker1 = mTrackers.get(sessionId);
            tracker.setValue("tracker_session_id", sessionId);
            TrackerStatistics savedTrackerStatisticsInMap = mTrackerStatisticsSaved.get(sessionId);
            TrackerStatistics notSavedTrackerStatisticsInMap = mTrackerStatisticsNoSaved.get(sessionId);
            // A zero start time marks fresh statistics; both saved and unsaved get the same
            // current time so their durations line up.
            if (savedTrackerStatisticsInMap.getLong("tracker_statistics_start_time") == 0) {
                long startTime = System.currentTimeMillis();
                savedTrackerStatisticsInMap.setStartTime(startTime);
                notSavedTrackerStatisticsInMap.setStartTime(startTime);
            }
            // Links the unsaved statistics to the tracker as its related model; the saved ones are
            // reachable only through the map.
            tracker.appendRelatedModels(notSavedTrackerStatisticsInMap);
        } catch (Exception e) {
            MelonLog.e("CheckTracker", "Exception " + e.toString());
        }

    }

    /**
     * Fills the caches if either statistics map is null or empty, then loads the session on a
     * miss. Null can still be returned when a tracker is cached for the session but the requested
     * statistics entry is absent, for example after setTracker.
     */
    public static TrackerStatistics getTrackerStatistics(int sessionId, boolean isSaved) {

        synchronized (mSyncObject) {
            if (mTrackerStatisticsSaved == null || mTrackerStatisticsSaved.isEmpty() || mTrackerStatisticsNoSaved == null || mTrackerStatisticsNoSaved.isEmpty()) {
                getTrackerNotSyncronized(sessionId);
            }
            if (isSaved) {
                if (mTrackerStatisticsSaved.get(sessionId) == null) {
                    getTrackerNotSyncronized(sessionId);
                }
                return mTrackerStatisticsSaved.get(sessionId);
            } else {
                if (mTrackerStatisticsNoSaved.get(sessionId) == null) {
                    getTrackerNotSyncronized(sessionId);
                }
                return mTrackerStatisticsNoSaved.get(sessionId);
            }
        }
    }

    /**
     * Writes the id into the cached statistics object itself, so later readers of the same session
     * see it.
     */
    public static void setTrackerStatisticsId(int sessionId, boolean isSaved, long id) throws ColumnNotFoundException {
        getTrackerStatistics(sessionId, isSaved).setValue("tracker_statistics_id", id);
    }

    /**
     * Empties the maps instead of nulling them; initTrackerMapIfNeeded treats empty maps as
     * needing a refill.
     */
    public static void resetTrackerValues() {
        synchronized (mSyncObject) {
            if (mTrackers != null)
                mTrackers.clear();
            if (mTrackerStatisticsNoSaved != null) {
                mTrackerStatisticsNoSaved.clear();
                mTrackerStatisticsSaved.clear();
            }
        }
    }

    /**
     * Refreshes the cached value from preferences when they exist; otherwise returns the in-memory
     * value, which starts at 0.
     */
    public static int getTrackerTimerStatus() {
        if (mSharedPreferences != null)
            mTrackerTimerStatus = mSharedPreferences.getTrackerTimerStatus();
        return mTrackerTimerStatus;
    }

    public static void setTrackerTimerStatus(int value) {
        mTrackerTimerStatus = value;
        mSharedPreferences.setTrackerTimerStatus(value);
    }

    /**
     * Exposed so callers can synchronize or wait on the same monitor that setCurrentResortState
     * uses.
     */
    public static Object getResortLock() {
        return mResortLock;
    }

    public static ResortLockEnum getCurrentResortState() {
        return mCurrentResortState;
    }

    public static void setCurrentResortState(ResortLockEnum currentResortState) {
        synchronized (mResortLock) {
            mCurrentResortState = currentResortState;
        }
    }

    public static boolean isRepeatingThreadsStarted() {
        return mIsRepeatingThreadsStarted;
    }

    public static void setIsRepeatingThreadsStarted(boolean isRepeatingThreadsStarted) {
        SessionManager.mIsRepeatingThreadsStarted = isRepeatingThreadsStarted;
    }

    public static int getDownloadedImagesCount() {
        return mDownloadedImagesCount;
    }

    public static void increaseDownloadedImagesCount() {
        SessionManager.mDownloadedImagesCount++;
    }

    public static void resetDownloadedImagesCount() {
        SessionManager.mDownloadedImagesCount = 0;
    }

    public static boolean isLocationListenerSet() {
        return mIsLocationListenerSet;
    }

    public static void setIsLocationListenerSet(boolean mIsLocationListenerSet) {
        SessionManager.mIsLocationListenerSet = mIsLocationListenerSet;
    }

    public static boolean isOnLoggingDownloadStarted() {
        return mIsOnLoggingDownloadStarted;
    }

    public static void setIsOnLoggingDownloadStarted(boolean mIsOnLoggingDownloadStarted) {
        SessionManager.mIsOnLoggingDownloadStarted = mIsOnLoggingDownloadStarted;
    }

    public static int getCurrentSessionId() {
        return getCurrentSessionId(true);
    }

    /**
     * Returns the stored id without consulting checkWithCurrentState.
     */
    public static int getCurrentSessionId(boolean checkWithCurrentState) {
        synchronized (mSesionSyncObject) {
            return mCurrentSessionId;
        }
    }

    /**
     * add false stores -1 instead of sessionId. Nothing happens unless the id changes. Leaving -2
     * moves the placeholder caches to the new key; otherwise, when the timer status is 1 or 3 and
     * the old session has recorded points, pins are checked for the old session. Example: 7 to -1
     * with status 3 and 40 points runs both pin checks for session 7.
     */
    public static void setCurrentSessionId(int sessionId, boolean add) {
        synchronized (mSesionSyncObject) {
            // Needed so getTrackerTimerStatus below reads the persisted status instead of a
            // possibly stale in-memory value.
            initSharedPrefs();

            int oldSessionId = mCurrentSessionId;
            int newSessionId = (add) ? sessionId : -1;
            mCurrentSessionId = newSessionId;
            if (oldSessionId != newSessionId) {
                if (oldSessionId == -2) {
                    changeTrackerSessionKeyMap(oldSessionId, newSessionId);
                } else {
                    int trackerStatus = getTrackerTimerStatus();
                    if (trackerStatus == 1 || trackerStatus == 3) {
                        Tracker oldTracker = getTracker(oldSessionId);
                        TrackerDatabaseProcessor trackerProcessor = new TrackerDatabaseProcessor();
                        long currentTrackerPointsCount = trackerProcessor.getTrackerPointsCount(oldSessionId, oldTracker.getTrackerId());
                        if (currentTrackerPointsCount > 0) {
                            TrackerStatistics trackerStatistics = SessionManager.getTrackerStatistics(oldSessionId, false);
                            final PinsManager mPinsManager = new PinsManager();
                            // Both calls use the unsaved statistics and differ only in the third
                            // argument, false first and then true.
                            mPinsManager.checkPins(oldTracker.getTrackerId(), oldSessionId, false, false, trackerStatistics);
                            mPinsManager.checkPins(oldTracker.getTrackerId(), oldSessionId, true, false, trackerStatistics);
                        }

                    }
                }

                // Both broadcasts go out while mSesionSyncObject is still held, and for every
                // change of id, including the move from -2.
                BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_session_id_changed", null);
                BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_pins", null);
            }
        }

    }

    /**
     * Created lazily, so this never returns null, while setCurrentState may still store null.
     */
    public static CurrentState getCurrentState() {
        if (mCurrentState == null)
            mCurrentState = new CurrentState();
        return mCurrentState;
    }

    public static void setCurrentState(CurrentState currentState) {
        mCurrentState = currentState;
    }

    public static int getCurrentResortId() {
        return mCurrentResortId;
    }

    /**
     * Not synchronized; the refresh broadcast is sent only when the id actually changes.
     */
    public static void setCurrentResortId(int newResortId) {
        int oldResortId = mCurrentResortId;
        mCurrentResortId = newResortId;
        if (oldResortId != newResortId)
            BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_pins", null);
    }

    public static NewUserManager getNewRegisteredUser() {
        return mNewRegisteredUser;
    }

    public static void setNewRegisteredUser(NewUserManager mNewRegisteredUser) {
        SessionManager.mNewRegisteredUser = mNewRegisteredUser;
    }

    /**
     * Every path that reads preferences calls this first, so the manager works without the
     * constructor ever running.
     */
    private static void initSharedPrefs() {
        if (mSharedPreferences == null)
            mSharedPreferences = new SharedPreferencesManager();
    }

    public static boolean shouldStopServices() {
        return mShouldStopServices;
    }

    public static void setShouldStopServices(boolean shouldStopServices) {
        SessionManager.mShouldStopServices = shouldStopServices;
    }

    public static Object getCheckTasksLock() {
        return mCheckTasksLock;
    }

    public static Object getCheckAwardingsLock() {
        return mCheckAwardingsLock;
    }

    /**
     * Both scope methods return constants: this app is never the snow variant and its scope is
     * bike.
     */
    public static boolean isCurrentAppSnow() {
        return false;

    }

    public static String currentAppScope() {
        return "bike";
    }

    public static boolean isSyncInProgress() {
        return mIsSyncInProgress;
    }

    public static void setIsSyncInProgress(boolean isSyncInProgress) {
        SessionManager.mIsSyncInProgress = isSyncInProgress;
    }

    public static List<Contest> getLocalContests() {
        return mLocalContests;
    }

    public static void setLocalContests(List<Contest> mLocalContests) {
        SessionManager.mLocalContests = mLocalContests;
    }

    public static void setContestById(Contest contest) {
        mContestById = contest;
    }

    public static Contest getContestById() {
        return mContestById;
    }

    public static Object getNotificationLockObject() {
        return mNotificationLockObject;
    }

    /**
     * Threads already synchronized on the previous object are not excluded from those that lock
     * the new one.
     */
    public static void setNotificationLockObject(Object mNotificationLockObject) {
        SessionManager.mNotificationLockObject = mNotificationLockObject;
    }

}

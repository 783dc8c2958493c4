/*
 * Stores and maintains activity trackers in the local SQLite database. Each tracker row has
 * points, two statistics rows told apart by tracker_statistics_is_saved (1 for the saved copy, 0
 * for the working copy), and awardings, coupons and completed tasks that carry their own saved
 * flags. populateRunningTracker creates or updates today's tracker for a session from the objects
 * held by SessionManager. saveTrackerRecords marks trackers finished and flags their related rows
 * saved, while deleteRunningTrackers discards or rolls back unsaved work. Finished trackers that
 * are uncommitted or changed are listed for synchronizing, and server results are written back
 * through dbTrackerModelsFromServer. A tracker counts as running when its statistics start time
 * falls after the beginning of the current day, and a static lock shared by all instances guards
 * the methods that write in several steps.
 */
package com.ralnetra.android.maptox.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.dalvezo.orm.exceptions.DatabaseNotFoundException;
import com.dalvezo.orm.exceptions.JoinDependenceNotFoundException;
import com.dalvezo.orm.exceptions.ModelNotFoundException;
import com.dalvezo.orm.exceptions.SelectClauseNotFoundException;
import com.dalvezo.orm.exceptions.WhereClauseNotFoundException;
import com.lorvidor.android.corelibrary.tracker.utils.TrackerUtils;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put.AndroidErrorReport;
import com.ralnetra.android.maptox.servercommunication.gson.models.TrackerModel;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Works through the query builder, insert and getLastInsertId inherited from DatabaseProcessor,
 * and also through direct SQLiteDatabase calls on the connector singleton passed to the
 * superclass.
 */
public class TrackerDatabaseProcessor extends DatabaseProcessor {

    /**
     * Static, so every TrackerDatabaseProcessor instance synchronizes on the same object and
     * locked sections in different instances exclude each other.
     */
    private static Object mSyncObject = new Object();
    /**
     * Supplies the last user id that scopes most queries, and the last closing timestamp that
     * drives the day rollover check.
     */
    private SharedPreferencesManager mSharedPreferences = null;


    // Marks a session or lookup without a running tracker
    private static final long NOT_FOUND_RUNNING_TRACKER_ID = -2L;

    /**
     * Binds the processor to the shared connector and creates its own preferences wrapper.
     */
    public TrackerDatabaseProcessor() {
        super(MapToSnowConnector.instance());
        mSharedPreferences = new SharedPreferencesManager();
    }

    /**
     * Exposes the shared lock so a caller can hold it across several calls to this processor.
     */
    public Object getSyncObject() {
        return mSyncObject;
    }


    /**
     * Lists finished trackers of the current user that were never committed (tracker_is_commited =
     * 0), oldest start time first, under the shared lock; returns null if the query fails.
     */
    public List<Tracker> getNotCreatedTrackerForSynchronizing() {
        synchronized (mSyncObject) {
            return getTrackerForSynchronizingNotSynchronizedMethod(true);
        }
    }

    /**
     * Like getNotCreatedTrackerForSynchronizing, but also includes committed trackers whose
     * tracker_is_changed flag is 1.
     */
    public List<Tracker> getTrackerForSynchronizing() {
        synchronized (mSyncObject) {
            return getTrackerForSynchronizingNotSynchronizedMethod(false);
        }
    }


    /**
     * Runs without the shared lock and asks for a limit of 1; returns null unless the result list
     * holds exactly one tracker.
     */
    public Tracker getFirstNonSynchronizedTracker() {
        List<Tracker> nonCommitted = getTrackerForSynchronizingNotSynchronizedMethod(false, 1);
        return (nonCommitted == null || nonCommitted.size() != 1) ? null : nonCommitted.get(0);
    }


    /**
     * A null restriction and a limit of 0 fetch every finished tracker of the user with no extra
     * filter; after sorting, element 0 is the one with the earliest start time, and null is
     * returned for a null or empty result.
     */
    public Tracker getFirstTracker() {

        List<Tracker> trackers = fetchTrackersWithRestriction(null, 0);
        return (trackers == null || trackers.size() == 0) ? null : sortTrackers(trackers).get(0);
    }


    /**
     * A limit of 0 means no limit, as fetchTrackersWithRestriction only applies a non-zero limit.
     */
    private List<Tracker> getTrackerForSynchronizingNotSynchronizedMethod(boolean isOnlyNotCommitted) {
        return getTrackerForSynchronizingNotSynchronizedMethod(isOnlyNotCommitted, 0);
    }


    /**
     * For isOnlyNotCommitted false the restriction reads "(tracker_is_commited = 0 OR
     * tracker_is_changed = 1)"; the parentheses keep the OR grouped when the builder adds the
     * fixed conditions to it.
     */
    private List<Tracker> getTrackerForSynchronizingNotSynchronizedMethod(boolean isOnlyNotCommitted, int givenLimit) {
        StringBuilder trackerCommitedWhere = new StringBuilder();

        if (isOnlyNotCommitted) {
            trackerCommitedWhere.append("tracker_is_commited").append(" = 0");
        } else {
            trackerCommitedWhere.append("(").append("tracker_is_commited").append(" = 0 ")
                    .append("OR ")
                    .append("tracker_is_changed").append(" = 1)");
        }

        List<Tracker> trackers = fetchTrackersWithRestriction(trackerCommitedWhere, givenLimit);
        // A null from the fetch (query failure) is passed on as null rather than turned into an
        // empty list.
        return trackers == null ? null : sortTrackers(trackers);
    }

    /**
     * Fetch finished trackers of the current user, optionally restricted further (e.g. by
     * tracker_is_commited and tracker_is_changed flags)
     */

    public List<Tracker> fetchTrackersWithRestriction(StringBuilder restriction, int fetchLimit) {
        // Trackers are fetched with their statistics and points joined, so each returned tracker
        // carries related models that getStatistics reads by name.
        QueryBuilder<Tracker> queryTrackers = getQueryBuilder();
        queryTrackers.setModel(new Tracker()).joinModel(new TrackerStatistics());
        queryTrackers.joinModel(new TrackerPoint(), 1);

        // An empty restriction is skipped so no empty clause reaches the builder.
        if (null != restriction && !restriction.toString().isEmpty()) {
            queryTrackers = queryTrackers.where(restriction.toString());
        }

        // Fixed filters: finished trackers of the current user, joined only to the saved
        // statistics row, and excluding session id -2, which has the same value as
        // NOT_FOUND_RUNNING_TRACKER_ID.
        queryTrackers.where(QueryClause.equal("tracker_status", "finished"))
                .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                .where(QueryClause.equal("tracker_statistics_is_saved", 1))
                .where(QueryClause.notEqual("tracker_session_id", -2));
        queryTrackers.order("tracker_statistics_start_time", 0);
        // The limit is only set for a non-zero value; 0 fetches all rows.
        if (fetchLimit != 0) {
            queryTrackers.limit(fetchLimit);
        }
        // A second ordering on the point index keeps the joined points of each tracker in index
        // sequence.
        queryTrackers.order("tracker_point_index", 0);

        List<Tracker> list;
        try {
            // fetchRelatedList groups joined rows into tracker objects with attached related
            // models; any exception yields null, so callers must tell null (failure) from an empty
            // list.
            list = queryTrackers.fetchRelatedList();
        } catch (Exception ex) {
            ex.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Sorts the trackers by start time.
     */

    public List<Tracker> sortTrackers(List<Tracker> trackers) {
        // Null in gives null out; otherwise the given list itself is sorted in place and returned.
        return null != trackers ? sortListBeginTime(trackers) : null;
    }


    /**
     * Sort by begin time from old to new
     */

    private List<Tracker> sortListBeginTime(List<Tracker> trackers) {
        // Compares by the start time of the first related statistics row; e.g. start times 2000
        // and 1000 put the 1000 tracker first. If either tracker has no statistics row the pair
        // compares as equal.
        Collections.sort(trackers, new Comparator<Tracker>() {
            @Override
            public int compare(Tracker lhs, Tracker rhs) {
                int result = 0;

                TrackerStatistics trackerStatistics0 = getStatistics(lhs);
                TrackerStatistics trackerStatistics1 = getStatistics(rhs);

                if (trackerStatistics0 != null && trackerStatistics1 != null) {
                    long startDateTracker0 = trackerStatistics0.getLong("tracker_statistics_start_time");
                    long startDateTarke1 = trackerStatistics1.getLong("tracker_statistics_start_time");

                    if (startDateTracker0 < startDateTarke1) {
                        result = -1;
                    } else if (startDateTracker0 > startDateTarke1)
                        result = 1;
                }
                return result;
            }
        });
        return trackers;
    }

    /**
     * Returns the first "tracker_statistics" related model attached to the tracker, or null when
     * the tracker has none; with the saved-only filter of fetchTrackersWithRestriction this is the
     * saved row.
     */
    public TrackerStatistics getStatistics(Tracker tracker) {
        TrackerStatistics statistics = null;
        List<TrackerStatistics> statisticsList = null;

        statisticsList = tracker.getRelatedModelByName("tracker_statistics");

        if (null != statisticsList && !statisticsList.isEmpty()) {
            TrackerStatistics statistics1 = statisticsList.get(0);
            if (null != statistics1) {
                statistics = statistics1;
            }
        }

        return statistics;
    }

    /**
     * Fetches one statistics row of the tracker; isSaved only chooses the ordering argument for
     * the is_saved column, not a filter, so which of the two rows fetchRow returns follows that
     * ordering. Returns null if the query throws.
     */
    public TrackerStatistics getStatistics(long trackerId, boolean isSaved) {
        TrackerStatistics statistics = null;

        QueryBuilder<TrackerStatistics> queryBuilder = getQueryBuilder();
        try {
            statistics = queryBuilder.setModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_tracker_id", trackerId)).order("tracker_statistics_is_saved", isSaved ? 1 : 0).fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statistics;
    }

    /**
     * Method prepare current tracker for map
     */
    public List<TrackerPoint> getRunningRoute() {
        // Returns the points of today's running tracker of the current session and user, found
        // through its unsaved statistics row; returns null if the query throws.
        List<TrackerPoint> points = null;

        try {
            String runningWhereClause = getIsTrackerRunningClause();
            QueryBuilder<TrackerPoint> queryTrackerPoints = getQueryBuilder();

            //Data is selected only from tracker points table. The tracker model is just a joined dependency,
            //    so all its fields are disabled for selecting.
            Tracker dependenceTrackerModel = new Tracker();
            dependenceTrackerModel.disableColumnSelectable();
            // Points come from the points table only, with the tracker and statistics joined just
            // to apply the filters, and are ordered by point index.
            points = queryTrackerPoints.setModel(new TrackerPoint()).joinModel(dependenceTrackerModel).joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 0))
                    .where(runningWhereClause)
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("tracker_session_id", SessionManager.getCurrentSessionId()))
                    .order("tracker_point_index", 0)
                    .fetchList();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return points;
    }

    /**
     * Counts distinct point ids of one tracker for the given session and current user through an
     * aggregate column placed on the joined tracker model; returns 0 when no row comes back or the
     * query throws.
     */
    public long getTrackerPointsCount(int sessionId, long trackerId) {
        long pointsCount = 0;
        try {

            QueryBuilder<TrackerPoint> queryTrackerPoints = getQueryBuilder();
            //Data is selected only from tracker points table. The tracker model is just a joined dependency,
            //    so all its fields are disabled for selecting.
            Tracker dependenceTrackerModel = new Tracker();

            dependenceTrackerModel.disableColumnSelectable();
            // The aggregate is exposed as the custom column "pointsCount", which is read back from
            // the fetched row below.
            dependenceTrackerModel.addCustomColumn(ModelAbstract.getColumnDescriptor().setColumnName("pointsCount").setColumnType(0)
                    .setColumnExpression("COUNT(DISTINCT " + "tracker_point_id" + ")"));

            TrackerPoint tackerPoint = queryTrackerPoints.setModel(new TrackerPoint()).joinModel(dependenceTrackerModel)
                    .where(QueryClause.equal("tracker_id", trackerId))
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("tracker_session_id", sessionId)).order("tracker_point_index", 0)
                    .fetchRow();
            if (null != tackerPoint) {
                // Read as an int and widened to the long result.
                pointsCount = tackerPoint.getInt("pointsCount");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointsCount;


    }

    /**
     * Returns every point of one tracker, saved or not, in index order; null if the query throws.
     */
    public List<TrackerPoint> getRoute(long tracktId) {
        List<TrackerPoint> points = null;
        try {
            QueryBuilder<TrackerPoint> queryTrackerPoints = getQueryBuilder();
            points = queryTrackerPoints.setModel(new TrackerPoint())
                    .where(QueryClause.equal("tracker_point_tracker_id", tracktId))
                    .order("tracker_point_index", 0).fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return points;
    }

    /**
     * Builds a comma separated id list, skipping ids equal to 0; e.g. {5, 0, 7} gives "5, 7", with
     * the separator only written before the second and later ids.
     */
    public List<TrackerPoint> getRoute(long[] trackerIds, boolean isOnlySavedPoints) {
        List<TrackerPoint> points = null;
        StringBuilder trackeridList = new StringBuilder();
        int appendedIdsCount = 0;
        for (long id : trackerIds) {
            if (id != 0) {
                if (appendedIdsCount != 0) {
                    trackeridList.append(", ");
                }
                trackeridList.append(id);
                appendedIdsCount++;
            }
        }

        try {
            QueryBuilder<TrackerPoint> queryTrackerPoints = getQueryBuilder();


            // The ids are appended as numbers into the IN clause text.
            queryTrackerPoints.setModel(new TrackerPoint()).where("tracker_point_tracker_id" + " IN (" + trackeridList + ")");
            if (isOnlySavedPoints) {
                // With isOnlySavedPoints the points table's own tracker_is_saved flag must be 1.
                queryTrackerPoints.where(QueryClause.equal("tracker_is_saved", 1));
            }
            queryTrackerPoints.order("tracker_point_index", 0);
            points = queryTrackerPoints.fetchList();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return points;
    }


    /**
     * Points recorded since the beginning of the current day, as given by CalendarHelper.
     */
    public List<TrackerPoint> getRouteForTodayDay() {
        return getRouteForDay(CalendarHelper.getTimestampForbegginigOfTheDay());
    }

    /**
     * Selects points whose time is after the given millis, across all trackers and users since no
     * other filter is applied; the value is written as a quoted literal. Returns null if the query
     * throws.
     */
    public List<TrackerPoint> getRouteForDay(long millis) {


        List<TrackerPoint> points = null;
        try {
            QueryBuilder<TrackerPoint> queryTrackerPoints = getQueryBuilder();
            points = queryTrackerPoints.setModel(new TrackerPoint())
                    .where("tracker_point_time" + " > '" + millis + "'")
                    .order("tracker_point_index", 0).fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return points;
    }

    /**
     * Finishing at midnight means saving the trackers that started before today, so false is
     * passed.
     */
    private void finishTrackerRecordsMidnight() {

        saveTrackerRecords(false);

    }


    /**
     * Under the shared lock, saves either today's or earlier trackers, then records the current
     * time as the last closing time; the timestamp is written even when the save step caught an
     * exception, and it is what shouldStopRunningTrackers compares against.
     */
    public void saveTrackerRecords(boolean isTodaysTrackers) {
        synchronized (mSyncObject) {
            saveTrackerRecordsNotSynchronized(isTodaysTrackers);
            mSharedPreferences.setLastClosingTrackersTimestamp(System.currentTimeMillis());
        }

    }


    /**
     * Copies statistics for each matching tracker, marks those trackers finished, resets the
     * session tracker values and then flags points, awardings, coupons and completed tasks as
     * saved.
     */
    private void saveTrackerRecordsNotSynchronized(boolean isTodaysTrackers) {
        try {


            QueryBuilder<Tracker> query = getQueryBuilder();
            String whereClause;
            // true selects trackers whose statistics started after the beginning of today, false
            // those that started before it.
            if (isTodaysTrackers) {
                whereClause = getIsTrackerRunningClause();
            } else {
                whereClause = getIsTrackerRunningClauseYesterday();
            }
            // Joining only the saved statistics row gives one match per tracker of the current
            // user.
            List<Tracker> trackers = query.setModel(new Tracker()).joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 1))
                    .where(whereClause)
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .fetchList();

            // With nothing to save the method returns before any update; the caller still records
            // the closing timestamp.
            if (null == trackers || trackers.isEmpty()) {
                return;
            }

            List<Long> trackerIds = new ArrayList<>();

            for (Tracker trackerItem : trackers) {
                trackerIds.add(trackerItem.getTrackerId());
                // Statistics objects come from SessionManager for the tracker's session id, not
                // from the fetched rows.
                TrackerStatistics trackerStatisticsSaved = SessionManager.getTrackerStatistics(trackerItem.getInt("tracker_session_id"), true);
                TrackerStatistics trackerStatisticsNotSaved = SessionManager.getTrackerStatistics(trackerItem.getInt("tracker_session_id"), false);

                // Called with (saved, notSaved); deleteStatistics calls it with the opposite
                // order.
                TrackerUtils.setTrackerStatistics(trackerStatisticsSaved, trackerStatisticsNotSaved);
                // Passing a null tracker updates only the two statistics rows; isSaveCall true
                // enables the fallback update of the saved row by tracker id.
                boolean updateTracker = updateTrackerAndStatisticsDB(null, trackerStatisticsSaved, trackerStatisticsNotSaved, true);

                // A failed update is queued as an error report and the loop carries on with the
                // next tracker.
                if (!updateTracker) {
                    AndroidErrorReport errorReport = new AndroidErrorReport();
                    errorReport.configure(MapsToSnowApplication.getAppContext());
                    errorReport.setCustomErrorReport("updateTrackerAndStatisticsDB returned false");
                    errorReport.setMethodName("com.ralnetra.android.maptox.database.TrackerDatabaseProcessor#saveTrackerRecordsNotSynchronized");
                    errorReport.saveEventually();
                }

            }

            // e.g. ids 11 and 12 give "11, 12" for the IN clauses below.
            String trackerIdList = TextUtils.join(", ", trackerIds);

            // The update model only carries the status value, so only that column is written for
            // every listed tracker.
            Tracker tracker = new Tracker();
            tracker.setValue("tracker_status", "finished");
            QueryBuilder<Tracker> queryUpdate = getQueryBuilder();
            queryUpdate.setModel(tracker);
            StringBuilder whereClasue = new StringBuilder().append("tracker_id").append(" IN (")
                    .append(trackerIdList).append(")");
            queryUpdate.where(whereClasue.toString());
            queryUpdate.update();
            // Session values are cleared only after the status update ran, since the loop above
            // still read the session's statistics.
            SessionManager.resetTrackerValues();
            setSaveStatusTrackerPoints(trackerIdList);
            // Awardings, coupons and completed tasks are flagged for the whole current user, not
            // just for the listed trackers.
            setSaveStatusAwardings();
            setSaveStatusCoupon();
            setSaveStatusCompletedTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set is_saved status of Tracker Points table save
     *
     * @param trackeridsList comma separated tracker ids of the points to mark as saved
     */
    private void setSaveStatusTrackerPoints(String trackeridsList) {
        // Sets tracker_is_saved to 1 on points of the listed trackers that are not already 1; any
        // exception is only printed.
        try {
            QueryBuilder<TrackerPoint> query = getQueryBuilder();
            TrackerPoint trackerPoint = new TrackerPoint();
            trackerPoint.setValue("tracker_is_saved", 1);

            query.setModel(trackerPoint).where(QueryClause.notEqual("tracker_is_saved", 1))
                    .where("tracker_point_tracker_id IN (" + trackeridsList + ")")
                    .update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every awarding of the current user whose saved flag is not 1 as saved and logs how
     * many rows changed.
     */
    private void setSaveStatusAwardings() {

        try {
            MelonLog.e("PinDataBase", " in saveAwardingStatus");

            QueryBuilder<Awarding> query = getQueryBuilder();
            Awarding awarding = new Awarding();
            awarding.setValue("awarding_is_saved", 1);
            StringBuilder savedWhere = new StringBuilder().append("awarding_is_saved")
                    .append(" != '").append(1).append("'");
            query.setModel(awarding).where(savedWhere.toString()).
                    where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()));
            // update returns the number of affected rows, so 0 means nothing was pending.
            int count = query.update();
            if (count > 0) {
                MelonLog.e("PinDataBase", " in saveAwardingStatus (saved): " + String.valueOf(count));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks every coupon of the current user whose saved flag is not 1 as saved; failures are only
     * printed.
     */
    private void setSaveStatusCoupon() {
        try {
            QueryBuilder<Coupon> query = getQueryBuilder();
            Coupon coupon = new Coupon();
            coupon.setValue("coupon_table_coupon_is_saved", 1);
            StringBuilder savedWhere = new StringBuilder().append("coupon_table_coupon_is_saved")
                    .append(" != '").append(1).append("'");

            query.setModel(coupon).where(savedWhere.toString()).
                    where(QueryClause.equal("coupon_table_coupon_user_id", mSharedPreferences.getLastUserId()))
                    .update();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every completed task of the current user whose saved flag is not 1 as saved; failures
     * are only printed.
     */
    private void setSaveStatusCompletedTask() {
        try {

            QueryBuilder<CompletedTask> query = getQueryBuilder();
            CompletedTask completedTask = new CompletedTask();
            completedTask.setValue("completed_task_is_saved", 1);
            StringBuilder savedWhere = new StringBuilder().append("completed_task_is_saved")
                    .append(" != '").append(1).append("'");
            query.setModel(completedTask).where(savedWhere.toString()).
                    where(QueryClause.equal("completed_task_user_id", mSharedPreferences.getLastUserId()))
                    .update();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On the first call (stored timestamp 0) it stores now and returns false; later it returns
     * true when the stored closing time is not today, e.g. a closing time from yesterday evening
     * checked this morning. It does not update the timestamp itself in that case;
     * saveTrackerRecords does.
     */
    private boolean shouldStopRunningTrackers() {
        boolean shouldStop = false;
        long lastClosing = mSharedPreferences.getLastClosingTrackersTimestamp();
        if (lastClosing == 0L) {
            mSharedPreferences.setLastClosingTrackersTimestamp(System.currentTimeMillis());
        } else if (!CalendarHelper.isSameDateAsToday(lastClosing)) {
            shouldStop = true;
        }

        return shouldStop;
    }

    /**
     * When the last closing happened on an earlier day, trackers that started before today are
     * saved and finished; the return value tells the caller this happened.
     */
    private boolean checkAndFinishTrackers() {
        boolean shouldStopRunningTrackers = shouldStopRunningTrackers();
        if (shouldStopRunningTrackers) {
            finishTrackerRecordsMidnight();
        }
        return shouldStopRunningTrackers;
    }


    /**
     * Runs without the shared lock, unlike the save and populate methods.
     */
    public void deleteRunningTrackers(boolean deleteTracker) {
        deleteRunningTrackersNotSynchronized(deleteTracker);
    }

    /**
     * With deleteTracker true, today's trackers of the current user and their unsaved data are
     * removed; with false, tracker rows are kept, unsaved points and related rows are removed and
     * the unsaved statistics are reset from the saved ones.
     */
    private void deleteRunningTrackersNotSynchronized(boolean deleteTracker) {

        try {
            String runningWhereClause = getIsTrackerRunningClause();

            QueryBuilder<Tracker> querySelect = getQueryBuilder();
            // The trackers are selected before any delete so their ids and session ids are still
            // known after the rows are gone.
            List<Tracker> trackerList = querySelect.setModel(new Tracker()).joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 0))
                    .where(runningWhereClause)
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .fetchList();

            if (deleteTracker) {
                // Delete Tracker Part
                QueryBuilder<Tracker> queryDelete = getQueryBuilder();
                // Tracker rows of today for the current user are deleted before the dependent
                // rows, which are then removed by the ids collected above.
                queryDelete.setModel(new Tracker()).joinModel(new TrackerStatistics()).where(runningWhereClause)
                        .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                        .delete();
            }

            List<Long> notFinishedTrackers = new ArrayList<>();
            if (null != trackerList && trackerList.size() > 0) {

                List<Long> ids = new ArrayList<>();
                for (int i = 0; i < trackerList.size(); i++) {
                    Tracker tracker = trackerList.get(i);
                    ids.add(tracker.getTrackerId());
                    // Trackers whose status is not "finished" are collected for removal below.
                    if (!tracker.getString("tracker_status").equals("finished")) {
                        notFinishedTrackers.add(tracker.getTrackerId());
                    }
                }

                if (ids.isEmpty()) {
                    return;
                }

                // Ids joined with " , ", e.g. "11 , 12", for the IN clauses of the helpers.
                String trackerIdList = TextUtils.join(" , ", ids);

                deletePoints(trackerIdList, deleteTracker);

                // trackerList is passed on because the non-delete branch needs each tracker's
                // session id.
                deleteStatistics(trackerList, trackerIdList, deleteTracker);

                // Coupons must go before awardings: deleteCoupons finds the coupon ids through the
                // unsaved awardings, which deleteAwardings removes next.
                deleteCoupons(trackerIdList);
                deleteAwardings(trackerIdList);
                deleteCompletedTask(trackerIdList);
            }


            // Unfinished tracker rows are deleted whatever deleteTracker says, so with false only
            // finished trackers keep their row.
            if (!notFinishedTrackers.isEmpty()) {
                deleteTrackers(notFinishedTrackers);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes only the tracker rows with the given ids; exceptions are printed and swallowed.
     */
    private void deleteTrackers(List<Long> trackerIds) {
        String trackerIdList = TextUtils.join(" , ", trackerIds);
        //Delete Tracker Part
        QueryBuilder<Tracker> query = getQueryBuilder();
        try {
            query.setModel(new Tracker()).where("tracker_id IN (" + trackerIdList + ")")
                    .delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the tracker row, both of its statistics rows and all of its points, in that order;
     * an exception stops the remaining deletes.
     */
    public void deleteTracker(long trackerId) {
        //Delete Tracker Part
        QueryBuilder<Tracker> query = getQueryBuilder();
        try {
            query.setModel(new Tracker()).where(QueryClause.equal("tracker_id", trackerId))
                    .delete();

            QueryBuilder<TrackerStatistics> queryStatistics = getQueryBuilder();
            queryStatistics.setModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_tracker_id", trackerId))
                    .delete();

            QueryBuilder<TrackerPoint> queryPoint = getQueryBuilder();
            queryPoint.setModel(new TrackerPoint()).where(QueryClause.equal("tracker_point_tracker_id", trackerId))
                    .delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With deleteTracker true every point of the listed trackers is removed; with false only
     * points whose tracker_is_saved is 0. Exceptions go to the caller.
     */
    private void deletePoints(String trackerIdList, boolean deleteTracker) throws ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException {
        //Delete Tracker Points Part
        QueryBuilder<TrackerPoint> queryPointsDelete = getQueryBuilder();
        queryPointsDelete.setModel(new TrackerPoint());
        queryPointsDelete.where("tracker_point_tracker_id IN (" + trackerIdList + ")");
        if (!deleteTracker) {
            queryPointsDelete.where(QueryClause.equal("tracker_is_saved", 0));
        }
        queryPointsDelete.delete();
    }

    /**
     * With deleteTracker true both statistics rows of each tracker are deleted; otherwise, per
     * tracker, the session's statistics are combined with the arguments (notSaved, saved) and only
     * the unsaved row is written back.
     */
    private void deleteStatistics(List<Tracker> trackerList, String trackerIdList, boolean deleteTracker) throws ColumnNotFoundException, ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException {
        //Delete all statistics, or reset the non saved ones to the saved values

        if (deleteTracker) {
            QueryBuilder<TrackerStatistics> queryStatisticsDelete = getQueryBuilder();
            queryStatisticsDelete.setModel(new TrackerStatistics());
            queryStatisticsDelete.where("tracker_statistics_tracker_id IN (" + trackerIdList + ")");
            queryStatisticsDelete.delete();

        } else {
            for (int i = 0; i < trackerList.size(); i++) {
                int sessionId = trackerList.get(i).getInt("tracker_session_id");

                TrackerStatistics statisticsSaved = SessionManager.getTrackerStatistics(sessionId, true);
                TrackerStatistics trackerStatistics = SessionManager.getTrackerStatistics(sessionId, false);
                TrackerUtils.setTrackerStatistics(trackerStatistics, statisticsSaved);
                // Null tracker and null saved statistics limit the write to the unsaved row;
                // isSaveCall false means no fallback, and the result is ignored.
                updateTrackerAndStatisticsDB(null, null, trackerStatistics, false);
            }
        }

    }

    /**
     * Reads the unsaved awardings of the listed trackers, collects their coupon ids and deletes
     * the unsaved coupons with those ids; nothing is deleted when no such awarding exists.
     */
    private void deleteCoupons(String trackerIdList) throws ColumnNotFoundException, ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException, SelectClauseNotFoundException, JoinDependenceNotFoundException {
        //Delete Coupons (Non Saved) Part

        QueryBuilder<Awarding> querySelect = getQueryBuilder();
        querySelect.setModel(new Awarding());
        querySelect.where("awarding_tracker_id IN (" + trackerIdList + ")");
        querySelect.where(QueryClause.equal("awarding_is_saved", 0));
        List<Awarding> awardings = querySelect.fetchList();

        if (null != awardings && !awardings.isEmpty()) {

            QueryBuilder<Coupon> queryDelete = getQueryBuilder();
            List<Long> ids = new ArrayList<>();
            for (Awarding awarding : awardings) {
                ids.add(awarding.getLong("awarding_coupon_id"));
            }

            String idList = TextUtils.join(" , ", ids);

            queryDelete.setModel(new Coupon());
            queryDelete.where("coupon_table_coupon_id IN (" + idList + ")");
            queryDelete.where(QueryClause.equal("coupon_table_coupon_is_saved", 0));
            queryDelete.delete();
        }
    }

    /**
     * Removes the unsaved awardings of the listed trackers; saved ones stay.
     */
    private void deleteAwardings(String trackerIdList) throws ColumnNotFoundException, ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException {
        //Delete Awardings (Non Saved) Part
        QueryBuilder<Awarding> queryDelete = getQueryBuilder();
        queryDelete.setModel(new Awarding());
        queryDelete.where("awarding_tracker_id IN (" + trackerIdList + ")");
        queryDelete.where(QueryClause.equal("awarding_is_saved", 0));
        queryDelete.delete();
    }

    /**
     * Removes the unsaved completed tasks of the listed trackers; saved ones stay.
     */
    private void deleteCompletedTask(String trackerIdList) throws ColumnNotFoundException, ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException {
        //Delete Completed Task (Non Saved) Part
        QueryBuilder<CompletedTask> queryDelete = getQueryBuilder();
        queryDelete.setModel(new CompletedTask());
        queryDelete.where("completed_task_tracker_id IN (" + trackerIdList + ")");
        queryDelete.where(QueryClause.equal("completed_task_is_saved", 0));
        queryDelete.delete();
    }

    /**
     * Uses the session id currently held by SessionManager.
     */
    public void populateRunningTracker() {
        int sessionId = SessionManager.getCurrentSessionId();
        populateRunningTracker(sessionId);
    }

    /**
     * Runs the create-or-update step under the shared lock.
     */
    public void populateRunningTracker(int sessionId) {
        synchronized (mSyncObject) {
            populateRunningTrackerNotSynchronized(sessionId);
        }

    }

    /**
     * Writes the session's tracker state to the database: inserts a new tracker and its two
     * statistics rows, or updates the existing one and inserts its pending points, then runs the
     * day rollover check.
     */
    private void populateRunningTrackerNotSynchronized(int sessionId) {

        // A session id of -2 means there is no running tracker, so nothing is written.
        if (sessionId != NOT_FOUND_RUNNING_TRACKER_ID) {
            try {
                Tracker tracker = SessionManager.getTracker(sessionId);
                TrackerStatistics trackerStatisticsSaved = SessionManager.getTrackerStatistics(sessionId, true);
                TrackerStatistics trackerStatisticsNotSaved = SessionManager.getTrackerStatistics(sessionId, false);

                long trackerId;
                // A tracker id of 0 or below means the session tracker has no stored id yet, so
                // today's row for this session is looked up in the database.
                if (tracker.getTrackerId() <= 0) {
                    trackerId = checkForRunningTracker(sessionId);
                } else {
                    trackerId = tracker.getTrackerId();
                }

                // When the lookup returns -2 no row exists yet and a new tracker is inserted;
                // otherwise the found or held id is used for the update.
                if (trackerId == NOT_FOUND_RUNNING_TRACKER_ID) {
                    initTracker(tracker, trackerStatisticsSaved, trackerStatisticsNotSaved, sessionId);
                } else {
                    updateTracker(tracker, trackerStatisticsSaved, trackerStatisticsNotSaved, trackerId, sessionId);
                }

            } catch (ColumnNotFoundException e) {
                // Only these four checked exceptions are caught and logged, so the rollover check
                // below still runs after them.
                MelonLog.e("SESSIONTRACKER", "ColumnNotFoundException" + e.toString());
                e.printStackTrace();
            } catch (ModelNotFoundException e) {
                MelonLog.e("SESSIONTRACKER", "ModelNotFoundException" + e.toString());

            } catch (WhereClauseNotFoundException e) {
                MelonLog.e("SESSIONTRACKER", "e 3" + e.toString());

            } catch (DatabaseNotFoundException e) {
                MelonLog.e("SESSIONTRACKER", "DatabaseNotFoundException" + e.toString());
            }

            // Runs after every write attempt; if the last closing was on an earlier day, older
            // trackers are finished and the session tracker values are cleared.
            boolean shouldStopRunningTrackers = checkAndFinishTrackers();
            if (shouldStopRunningTrackers) {
                SessionManager.resetTrackerValues();
            }
        }
    }


    /**
     * Starts and ends both statistics at the current time and uses a separate currentTimeMillis
     * call as the tracker id, so the id is the creation time in milliseconds; the id is returned.
     */
    private long initTracker(Tracker tracker, TrackerStatistics trackerStatisticsSaved, TrackerStatistics trackerStatisticsNotSaved, int sessionId) throws ColumnNotFoundException, ModelNotFoundException, DatabaseNotFoundException {
        long trackerId;
        long startTime = System.currentTimeMillis();
        trackerStatisticsSaved.setStartTime(startTime);
        trackerStatisticsNotSaved.setStartTime(startTime);
        trackerId = System.currentTimeMillis();

        final long stopTime = System.currentTimeMillis();
        trackerStatisticsSaved.setValue("tracker_statistics_end_time", stopTime);
        trackerStatisticsNotSaved.setValue("tracker_statistics_end_time", stopTime);

        tracker.setValue("tracker_status", "running");
        tracker.setValue("tracker_user_id", mSharedPreferences.getLastUserId());
        tracker.setValue("tracker_session_id", sessionId);
        // The resort id column is given the session id; getTrackerSummaryForPinCheck later filters
        // on it being greater than 0.
        tracker.setValue("tracker_resort_id", sessionId);
        tracker.setValue("tracker_id", trackerId);

        insert(tracker);

        trackerStatisticsSaved.setValue("tracker_statistics_tracker_id", trackerId);
        trackerStatisticsNotSaved.setValue("tracker_statistics_tracker_id", trackerId);

        trackerStatisticsSaved.setValue("tracker_statistics_is_saved", 1);
        trackerStatisticsNotSaved.setValue("tracker_statistics_is_saved", 0);
        // The saved row is inserted first, and getLastInsertId is read straight after each insert
        // so SessionManager stores the row id of that exact statistics row, which
        // updateTrackerAndStatisticsDB later uses in its where clause.
        long savedStats = insert(trackerStatisticsSaved);
        MelonLog.i("tracler", "insert tracler savedStats " + savedStats + " sessionId " + sessionId);

        SessionManager.setTrackerStatisticsId(sessionId, true, getLastInsertId());

        insert(trackerStatisticsNotSaved);
        SessionManager.setTrackerStatisticsId(sessionId, false, getLastInsertId());


        return trackerId;
    }


    /**
     * Sets the resort id and marks the tracker changed, so the synchronizing queries that accept
     * tracker_is_changed = 1 pick it up again, then writes the tracker and both statistics rows
     * and inserts the pending points.
     */
    private void updateTracker(Tracker tracker, TrackerStatistics trackerStatisticsSaved, TrackerStatistics trackerStatisticsNotSaved, long trackerId, int sessionId) throws ColumnNotFoundException, ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException {
        tracker.setValue("tracker_resort_id", sessionId);
        tracker.setValue("tracker_is_changed", 1);

        // A held id of 0 adopts the id found in the database; otherwise the held id is used for
        // both statistics rows.
        if (tracker.getTrackerId() == 0) {
            tracker.setValue("tracker_id", trackerId);
            trackerStatisticsSaved.setValue("tracker_statistics_tracker_id", trackerId);
            trackerStatisticsNotSaved.setValue("tracker_statistics_tracker_id", trackerId);

        } else {
            trackerStatisticsSaved.setValue("tracker_statistics_tracker_id", tracker.getTrackerId());
            trackerStatisticsNotSaved.setValue("tracker_statistics_tracker_id", tracker.getTrackerId());
        }


        trackerStatisticsSaved.setValue("tracker_statistics_is_saved", 1);
        trackerStatisticsNotSaved.setValue("tracker_statistics_is_saved", 0);

        // The success result is not checked here.
        updateTrackerAndStatisticsDB(tracker, trackerStatisticsSaved, trackerStatisticsNotSaved, false);

        // Points are inserted after the statistics update; the tracker's related point list is
        // cleared there so later updates do not insert them again.
        insertTrackerPoints(tracker);
    }


    /**
     * Writes each non-null object with a direct SQLiteDatabase.update and returns false when any
     * required update matched no row. Example: isSaveCall true, the saved row's id update changes
     * 0 rows and the fallback by tracker id changes 1, so the result stays true.
     */
    private boolean updateTrackerAndStatisticsDB(Tracker tracker, TrackerStatistics trackerStatisticsSaved, TrackerStatistics trackerStatisticsNotSaved, boolean isSaveCall) {
        boolean returnValue = true;
        SQLiteDatabase sqLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();


        if (null != tracker) {
            int userId = mSharedPreferences.getLastUserId();
            // The tracker row is matched on its tracker_id value put into the where text.
            String trackerWhere = "tracker_id" + "=" + tracker.getLong("tracker_id");
            int trackerResult = sqLiteDatabase.update("tracker", TrackerModel.getTrackerDescription(tracker, userId), trackerWhere, null);
            if (trackerResult == 0) {
                returnValue = false;
            }
        }


        if (null != trackerStatisticsSaved) {
            String trackerStatisticSavedWhere = "tracker_statistics_id" + "=" + trackerStatisticsSaved.getLong("tracker_statistics_id");
            int result = sqLiteDatabase.update("tracker_statistics", TrackerModel.getTrackerStatisticsDescription(trackerStatisticsSaved), trackerStatisticSavedWhere, null);
            // On save calls a miss by row id is retried on the tracker id plus
            // tracker_statistics_is_saved=1, which finds the saved row even when the object's row
            // id does not match it.
            if (result == 0 && isSaveCall) {
                String trackerStatisticsSavedWhereClause = "tracker_statistics_tracker_id" + "=" + trackerStatisticsSaved.getLong("tracker_statistics_tracker_id") + " AND tracker_statistics_is_saved=1";
                int saveResult = sqLiteDatabase.update("tracker_statistics", TrackerModel.getTrackerStatisticsDescription(trackerStatisticsSaved), trackerStatisticsSavedWhereClause, null);
                if (saveResult == 0) {
                    returnValue = false;
                }

            }
            // Outside save calls a miss by row id counts as a failure with no retry.
            if (result == 0 && !isSaveCall) {
                returnValue = false;
            }
        }


        if (null != trackerStatisticsNotSaved) {
            // The unsaved row is only matched by its row id, with no fallback.
            String trackerStatisticNotSavedWhere = "tracker_statistics_id" + "=" + trackerStatisticsNotSaved.getLong("tracker_statistics_id");
            int result = sqLiteDatabase.update("tracker_statistics", TrackerModel.getTrackerStatisticsDescription(trackerStatisticsNotSaved), trackerStatisticNotSavedWhere, null);
            if (result == 0) {
                returnValue = false;
            }
        }

        return returnValue;

    }

    /**
     * Returns the id of today's running tracker of the session, or NOT_FOUND_RUNNING_TRACKER_ID
     */
    private long checkForRunningTracker(int sessionId) {

        // Looks for today's unsaved statistics row of this session and user and returns the
        // tracker id of the first row in tracker_id order; -2 comes back both when nothing matches
        // and when the query throws.
        try {

            long timestampForbegginigOfDay = CalendarHelper.getTimestampForbegginigOfTheDay();

            Tracker myDependency = new Tracker();
            // Only the tracker_id column is selected from the tracker model.
            myDependency.addCustomColumn(myDependency.getColumnDescriptorByName("tracker_id"));
            //Order by id column id ASC

            QueryBuilder<Tracker> query = getQueryBuilder();
            Tracker tracker = query.setModel(myDependency).joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 0))
                    .where("tracker_statistics_start_time" + " > '" + timestampForbegginigOfDay + "'")
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("tracker_session_id", sessionId))
                    .order("tracker_id", 0)
                    .fetchRow();

            if (tracker != null) {
                // Running tracker
                return tracker.getLong("tracker_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Not found
        return NOT_FOUND_RUNNING_TRACKER_ID;
    }

    /**
     * Inserts the tracker's related "tracker_points" list when it is non-empty; only the two
     * listed exceptions are caught and logged.
     */
    private void insertTrackerPoints(Tracker tracker) {
        try {
            List<TrackerPoint> trackerPoints = tracker.getRelatedModelByName("tracker_points");

            if (null != trackerPoints && !trackerPoints.isEmpty()) {
                insert(trackerPoints);
                //to prevent adding the points a second time
                tracker.removeRelatedModel("tracker_points");
            }
        } catch (ModelNotFoundException e) {
            MelonLog.e("TrackerPointsssB", "ModelNotFoundException" + e.toString());
        } catch (DatabaseNotFoundException e) {
            MelonLog.e("TrackerPointsssB", "DatabaseNotFoundException" + e.toString());
        }
    }

    /**
     * Runs without the shared lock.
     */
    public TrackerStatistics getTrackerSummary() {
        return getTrackerSummaryNotSynchronized();
    }

    /**
     * Get total summary of the current user's finished trackers.
     */
    private TrackerStatistics getTrackerSummaryNotSynchronized() {
        // Builds one aggregated statistics row over the saved statistics of the current user's
        // finished trackers; grouping by user id collapses them into a single row. Returns null
        // when nothing matches or the query throws.
        TrackerStatistics trackerStatistics = null;
        try {
            int userId = mSharedPreferences.getLastUserId();

            TrackerStatistics trackerStatistics_Total = new TrackerStatistics();


            // Puts the aggregate expressions on the model before the query, so the fetched row
            // holds MAX and SUM values rather than a single tracker's numbers.
            setPartialColumnsForSummary(trackerStatistics_Total);

            QueryBuilder<TrackerStatistics> query = getQueryBuilder();
            trackerStatistics = query.setModel(trackerStatistics_Total).joinModel(new Tracker())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 1))
                    .where(QueryClause.equal("tracker_user_id", userId))
                    .where(QueryClause.equal("tracker_status", "finished"))
                    .group("tracker_user_id").fetchRow();
        } catch (Exception e) {
            MelonLog.i("Profile", "getTrackerSummary " + e.toString());
            e.printStackTrace();
        }

        return trackerStatistics;

    }

    /**
     * Locks on the preferences object, not on the shared lock, so it does not exclude the methods
     * that synchronize on mSyncObject. Aggregates the unsaved statistics of the current user's
     * trackers with a resort id above 0 into one row, or returns null on failure.
     */
    public TrackerStatistics getTrackerSummaryForPinCheck() {
        synchronized (mSharedPreferences) {
            //Lock for extracting total summary result.
            TrackerStatistics summaryFinal = new TrackerStatistics();
            int userId = mSharedPreferences.getLastUserId();
            try {

                // TrackerUtils prepares the summary model for this user before it is used as the
                // query model.
                TrackerUtils.getTrackerSummaryForPinCheck(userId, summaryFinal);

                //resort_id holds the session id of the tracker
                QueryBuilder<TrackerStatistics> query = getQueryBuilder();


                return query.setModel(summaryFinal).joinModel(new Tracker())
                        .where(QueryClause.equal("tracker_statistics_is_saved", 0))
                        .where(QueryClause.equal("tracker_user_id", userId))
                        .where(QueryClause.greater("tracker_resort_id", 0))
                        .group("tracker_user_id").fetchRow();
            } catch (Exception e) {
                MelonLog.e("Profile", "getTrackerSummaryForPinCheck " + e.toString());
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Returns one point of the tracker, taken with the index ordering argument 1 and fetchRow;
     * null when the tracker has no points or the query throws.
     */
    public TrackerPoint getLastTrackerPoint(long trackerId) {

        TrackerPoint lastPoint = null;
        try {
            QueryBuilder<TrackerPoint> query = getQueryBuilder();
            lastPoint = query.setModel(new TrackerPoint()).where(QueryClause.equal("tracker_point_tracker_id", trackerId))
                    .order("tracker_point_index", 1).fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastPoint;
    }


    /**
     * Under the shared lock, returns only the updated-at and id columns of every tracker row, for
     * all users; null if the query throws.
     */
    public List<Tracker> getTrackerIds() {

        synchronized (mSyncObject) {
            List<Tracker> values = null;


            try {
                Tracker trackerIds = new Tracker();
                trackerIds.addCustomColumn(trackerIds.getColumnDescriptorByName("column_upadted_at_new"));
                trackerIds.addCustomColumn(trackerIds.getColumnDescriptorByName("tracker_id"));
                QueryBuilder<Tracker> querySelect = getQueryBuilder();
                values = querySelect.setModel(trackerIds).fetchList();

            } catch (Exception e) {
                e.printStackTrace();
            }


            return values;
        }


    }

    /**
     * Under the shared lock, returns the ids of all committed trackers of every user; any
     * exception, including one from a null result list, gives null instead of a list.
     */
    public List<Long> getTrackerIdsCommited() {

        synchronized (mSyncObject) {
            List<Long> trackerIdList = null;

            try {
                Tracker trackerModel = new Tracker();
                QueryBuilder<Tracker> querySelect = getQueryBuilder();
                trackerIdList = new ArrayList<>();

                List<Tracker> trackerList = querySelect.setModel(trackerModel)
                        .where(QueryClause.equal("tracker_is_commited", 1))
                        .fetchList();

                for (Tracker tracker : trackerList) {
                    trackerIdList.add(tracker.getTrackerId());
                }

            } catch (Exception e) {
                e.printStackTrace();
                trackerIdList = null;
            }

            return trackerIdList;
        }
    }

    /**
     * Returns the matching tracker ids joined by the SQL GROUP_CONCAT aggregate, which separates
     * them with commas, e.g. "3,8,15"; a userId of 0 or below drops the user filter. Returns null
     * when no row comes back or the query throws.
     */
    private String getTrackerIds(boolean isCommited, int userId) {
        String trackeridsList = null;
        try {
            Tracker model = new Tracker();
            model.addCustomColumn(ModelAbstract.getColumnDescriptor().setColumnName("trackerIds").setColumnType(2)
                    .setColumnExpression("GROUP_CONCAT(tracker_id)"));
            QueryBuilder<Tracker> querySelect = getQueryBuilder();
            querySelect.setModel(model);
            if (isCommited) {
                querySelect.where(QueryClause.equal("tracker_is_commited", 1));
            }

            if (userId > 0) {
                querySelect.where(QueryClause.equal("tracker_user_id", userId));
            }

            model = querySelect.fetchRow();
            if (null != model) {
                trackeridsList = model.getString("trackerIds");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackeridsList;
    }

    /**
     * Under the shared lock, deletes the points and statistics of the matching trackers and then
     * the tracker rows with the same filters; when the id list is empty only the tracker delete
     * runs. With isCommited false and a userId of 0 or below, no filter is applied at all.
     */
    private void deleteTracker(boolean isCommited, int userId) {

        synchronized (mSyncObject) {
            try {

                String trackerIds = getTrackerIds(isCommited, userId);
                if (!TextUtils.isEmpty(trackerIds)) {

                    //Delete Tracker Points

                    QueryBuilder<TrackerPoint> queryPoints = getQueryBuilder();
                    queryPoints.setModel(new TrackerPoint()).where("tracker_point_tracker_id IN (" + trackerIds + ")")
                            .delete();

                    //Delete Statistics

                    QueryBuilder<TrackerStatistics> trackerStatistics = getQueryBuilder();
                    trackerStatistics.setModel(new TrackerStatistics()).where("tracker_statistics_tracker_id IN (" + trackerIds + ")")
                            .delete();
                }

                //Delete Tracker Part
                QueryBuilder<Tracker> query = getQueryBuilder();
                query.setModel(new Tracker());
                if (isCommited) {
                    query.where(QueryClause.equal("tracker_is_commited", 1));
                }
                if (userId > 0) {
                    query.where(QueryClause.equal("tracker_user_id", userId));
                }
                query.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    // Delete committed trackers
    public void deleteCommitedTracker() {
        // A userId of -1 removes the user filter, so committed trackers of all users are deleted.
        deleteTracker(true, -1);
    }

    //Delete all trackers for user
    public void deleteUserTrackers(int userId) {
        // Deletes every tracker of the given user, committed or not, with its points and
        // statistics.
        deleteTracker(false, userId);

    }

    /**
     * Reads the resort id of the tracker through its saved statistics row; returns 0 when nothing
     * matches or the query throws.
     */
    public int getTrackerResort(long trackerId) {
        int resortId = 0;
        try {
            QueryBuilder<Tracker> query = getQueryBuilder();
            Tracker traker = query.setModel(new Tracker()).joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 1))
                    .where(QueryClause.equal("tracker_id", trackerId)).fetchRow();
            if (null != traker) {
                resortId = traker.getInt("tracker_resort_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resortId;
    }

    /**
     * Get today's running tracker of the given session
     *
     * @param sessionId
     */
    public Tracker getRunningTracker(int sessionId) {
        // The join to the unsaved statistics row started today picks this session's running
        // tracker of the current user; null if none or on failure.
        Tracker tracker = null;

        try {
            QueryBuilder<Tracker> query = getQueryBuilder();
            tracker = query.setModel(new Tracker()).joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 0))
                    .where(getIsTrackerRunningClause())
                    .where(QueryClause.equal("tracker_session_id", sessionId))
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracker;
    }


    /**
     * Get trackers which is running for today
     */
    public List<Tracker> getRunningTrackersForToday() {

        // Returns all of the current user's trackers started today, each joined to its unsaved
        // statistics row; null on failure.
        List<Tracker> trackers = null;

        try {
            QueryBuilder<Tracker> query = getQueryBuilder();

            trackers = query.setModel(new Tracker()).joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 0))
                    .where(getIsTrackerRunningClause())
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .fetchList();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackers;
    }

    /**
     * Runs without the shared lock.
     */
    public List<TrackerStatistics> getRunningTrackerStatisticsFoToday(boolean isSaved) {


        return getRunningTrackerStatisticsFoTodayNotSynchronized(isSaved);

    }


    /**
     * Returns today's statistics rows of the current user with the chosen saved flag, one per
     * tracker; null if the query throws.
     */
    private List<TrackerStatistics> getRunningTrackerStatisticsFoTodayNotSynchronized(boolean isSaved) {

        List<TrackerStatistics> trackerStatisticses = null;

        try {
            QueryBuilder<TrackerStatistics> query = getQueryBuilder();


            trackerStatisticses = query.setModel(new TrackerStatistics()).joinModel(new Tracker()).where(getIsTrackerRunningClause())
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("tracker_statistics_is_saved", isSaved ? 1 : 0)).fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return trackerStatisticses;
    }


    /**
     * Returns the saved or unsaved statistics row of the given session's tracker started today for
     * the current user; null if none or on failure.
     */
    public TrackerStatistics getRunningTrackerStatistics(boolean isSaved, int sessionId) {
        TrackerStatistics statistics = null;
        try {

            TrackerStatistics trackerStatistics = new TrackerStatistics();
            QueryBuilder<TrackerStatistics> query = getQueryBuilder();
            statistics = query.setModel(trackerStatistics).joinModel(new Tracker()).where(getIsTrackerRunningClause())
                    .where(QueryClause.equal("tracker_session_id", sessionId))
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("tracker_statistics_is_saved", isSaved ? 1 : 0)).fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statistics;
    }


    /**
     * Get the current user's tracker with the given id, joined with its saved or non saved statistics
     * @param trackerId
     * @param isSaved
     */
    public Tracker getTracker(long trackerId, boolean isSaved) {

        // The flag is turned into the 0 or 1 stored in tracker_statistics_is_saved.
        int isSavedInt = 0;
        if (isSaved) {
            isSavedInt = 1;
        }
        try {
            QueryBuilder<Tracker> query = getQueryBuilder();
            query.setModel(new Tracker()).joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("tracker_id", trackerId))
                    .where(QueryClause.equal("tracker_statistics_is_saved", isSavedInt));

            // fetchRelatedList attaches the matching statistics row to the tracker; the first
            // tracker is returned, or null when none matches or the query throws.
            List<Tracker> list = query.fetchRelatedList();
            if (null != list && list.size() >= 1) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Today's trackers of the current user with saved statistics
     */
    public List<Tracker> getValidTrackers() {
        // Returns the current user's trackers started today, each joined to its saved statistics
        // row; null if the query throws.
        List<Tracker> trackerList = null;
        try {
            QueryBuilder<Tracker> queryTrackers = getQueryBuilder();
            trackerList = queryTrackers.setModel(new Tracker()).joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 1))
                    .where(getIsTrackerRunningClause())
                    .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackerList;
    }

    /**
     * Deletes both statistics rows of each given tracker, reusing one builder and calling setModel
     * each time; returns true only when the loop ran without one of the three caught exceptions,
     * so an empty list gives true.
     */
    public boolean deleteOldTrackerStatisticsByTrackerId(List<Tracker> trackerList) {
        boolean result = false;
        QueryBuilder<TrackerStatistics> queryBuilder = getQueryBuilder();
        try {
            for (Tracker tracker : trackerList) {
                queryBuilder.setModel(new TrackerStatistics())
                        .where(QueryClause.equal("tracker_statistics_tracker_id", tracker.getTrackerId())).delete();
            }
            result = true;
        } catch (ModelNotFoundException e) {
            e.printStackTrace();
        } catch (WhereClauseNotFoundException e) {
            e.printStackTrace();
        } catch (DatabaseNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches every tracker whose season id differs from the given one and deletes each with its
     * statistics and points; on any of the four caught exceptions an empty list is returned
     * instead.
     */
    public List<Tracker> getAndDeleteOldTrackersBySeasonId(int seasonId) {
        QueryBuilder<Tracker> queryBuilder = getQueryBuilder();
        List<Tracker> trackerList = null;
        try {
            // Turns on the builder's query logging for this fetch.
            queryBuilder.enableQueryLog();
            trackerList = queryBuilder.setModel(new Tracker()).where(QueryClause.notEqual("tracker_season_id", seasonId)).fetchList();

            //Delete only after all rows have been fetched
            for (Tracker tracker : trackerList) {
                deleteTracker(tracker.getTrackerId());
            }

        } catch (ModelNotFoundException e) {
            e.printStackTrace();
            trackerList = new ArrayList<>();
        } catch (DatabaseNotFoundException e) {
            e.printStackTrace();
            trackerList = new ArrayList<>();
        } catch (JoinDependenceNotFoundException e) {
            e.printStackTrace();
            trackerList = new ArrayList<>();
        } catch (SelectClauseNotFoundException e) {
            e.printStackTrace();
            trackerList = new ArrayList<>();
        }


        return trackerList;
    }

    /**
     * Returns true when at least one tracker from another season was found and deleted; the result
     * of the statistics delete that follows does not change it.
     */
    public boolean deleteOldTrackerRecordsBySeasonId(int seasonId) {

        boolean result = false;

        try {
            List<Tracker> tracker_list = getAndDeleteOldTrackersBySeasonId(seasonId);
            if (Helper.isNotEmpty(tracker_list)) {

                deleteOldTrackerStatisticsByTrackerId(tracker_list);
                result = true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Update the locally saved tracker with the given tracker data
     * @param tracker
     * @param locallySavedTrackerId
     * @param startTime
     */
    public void updateTracker(Tracker tracker, long locallySavedTrackerId, long startTime) {

        // Under the shared lock, rewrites a locally stored tracker with the given data.
        synchronized (mSyncObject) {
            updateTrackerNonSynchronized(tracker, locallySavedTrackerId, startTime);
        }
    }

    /**
     * Overwrites the row stored under locallySavedTrackerId with the given tracker's columns,
     * which can change its tracker_id. When startTime is above 0, statistics rows that still point
     * at the old id are re-pointed to tracker.getTrackerId() and given that start time, e.g. rows
     * of local id 1700 move to the tracker's new id.
     */
    private void updateTrackerNonSynchronized(Tracker tracker, long locallySavedTrackerId, long startTime) {
        MelonLog.i("Tracker", "inside updateTrackerNonSynchronized");
        SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        int userId = mSharedPreferences.getLastUserId();
        // The old id is passed as a bound "?" argument rather than written into the where text.
        sQLiteDatabase.update("tracker", TrackerModel.getTrackerDescription(tracker, userId), "tracker_id =? ", new String[]{String.valueOf(locallySavedTrackerId)});

        if (startTime > 0) {

            try {
                TrackerStatistics statistics = new TrackerStatistics();

                statistics.setValue("tracker_statistics_tracker_id", tracker.getTrackerId());
                statistics.setValue("tracker_statistics_start_time", startTime);
                QueryBuilder<TrackerStatistics> queryUpdate = getQueryBuilder();

                queryUpdate.setModel(statistics);
                queryUpdate.where(QueryClause.equal("tracker_statistics_tracker_id", locallySavedTrackerId));
                queryUpdate.update();


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Under the shared lock, writes a new id onto the tracker, marks it changed, optionally
     * committed, sets the created and updated timestamps and updates the row stored under the old
     * id; a ColumnNotFoundException is printed and leaves the row untouched.
     */
    public void updateTrackerToNewId(Tracker tracker, long newTrackerId, boolean setIsComitted, long createdAt, long updatedAt) {

        synchronized (mSyncObject) {

            SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
            int userId = mSharedPreferences.getLastUserId();

            // Captured before setValue replaces the id, otherwise the where clause would look for
            // the new id.
            long oldTrackerId = tracker.getTrackerId();

            try {

                tracker.setValue("tracker_id", newTrackerId);
                tracker.setValue("tracker_is_changed", 1);

                if (setIsComitted) {
                    tracker.setValue("tracker_is_commited", 1);
                }

                tracker.setValue("column_created_at_new", createdAt);
                tracker.setValue("column_upadted_at_new", updatedAt);


                sQLiteDatabase.update("tracker", TrackerModel.getTrackerDescription(tracker, userId), "tracker_id =? ", new String[]{String.valueOf(oldTrackerId)});
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Under the shared lock, writes the given values onto every statistics row of the tracker,
     * saved and unsaved alike, and logs how many rows changed.
     */
    public void updateTrackerStatisticsdata(TrackerStatistics trackerStatistics, long trackerId) {

        synchronized (mSyncObject) {
            SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
            long updated = sQLiteDatabase.update("tracker_statistics", TrackerModel.getTrackerStatisticsDescription(trackerStatistics, false), "tracker_statistics_tracker_id =? ", new String[]{String.valueOf(trackerId)});

            MelonLog.i("doubled", "updateTrackerStatisticsdata trackerId " + trackerId + " updated " + updated);
            MelonLog.i("doubled", "updateTrackerStatisticsdata getTrackerStatisticsDescription " + TrackerModel.getTrackerStatisticsDescription(trackerStatistics));
        }


    }

    /**
     * Under the shared lock, applies server data in order: tracker rows, then saved and unsaved
     * statistics, then points. The points of the given trackers are deleted before the new points
     * go in, so old points absent from the server data do not remain.
     */
    public void dbTrackerModelsFromServer(List<TrackerModel> trackerModels, List<Long> trackerIds, List<TrackerPoint> trackerPoints) {

        synchronized (mSyncObject) {
            insertOrUpdateTrackerModels(trackerModels);
            insertOrUpdateTrackerStatistics(trackerModels, true);
            insertOrUpdateTrackerStatistics(trackerModels, false);

            deleteTrackerPoints(trackerIds);
            insertOrUpdateTrackerPoints(trackerPoints);
        }

    }

    /**
     * CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts the new one, so
     * server trackers overwrite local rows with the same key.
     */
    private void insertOrUpdateTrackerModels(List<TrackerModel> trackerModels) {
        if (null != trackerModels && !trackerModels.isEmpty()) {
            SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();

            //Replace existing rows
            for (TrackerModel trackerModel : trackerModels) {
                sQLiteDatabase.insertWithOnConflict("tracker", null, trackerModel.getTrackerDescription(), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

    }

    /**
     * Each point is inserted with CONFLICT_REPLACE, so a point with the same key replaces the
     * stored one.
     */
    private void insertOrUpdateTrackerPoints(List<TrackerPoint> trackerPoints) {
        if (!Helper.isNullOrEmpty(trackerPoints)) {
            SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();

            //Replace existing rows
            for (TrackerPoint trackerModel : trackerPoints) {
                sQLiteDatabase.insertWithOnConflict("tracker_points", null, TrackerModel.getTrackerPointDescription(trackerModel), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

    }

    /**
     * Calls deletePoints with true, so all points of these trackers go, saved or not; failures are
     * only printed.
     */
    private void deleteTrackerPoints(List<Long> trackerids) {
        if (null != trackerids && !trackerids.isEmpty()) {
            String trackerIdList = TextUtils.join(" , ", trackerids);
            try {
                deletePoints(trackerIdList, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * For each model, the statistics row of that tracker with the given saved flag is deleted and
     * a new one inserted; if the delete throws, the insert is still tried with CONFLICT_REPLACE.
     */
    private void insertOrUpdateTrackerStatistics(List<TrackerModel> trackerModels, boolean isSaved) {
        if (null != trackerModels && !trackerModels.isEmpty()) {
            SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();

            // Delete the old statistics row, then insert the new one
            for (TrackerModel trackerStatistics : trackerModels) {


                try {

                    QueryBuilder<TrackerStatistics> deleteTrackerQuery = getQueryBuilder();
                    deleteTrackerQuery.setModel(new TrackerStatistics());
                    deleteTrackerQuery.where(QueryClause.equal("tracker_statistics_tracker_id", trackerStatistics.getId()));
                    deleteTrackerQuery.where(QueryClause.equal("tracker_statistics_is_saved", isSaved ? 1 : 0));
                    deleteTrackerQuery.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sQLiteDatabase.insertWithOnConflict("tracker_statistics", null, trackerStatistics.getTrackerStatisticsDescription(isSaved), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }


    /**
     * Today's condition; with the day beginning at B it reads "tracker_statistics_start_time >
     * 'B'".
     */
    private String getIsTrackerRunningClause() {
        //Started after the beginning of today
        return "tracker_statistics_start_time" + " > '" + CalendarHelper.getTimestampForbegginigOfTheDay() + "'";
    }


    /**
     * Strictly before the beginning of today, so a start time exactly equal to it matches neither
     * this clause nor the running clause.
     */
    private String getIsTrackerRunningClauseYesterday() {
        return "tracker_statistics_start_time" + " < '" + CalendarHelper.getTimestampForbegginigOfTheDay() + "'";
    }

    /**
     * Runs without the shared lock.
     */
    public int getNotSyncedSessionsCount() {
        return getNotSyncedSessionsCountNotSynchronized();
    }

    /**
     * Counts distinct tracker ids under the same filter the synchronizing list uses; returns 0
     * when no row comes back or the query throws.
     */
    private int getNotSyncedSessionsCountNotSynchronized() {
        int unSyncedSessionCount = 0;
        try {

            Tracker tracker = new Tracker();
            tracker.addCustomColumn(ModelAbstract.getColumnDescriptor().setColumnName("countedRows").setColumnType(0)
                    .setColumnExpression("COUNT(DISTINCT " + "tracker_id" + ")"));

            QueryBuilder<Tracker> query = getNotSyncedCountQuery(tracker);

            Tracker trackerResult = query.fetchRow();

            if (null != trackerResult) {
                unSyncedSessionCount = trackerResult.getInt("countedRows");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return unSyncedSessionCount;
    }


    /**
     * Sets the posted flag to 1 on the listed tracker ids; a null or empty list does nothing and
     * failures are only printed.
     */
    public void setFacebookSharedTrackerByDate(String trackeridList) {
        if (!TextUtils.isEmpty(trackeridList)) {

            try {
                QueryBuilder<Tracker> query = getQueryBuilder();
                Tracker tracker = new Tracker();
                tracker.setValue("tracker_is_facebook_posted", 1);
                query.setModel(tracker).where("tracker_id IN (" + trackeridList + ")")
                        .update();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the count query: uncommitted or changed, finished, current user and session id other
     * than -2, the same conditions as the synchronizing list.
     */
    private QueryBuilder<Tracker> getNotSyncedCountQuery(Tracker tracker) {

        StringBuilder trackerCommitedWhere = new StringBuilder().append("(").append("tracker_is_commited").append(" = 0 ")
                .append("OR ")
                .append("tracker_is_changed").append(" = 1)");

        QueryBuilder<Tracker> query = getQueryBuilder();
        query.setModel(tracker);


        query.where(trackerCommitedWhere.toString()).where(QueryClause.equal("tracker_status", "finished"))
                .where(QueryClause.equal("tracker_user_id", mSharedPreferences.getLastUserId()))
                .where(QueryClause.notEqual("tracker_session_id", -2));

        return query;
    }

    /**
     * Which set of aggregate columns is added depends on SessionManager.isCurrentAppSnow; both
     * sets take the maximum of peak values and sum the totals.
     */
    public void setPartialColumnsForSummary(TrackerStatistics summary) throws ColumnNotFoundException {
        if (SessionManager.isCurrentAppSnow()) {
            setPartialColumnsForSummarySnow(summary);
        } else {
            setPartialColumnsForSummaryNonSnow(summary);
        }
    }

    /**
     * Top speed uses MAX, while the altitude, distance and total time columns are summed across
     * the grouped rows.
     */
    private void setPartialColumnsForSummaryNonSnow(TrackerStatistics summarySnow) throws ColumnNotFoundException {
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_top_speed").setColumnExpression("MAX(" + "tracker_statistics_top_speed" + ")"));
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_altitude_total").setColumnExpression("SUM(" + "tracker_statistics_altitude_total" + ")"));
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_altitude_up").setColumnExpression("SUM(" + "tracker_statistics_altitude_up" + ")"));
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_distance_total").setColumnExpression("SUM(" + "tracker_statistics_distance_total" + ")"));
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_total_time").setColumnExpression("SUM(" + "tracker_statistics_total_time" + ")"));
    }

    /**
     * Top speed and top altitude use MAX, while the piste distance, piste vertical meters and
     * total time columns are summed.
     */
    public void setPartialColumnsForSummarySnow(TrackerStatistics summarySnow) throws ColumnNotFoundException {
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_top_speed").setColumnExpression("MAX(" + "tracker_statistics_top_speed" + ")"));
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_distance_piste").setColumnExpression("SUM(" + "tracker_statistics_distance_piste" + ")"));
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_top_altitude").setColumnExpression("MAX(" + "tracker_statistics_top_altitude" + ")"));
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_vertical_meter_piste").setColumnExpression("SUM(" + "tracker_statistics_vertical_meter_piste" + ")"));
        summarySnow.addCustomColumn(summarySnow.getColumnDescriptorByName("tracker_statistics_total_time").setColumnExpression("SUM(" + "tracker_statistics_total_time" + ")"));
    }

}

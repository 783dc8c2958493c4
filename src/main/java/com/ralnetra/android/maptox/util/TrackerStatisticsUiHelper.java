/*
 * Combines tracker statistics for display. Three entry points add up the non-average values with
 * the core library's accumulator, reading statistics either by session id from SessionManager or
 * from each tracker's related rows. Average speed is not summed but derived afterwards from the
 * summed distance, summed time and top speed, and calculateAvgSpeedValues does only that speed
 * step. getCumulateTrackerData merges trackers that start on the same local day into the first
 * tracker seen for that day. It sums counts, joins resort names and counts unsynced members, then
 * sorts the merged trackers newest first. Merging changes that first tracker in place.
 */
package com.ralnetra.android.maptox.util;

import android.text.TextUtils;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.lorvidor.android.corelibrary.tracker.utils.TrackerCalculatorHelper;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerStatistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper to calculate UI statistic values
 */
public class TrackerStatisticsUiHelper {

    /**
     * Calculate accumulated statistic values for the given tracker session ids
     *
     * @param trackersSessionIds tracker session ids
     * @return accumulated statistic values
     */
    public static TrackerStatistics calculateStatisticValues(Collection<Integer> trackersSessionIds) {
        // A null collection gives null; an empty one gives a fresh statistics object that only
        // receives the derived average speed.
        TrackerStatistics uiTrackerStatistics = null;
        if (trackersSessionIds != null) {
            uiTrackerStatistics = new TrackerStatistics();
            for (Integer trackerSessionId : trackersSessionIds) {
                ModelAbstract dataHolder = SessionManager.getTrackerStatistics(trackerSessionId.intValue(), false);
                // Each session's stored statistics are added into the one shared result object.
                com.lorvidor.android.corelibrary.tracker.utils.TrackerStatisticsUiHelper.accumalateNonAverageStatisticValues(uiTrackerStatistics, dataHolder);
            }
            // Average speed is derived once from the totals, because per-session averages cannot
            // simply be added.
            long totalTime = uiTrackerStatistics.getLong("tracker_statistics_total_time");
            double totalDistance = uiTrackerStatistics.getDouble("tracker_statistics_distance_total");
            double averageSpeed = TrackerCalculatorHelper.calculateAvgSpeed(totalDistance, totalTime,uiTrackerStatistics.getTopSpeed());
            try {
                // If the column is missing, the exception is only printed and the average speed
                // stays unset.
                uiTrackerStatistics.setValue("tracker_statistics_avg_speed", averageSpeed);
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }
        }

        return uiTrackerStatistics;
    }

    /**
     * Set average speed to ui statistics
     *
     * @param uiTrackerStatistics statistics for calculate value
     */
    public static void setAvgSpeedValue(TrackerStatistics uiTrackerStatistics) {
        // Repeats the derivation used in the aggregate methods for a statistics object that is
        // already filled; the argument must be non-null.
        long totalTime = uiTrackerStatistics.getLong("tracker_statistics_total_time");
        double totalDistance = uiTrackerStatistics.getDouble("tracker_statistics_distance_total");
        double averageSpeed = TrackerCalculatorHelper.calculateAvgSpeed(totalDistance, totalTime,uiTrackerStatistics.getTopSpeed());
        try {
            uiTrackerStatistics.setValue("tracker_statistics_avg_speed", averageSpeed);
        } catch (ColumnNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calculate average speed for @trackersSessionIds
     *
     * @param trackersSessionIds tracker session ids
     * @return average speed
     */
    public static double calculateAvgSpeedValues(Collection<Integer> trackersSessionIds) {
        // A null collection yields 0.0 without touching SessionManager.
        double averageSpeed = 0.0d;
        if (trackersSessionIds != null) {
            double totalDistance = 0.0;
            long totalTime = 0;
            // Time and distance are summed, but top speed is the maximum over the sessions: speeds
            // 30 and 45 give 45.
            double maxTopSpeed = 0;
            for (Integer trackerSessionId : trackersSessionIds) {
                TrackerStatistics stats = SessionManager.getTrackerStatistics(trackerSessionId.intValue(), false);
                totalTime += stats.getLong("tracker_statistics_total_time");
                totalDistance += stats.getDouble("tracker_statistics_distance_total");
                double topSpeed = stats.getTopSpeed();
                if (maxTopSpeed < topSpeed) {
                    maxTopSpeed = topSpeed;
                }
            }
            averageSpeed = TrackerCalculatorHelper.calculateAvgSpeed(totalDistance, totalTime,maxTopSpeed);
        }
        return averageSpeed;
    }

    /**
     * Calculate statistics for @trackers
     *
     * @param trackers trackers
     * @return statistic values for @trackers
     */
    public static TrackerStatistics calculateStisticValuesByTrackers(Collection<Tracker> trackers) {
        // The trackers collection must be non-null, since it is iterated directly.
        TrackerStatistics uiTrackerStatistics = new TrackerStatistics();
        for (Tracker tracker : trackers) {
            List<TrackerStatistics> trackerStatisticses = tracker.getRelatedModelByName("tracker_statistics");
            ModelAbstract statistic;
            // Exactly one related statistics row is used as the source; with none or several, the
            // tracker's own columns are read instead.
            if (trackerStatisticses != null && trackerStatisticses.size() == 1) {
                statistic = trackerStatisticses.get(0);
            } else {
                statistic = tracker;
            }
            com.lorvidor.android.corelibrary.tracker.utils.TrackerStatisticsUiHelper.accumalateNonAverageStatisticValues(uiTrackerStatistics, statistic);

        }

        long totalTime = uiTrackerStatistics.getLong("tracker_statistics_total_time");
        double totalDistance = uiTrackerStatistics.getDouble("tracker_statistics_distance_total");
        double averageSpeed = TrackerCalculatorHelper.calculateAvgSpeed(totalDistance, totalTime,uiTrackerStatistics.getTopSpeed());
        try {
            uiTrackerStatistics.setValue("tracker_statistics_avg_speed", averageSpeed);
        } catch (ColumnNotFoundException e) {
            e.printStackTrace();
        }

        return uiTrackerStatistics;
    }

    /**
     * Accumulate trackers of the same date into one tracker
     *
     * @param rawData raw data
     * @return cumulate trackers, newest first
     */
    public static List<Tracker> getCumulateTrackerData(List<Tracker> rawData) {
        List<Tracker> result = null;
        if (rawData != null) {
            // Keyed by the "dd.MM.yyyy" date string, so each calendar day holds a single merged
            // tracker.
            Map<String, Tracker> comulateTrackers = new HashMap<>();
            for (Tracker tracker : rawData) {
                acumulateTrackerData(tracker, comulateTrackers);
            }
            // HashMap values come out in no fixed order, so the sort below sets the final order.
            result = new ArrayList<>(comulateTrackers.values());
            Collections.sort(result, new Comparator<Tracker>() {
                @Override
                public int compare(Tracker lhs, Tracker rhs) {
                    // The comparator ranks later start times first: lhs 100 against rhs 200
                    // returns 1, placing lhs after rhs; equal times return 0.
                    long lhsValue = lhs.getLong("tracker_statistics_start_time");
                    long rhsValue = rhs.getLong("tracker_statistics_start_time");
                    int i = 0;
                    if (lhsValue < rhsValue) {
                        i = 1;
                    } else if (lhsValue > rhsValue) {
                        i = -1;
                    }
                    return i;
                }
            });
        }

        return result;
    }

    /**
     * Accumulate one tracker
     */
    private static void acumulateTrackerData(Tracker tracker, Map<String, Tracker> comulateTrackers) {
        long timeInTracker = tracker.getLong("tracker_statistics_start_time");
        // The date is taken in the device's local time zone, so day grouping depends on that zone.
        String dateOfTracker = DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy", timeInTracker);
        if (!comulateTrackers.containsKey(dateOfTracker)) {
            // The first tracker of a day becomes the holder and checks its own sync flags into its
            // own counter.
            incrementNotSyncedCounter(tracker, tracker);
            List<Long> listOfIds = new ArrayList<>();
            // The holder's id list starts with its own id; each later tracker of that day appends
            // its id below.
            listOfIds.add(tracker.getTrackerId());
            tracker.setCumulativeTrackerIdsList(listOfIds);
            comulateTrackers.put(dateOfTracker, tracker);
        } else {
            Tracker tempTracker = comulateTrackers.get(dateOfTracker);
            List<Long> ids = tempTracker.getCumulativeTrackerIdsList();
            ids.add(tracker.getTrackerId());
            // Point, pin and completed-task counts of the incoming tracker are added to the
            // holder's counts.
            int countPointsTemp = tempTracker.getInt("pointCount");
            int countPointsTracker = tracker.getInt("pointCount");
            try {
                tempTracker.setValue("pointCount", countPointsTemp + countPointsTracker);
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }

            int pinCountTemp = tempTracker.getInt("pinCount");
            int custom_column_completed_task_countTemp = tempTracker.getInt("custom_column_completed_task_count");
            int pinCountTracker = tracker.getInt("pinCount");
            int custom_column_completed_task_countTracker = tracker.getInt("custom_column_completed_task_count");

            try {
                tempTracker.setValue("pinCount", pinCountTemp + pinCountTracker);
                tempTracker.setValue("custom_column_completed_task_count", custom_column_completed_task_countTemp + custom_column_completed_task_countTracker);
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }

            String resortNameTracker = tracker.getString("area_localized_strings_name");
            String resortLogoImageUrlTracker = tracker.getString("branded_info_resort_logo_image");
            // A logo on the incoming tracker decides both the name order and which logo the holder
            // keeps.
            boolean isLogo = !TextUtils.isEmpty(resortLogoImageUrlTracker);

            String resortNameTemp = tempTracker.getString("area_localized_strings_name");
            StringBuilder resortNameValue = null;
            // With holder "A" and an incoming "B" that has a logo, the result is "B, A" with B's
            // logo; without a logo it is "A, B"; the separator is added only when both names are
            // non-empty.
            if (isLogo) {
                resortNameValue = new StringBuilder(resortNameTracker);

                if (!TextUtils.isEmpty(resortNameTemp)) {
                    if (!TextUtils.isEmpty(resortNameTracker)) {
                        resortNameValue.append(", ");
                    }
                    resortNameValue.append(resortNameTemp);
                }
                try {
                    // The holder's logo is replaced only when the incoming tracker has one;
                    // otherwise its existing logo stays.
                    tempTracker.setValue("branded_info_resort_logo_image", resortLogoImageUrlTracker);
                } catch (ColumnNotFoundException e) {
                    e.printStackTrace();
                }


            } else {
                resortNameValue = new StringBuilder(resortNameTemp);

                if (!TextUtils.isEmpty(resortNameTracker)) {
                    if (!TextUtils.isEmpty(resortNameTemp)) {
                        resortNameValue.append(", ");
                    }
                    resortNameValue.append(resortNameTracker);
                }

            }
            try {
                tempTracker.setValue("area_localized_strings_name", resortNameValue.toString());
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }


            // The incoming tracker's flags decide, but the count goes to the holder, so the holder
            // tallies unsynced trackers across the whole day.
            incrementNotSyncedCounter(tracker, tempTracker);
        }

    }

    /**
     * Increment not synced counter for tracker @trackerToSet
     *
     * @param trackerToCheck check value for to set data
     * @param trackerToSet   set data to tracker
     */
    private static void incrementNotSyncedCounter(Tracker trackerToCheck, Tracker trackerToSet) {
        // Counts a tracker that is not committed, or is committed but changed: committed 1 with
        // changed 0 adds nothing, and committed 0 adds one.
        if (!(trackerToCheck.getInt("tracker_is_commited") == 1) || (trackerToCheck.getInt("tracker_is_changed") == 1)) {
            try {
                trackerToSet.appendValue("tracker_not_synced_count", 1);
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}

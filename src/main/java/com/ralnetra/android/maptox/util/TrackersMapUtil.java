/*
 * Fills maps supplied by the caller, keyed by session id, with today's running trackers and their
 * saved and not-saved statistics from TrackerDatabaseProcessor. Trackers are handled first because
 * that step builds the tracker-id to substitute-key map that statistics with session id -1 depend
 * on. The first tracker with session id -1 keeps key -1, and later ones get -3, -4 and so on.
 * Statistics with session id -1 reuse the key of their tracker.
 */
package com.ralnetra.android.maptox.util;

import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackersMapUtil {

    /**
     * The three fields hold the caller's maps, replaced on each fillTrackerMaps call and written
     * in place by the helper methods.
     */
    private Map<Integer,TrackerStatistics> mTrackerStatisticsSaved;
    private Map<Integer,TrackerStatistics> mTrackerStatisticsNoSaved;
    private Map<Integer,Tracker>mTrackers;

    public void fillTrackerMaps( Map<Integer,Tracker>trackers, Map<Integer,TrackerStatistics> trackerStatisticsSaved,
                                                                   Map<Integer,TrackerStatistics> trackerStatisticsNoSaved ){

        TrackerDatabaseProcessor trackerProcessor = new TrackerDatabaseProcessor();
        mTrackers = trackers;
        mTrackerStatisticsSaved = trackerStatisticsSaved ;
        mTrackerStatisticsNoSaved = trackerStatisticsNoSaved;
        //get data from DB for trackers
        List<Tracker> trackerFromDB = trackerProcessor.getRunningTrackersForToday();
        List<TrackerStatistics> tempsListTrackerStatisticsSave = trackerProcessor.getRunningTrackerStatisticsFoToday(true);
        List<TrackerStatistics> tempListTrackerStatisticsNoSaved = trackerProcessor.getRunningTrackerStatisticsFoToday(false);

        // Maps a tracker id to the substitute key its tracker got, so that statistics of that
        // tracker land under the same key.
        Map<Long,Integer> mapIdToNotRealSessionId = new HashMap<>();

        //first step is to fill map with tracker
        if(trackerFromDB != null) {
            // Must run before both statistics steps, because they read the substitute keys
            // recorded here.
            createTrackersMap(trackerFromDB,mapIdToNotRealSessionId);
        }

        //second step is to fill map with saved statistics
        if (tempsListTrackerStatisticsSave != null){
            createStatisticsMap(tempsListTrackerStatisticsSave,mTrackerStatisticsSaved,mapIdToNotRealSessionId);
        }

        //third step is to fill map with not saved statistics
        if  (tempListTrackerStatisticsNoSaved != null){
            createStatisticsMap(tempListTrackerStatisticsNoSaved,mTrackerStatisticsNoSaved,mapIdToNotRealSessionId);
        }

    }

    private void createTrackersMap(List<Tracker> trackerList, Map<Long,Integer>trackerIdToNotRealSessionid ){

        // Substitute keys count down from -3, which keeps them apart from -1.
        int notRealSessionIdCount = -3;

        for (Tracker tracker:trackerList){
            int sesssionId = tracker.getInt("tracker_session_id");
            if (sesssionId == -1){
                // The check looks at the caller's map, so if -1 was already present before the
                // call, even the first -1 tracker gets a substitute key.
                if (mTrackers.containsKey(sesssionId)){
                    mTrackers.put(notRealSessionIdCount,tracker);
                    trackerIdToNotRealSessionid.put(tracker.getTrackerId(),notRealSessionIdCount);
                    notRealSessionIdCount--;
                }else{
                    mTrackers.put(sesssionId,tracker);
                }
            }else{
                mTrackers.put(sesssionId,tracker);
            }
        }

    }


    private void createStatisticsMap(List<TrackerStatistics> modelList, Map<Integer,TrackerStatistics> statisticsMap,
                                     Map<Long,Integer>trackerIdToNotRealSessionid ){

        for (TrackerStatistics trackerStatistics : modelList){
            int sesssionId = trackerStatistics.getInt("tracker_session_id");
            if (sesssionId == -1){
                if (statisticsMap.containsKey(sesssionId)){
                    // Assumes the tracker step recorded a substitute key for this tracker id,
                    // because the looked-up Integer is unboxed directly.
                    int notRealSessionIdCount = trackerIdToNotRealSessionid.get(trackerStatistics.getLong("tracker_statistics_tracker_id"));
                    statisticsMap.put(notRealSessionIdCount,trackerStatistics);
                }else{
                    statisticsMap.put(sesssionId,trackerStatistics);
                }
            }else{
                // Any other session id simply overwrites an earlier entry with the same key, so
                // the last one in the list wins.
                statisticsMap.put(sesssionId,trackerStatistics);
            }
        }

    }


}

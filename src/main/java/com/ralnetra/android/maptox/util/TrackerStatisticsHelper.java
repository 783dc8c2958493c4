package com.ralnetra.android.maptox.util;

import com.ralnetra.android.maptox.manager.SessionManager;

/**
 * Helper to calculate statistic values to trackers
 */
public class TrackerStatisticsHelper extends com.lorvidor.android.corelibrary.tracker.utils.TrackerStatisticsHelper {


    /**
     * Constructor
     * Use statistic values from {@link SessionManager}
     */
    public TrackerStatisticsHelper() {
        // Same as TrackerStatisticsHelper(false).
        super(SessionManager.getTrackerStatistics(false));
    }

    /**
     * Constructor
     *
     * @param isForUI if <b>true</b>, <b>TrackerStatisticsUI</b> from {@link SessionManager} will be loaded
     */
    public TrackerStatisticsHelper(boolean isForUI) {
        // True loads the UI statistics, and false loads the same statistics as the no-argument
        // constructor.
        super(isForUI ? SessionManager.getTrackerStatisticsUI() : SessionManager.getTrackerStatistics(false));
    }



}

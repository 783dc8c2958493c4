/*
 * Watches incoming GPS fixes and asks TrackingService to restart GPS after 10 invalid fixes in a
 * row, or after more than five minutes with no valid fix. Both public methods lock the class and
 * share the failure counter and the last-valid timestamp.
 */
package com.ralnetra.android.maptox.core;

import android.content.Intent;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.core.services.TrackingService;

public class ResetGpsManager {

    private static final int MAX_GPS_FAIL_POINTS_IN_ROW = 10;
    public static final int MAX_GPS_FAIL_TIMEOUT = 5 * 60 * 1000; //5 minutes
    private static int mFailGpsFixesCount = 0;
    private static long mLastValidGpsPointTimestamp;
    
    public synchronized static void onNewGpsPoint(boolean isGpsPointValid) {
        if(isGpsPointValid) {
            mFailGpsFixesCount = 0;
            mLastValidGpsPointTimestamp = System.currentTimeMillis();
        } else {
            mFailGpsFixesCount++;
        }

        if(mFailGpsFixesCount >= MAX_GPS_FAIL_POINTS_IN_ROW) {
            resetGps();
        }
    }

    public synchronized static void checkGpsTimeout() {
        long currentTimestamp = System.currentTimeMillis();
        // The timestamp starts at 0, so a check before any valid fix triggers a reset at once.
        if(currentTimestamp - mLastValidGpsPointTimestamp > MAX_GPS_FAIL_TIMEOUT) {
            resetGps();
        }
    }

    private static void resetGps() {
        // Clearing both counters means the next restart needs another 10 failures or another full
        // timeout.
        mFailGpsFixesCount = 0;
        mLastValidGpsPointTimestamp = System.currentTimeMillis();

        final Intent intent = new Intent(MapsToSnowApplication.getAppContext(), TrackingService.class);
        intent.putExtra("tracking_service_should_restart_gps", true);
        MapsToSnowApplication.getAppContext().startService(intent);
    }
}

/*
 * Starts and stops the fake location replay. startTesting puts a new LocationTesterRunnable on its
 * own named thread and passes along the weakly held listener; stopTesting asks that runnable to
 * end its loop.
 */
package com.ralnetra.android.maptox.core.faketracker;

import android.location.LocationListener;

import java.lang.ref.WeakReference;

/**
 * This class is using for testing missing points of tacker.
 */
public class LocationTester {

    //--------------------------------------------------------------------------------
    // Parameters
    //--------------------------------------------------------------------------------
    private LocationTesterRunnable mLocationTester;
    private Thread mTestThread;

    private WeakReference<LocationListener> mGPSLocationListener;

    //--------------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------------

    public LocationTester(WeakReference<LocationListener> gpsLocationListener) {
        mGPSLocationListener = gpsLocationListener;
    }

    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------

    public void startTesting() {

        // Each call builds a fresh runnable and thread and overwrites the fields, so stopTesting
        // only reaches the most recent one.
        mLocationTester = new LocationTesterRunnable(mGPSLocationListener);
        mTestThread = new Thread(mLocationTester);
        mTestThread.setName("GPSLocationListener.mTestThread");
        mTestThread.start();
    }

    /**
     * On application closing this method should run.
     */
    public void stopTesting() {
        // Needs startTesting first, since mLocationTester is only assigned there; the replay
        // thread ends at its next flag check, not at once.
        mLocationTester.markAsStopped();
    }
}

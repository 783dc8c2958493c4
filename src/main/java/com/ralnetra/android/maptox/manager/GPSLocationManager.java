/*
 * Finds the device's location and passes each accepted fix to ResortManager, which looks up the
 * resort. findLocation creates two listeners and starts a looper thread. The thread registers the
 * periodic listener with several providers. At the same time, the caller's thread checks the last
 * known location and asks for one quick GPS fix through the fast listener. The fast listener
 * forwards its fix at once and then unregisters itself, while the periodic one is throttled to
 * roughly one fix per five minutes. stopLocationFinder undoes the registrations and quits the
 * looper, so findLocation has to run before it.
 */
package com.ralnetra.android.maptox.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.ralnetra.android.maptox.core.listeners.ResortFoundListener;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class GPSLocationManager {

    private LocationsProviderCallback mLocationsCallback;
    /**
     * Built with useLocationDirectly set to true and used only for the single GPS request, so its
     * fix skips the throttle.
     */
    private LocationsProviderCallback mFastCheckLocationsCallback;
    private LocationsProviderCallbackThread mLocationsCallbackThread;
    /**
     * Held weakly so the timer task does not keep the listener reachable.
     * removeResortFoundListener sets it to null, and the timer task checks for that before calling
     * it.
     */
    private WeakReference<ResortFoundListener> mResortFoundListener;
    private LocationManager mLocationManager;
    private Activity mActivity;
    private Context mContext;

    /**
     * One class with two modes: direct forwarding for the fast check, and throttled forwarding for
     * the periodic updates.
     */
    private class LocationsProviderCallback implements LocationListener {
        private boolean mUseLocationDirectly = false;

        LocationsProviderCallback() {
        }

        LocationsProviderCallback(boolean useLocationDirectly) {
            this.mUseLocationDirectly = useLocationDirectly;
        }
        /**
         * Each instance has its own stamp, so the fast and periodic listeners are throttled
         * separately.
         */
        private long mTimeStamp;


        @Override
        public void onLocationChanged(Location mNewLocation) {
            // With permission held, the fast listener removes itself and returns, so it handles a
            // single fix. Without permission it asks for it, and the same fix also goes on to the
            // throttle check below.
            if (mUseLocationDirectly) {
                onNewLocation(mNewLocation);
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mLocationManager.removeUpdates(mFastCheckLocationsCallback);
                    return;
                } else {
                    Helper.getGPSPermission(mActivity);
                }
            }

            final long mCurrentTimeStamp = System.currentTimeMillis();
            // mTimeStamp starts at 0, so the first fix always passes. Later fixes pass once more
            // than 295 s have gone by, so a fix at the 300 000 ms request interval goes through.
            long timeIntervalMS = mCurrentTimeStamp - mTimeStamp;

            // Update interval minus a few seconds of tolerance
            if (timeIntervalMS > 295000L) {
                mTimeStamp = mCurrentTimeStamp;
                onNewLocation(mNewLocation);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

    }

    private class LocationsProviderCallbackThread extends Thread {
        private Timer mTimer;
        private TimerTask mTimertask;

        public LocationsProviderCallbackThread() {
            setName("GPSLocationManager.callbackThread");
        }

        Looper mLooper;
        private boolean mCancelled;

        @Override
        public void run() {
            Looper.prepare();
            // The check and the assignment share cancel()'s lock. Either cancel sees mLooper and
            // quits it, or run sees mCancelled and returns before looping.
            synchronized (this) {
                if (mCancelled) {
                    return;
                }
                mLooper = Looper.myLooper();
            }
            // Requests made inside onLooperThreadReady deliver callbacks on this thread. loop()
            // then blocks until cancel quits the looper.
            onLooperThreadReady(Looper.myLooper());
            Looper.loop();
        }

        /**
         * After 152 000 ms (about 2.5 minutes) the task reports onResortFound(false) if a listener
         * is still reachable, then cancels its own timer so it runs only once.
         */
        private void initTimer() {
            mTimer = new Timer("GPS timeout monitor");
            mTimertask = new TimerTask() {
                @Override
                public void run() {
                    if (mResortFoundListener != null) {
                        ResortFoundListener resortFoundListener = mResortFoundListener.get();
                        if (resortFoundListener != null) {
                            resortFoundListener.onResortFound(false);
                        }
                    }
                    mTimer.cancel();
                }
            };
            mTimer.schedule(mTimertask, 152000L);
        }

        /**
         * May be called before run() has assigned mLooper; the thread then ends without looping.
         */
        public void cancel() {
            synchronized (this) {
                mCancelled = true;
                if (mLooper != null) {
                    mLooper.quit();
                }
            }
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. All permission
     * checks and permission requests go through it.
     */
    public GPSLocationManager(Context mContext, WeakReference<ResortFoundListener> ResortFoundListener) {
        this.mResortFoundListener = ResortFoundListener;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        this.mActivity = (Activity) mContext;
        this.mContext = mContext;
    }

    /**
     * The thread registers its listeners asynchronously, while the last-known check and the quick
     * GPS request run right away on the calling thread.
     */
    public void findLocation() {
        mLocationsCallback = new LocationsProviderCallback();
        mFastCheckLocationsCallback = new LocationsProviderCallback(true);
        mLocationsCallbackThread = new LocationsProviderCallbackThread();

        mLocationsCallbackThread.start();

        checkIfLastKnownLocationInResort();
    }

    /**
     * Checks whether the last known location belongs to a resort and requests a single GPS update.
     */
    public void checkIfLastKnownLocationInResort() {
        int status = SessionManager.getTrackerTimerStatus();
        if (status != 1 && status != 3) {
            checkLastKnownLocation();
            try {
                // Request a single fast GPS fix
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // A null looper makes the callback arrive on the calling thread's looper, so
                    // this has to be called from a thread that has one.
                    mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mFastCheckLocationsCallback, null);
                } else {
                    Helper.getGPSPermission(mActivity);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the listeners and stops the looper thread whether or not permission is held.
     */
    public void stopLocationFinder() {
        MelonLog.d("stopLocationFinder");

        // Unregister the listener
        mLocationManager.removeUpdates(mLocationsCallback);
        mLocationManager.removeUpdates(mFastCheckLocationsCallback);
        // mLocationsCallbackThread and both listeners are created only in findLocation, so calling
        // this first throws NullPointerException. The permission check comes after the removals,
        // so a missing permission never stops them.
        mLocationsCallbackThread.cancel();
        if (!(ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            Helper.getGPSPermission(mActivity);
        }
    }

    public void removeResortFoundListener() {
        mResortFoundListener = null;
    }

    /**
     * Runs on the looper thread before loop(). All three registrations share mLocationsCallback,
     * so the 295 s throttle covers every provider together, not each one separately.
     */
    private void onLooperThreadReady(Looper forLooper) {

        MelonLog.d("onLooperThreadReady");
        boolean ok = false;
        try {
            // Try to get a location from GPS provider
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 300 000 ms is five minutes. A minimum distance of 0 means updates depend on time
                // only, not on movement.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000L, 0, mLocationsCallback, forLooper);
                ok = true;
            } else {
                Helper.getGPSPermission(mActivity);
            }
        } catch (Exception ex) {
        }

        boolean needProvider = true;
        try {
            // Try to get a location from net provider
            Criteria c = new Criteria();
            c.setAccuracy(Criteria.ACCURACY_COARSE);
            // The criteria request lets the manager pick the best provider for coarse accuracy. It
            // sits outside the permission check, so a refusal ends in the empty catch.
            mLocationManager.requestLocationUpdates(300000L, 0, c, mLocationsCallback, forLooper);
            ok = true;
            needProvider = false;
        } catch (Exception ex) {
        }

        // If GPS succeeds but the criteria request throws, needProvider stays true and the network
        // provider is added as well. If the criteria request succeeds, needProvider becomes false
        // and ok true, so the network request is skipped.
        if (needProvider || !ok) {
            try {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000L, 0, mLocationsCallback, forLooper);
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Looks up the resort for the given location unless the tracker timer is running or paused.
     *
     * @param location the new location
     */
    private void onNewLocation(Location location) {

        int status = SessionManager.getTrackerTimerStatus();
        if (status != 1 && status != 3) {
            ResortManager mResortManager = new ResortManager();
            mResortManager.findResortByLocation(location);
        }
    }

    private void checkLastKnownLocation() {
        ResortManager mResortManager = new ResortManager();

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Takes the newer of the two fixes by getTime(). For example, network at 2000 against
            // GPS at 1000 picks network. Equal times pick GPS. If only one is present, that one is
            // used, and if neither is, nothing happens.
            Location lastKnownLocationNet = null, lastKnownLocationFine = null;

            lastKnownLocationFine = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            lastKnownLocationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastKnownLocationNet != null && lastKnownLocationFine != null) {
                if (lastKnownLocationNet.getTime() > lastKnownLocationFine.getTime()) {
                    mResortManager.findResortByLocation(lastKnownLocationNet);
                } else {
                    mResortManager.findResortByLocation(lastKnownLocationFine);
                }
            } else if (lastKnownLocationFine != null) {
                mResortManager.findResortByLocation(lastKnownLocationFine);
            } else if (lastKnownLocationNet != null) {
                mResortManager.findResortByLocation(lastKnownLocationNet);
            }

        } else {
            Helper.getGPSPermission(mActivity);
        }
    }

}

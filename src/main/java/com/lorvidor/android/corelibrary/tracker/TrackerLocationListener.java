/*
 * Filters a stream of GPS fixes and feeds the accepted ones into tracker statistics.
 * onLocationChanged rejects fixes with no accuracy or too coarse an accuracy, and fixes too close
 * to the previous one. useLocation seeds the first fix that has an altitude. populateTracker
 * smooths position with a Kalman filter and altitude with a moving average, then rejects
 * implausible jumps through an ordered list of checks. Accepted fixes update speed, distance and
 * vertical-meter statistics and may be marked for saving. State across calls lives in the location
 * fields and the altitude list, so one instance must receive fixes in time order.
 */
package com.lorvidor.android.corelibrary.tracker;

import android.content.Context;
import android.location.Location;

import com.lorvidor.android.corelibrary.database.models.TrackerStatistics;
import com.lorvidor.android.corelibrary.tracker.configs.TrackerConstants;
import com.lorvidor.android.corelibrary.tracker.configs.TrackerSharedPreferencesManager;
import com.lorvidor.android.corelibrary.tracker.utils.KalmanFilter;
import com.lorvidor.android.corelibrary.tracker.utils.TrackerCalculatorHelper;
import com.lorvidor.android.corelibrary.tracker.utils.TrackerStatisticsHelper;

import java.util.LinkedList;

public class TrackerLocationListener {

    private TrackerSharedPreferencesManager mSharedPreferencesManager;

    /**
     * Null until the first fix with altitude arrives; after that it is the last accepted fix or
     * the last fix without altitude, and its time is the base for the time-gap check.
     */
    private Location mLastValidLocation;
    /**
     * Last fix that reached the plausibility checks, whether accepted or rejected; it is the
     * reference for the distance gate and for the altitude and speed differences.
     */
    private Location mPrevLocation;
    /**
     * Only points that pass the spacing test in setStatistics are stored here; the seeded first
     * fix is marked saved but not stored.
     */
    private Location mLastDbSavedLocation;
    /**
     * Reference point for vertical meters; it moves only when the altitude change exceeds the
     * configured threshold.
     */
    private Location mLastAltitudeValidLocation;
    private TrackerStatistics mStatistics;

    /**
     * Raw altitudes of accepted fixes, newest first, used for the moving average.
     */
    private LinkedList<Double> mAltitudes;
    /**
     * One filter instance keeps its state across every fix this listener processes.
     */
    private KalmanFilter mKalmanFilter;

    private GpsLocationPointResult mGpsLocationPointResult;

    public TrackerLocationListener(Context context) {
        mSharedPreferencesManager = new TrackerSharedPreferencesManager(context);
        mAltitudes = new LinkedList<Double>();
        mKalmanFilter = new KalmanFilter(5.0f);
    }

    public GpsLocationPointResult onLocationChanged(Location location, TrackerStatistics statistics) {
        mStatistics = statistics;
        // Every helper writes into this field, so it must be replaced before any helper runs.
        mGpsLocationPointResult = new GpsLocationPointResult();

        // Recorded first, because later steps change the coordinates of the same Location object
        // in place.
        setLogData(location.getAltitude(), location.getLatitude(), location.getLongitude());

        // With the default limit of 20 m, a fix reporting 25 m accuracy returns here, before any
        // state is touched.
        if (!location.hasAccuracy() || Float.compare(location.getAccuracy(), mSharedPreferencesManager.getMaxAccuracy()) > 0) {
            setLogData(false, TrackerConstants.LOG_FILTER_CAUSE_MAX_ACCURACY);
            return mGpsLocationPointResult;
        }

        if (mPrevLocation != null) {
            double lastPointDistance = mPrevLocation.distanceTo(location);

            // With the default of 10 m, a fix 8 m from the previous one is dropped without
            // changing any state.
            if (lastPointDistance >= mSharedPreferencesManager.getMinHorizontalDistanceFromLastPoint()) {
                mGpsLocationPointResult.setShouldUseLocationForResortDetection(true);
                useLocation(location);
            } else {
                // When test logging is off, the result stays invalid with a null cause.
                if (TrackerConstants.ENABLE_GPS_TEST_CONFIGURATION_LOGGING) {
                    setLogData(false, TrackerConstants.LOG_FILTER_CAUSE_LAST_POINT_DISTANCE_MIN + " " + lastPointDistance);
                }
            }
        } else {
            // No reference exists yet; mPrevLocation stays null until a fix with altitude is
            // seeded.
            mGpsLocationPointResult.setShouldUseLocationForResortDetection(true);
            useLocation(location);
        }

        return mGpsLocationPointResult;
    }

    private void useLocation(Location location) {
        // Fixes without altitude are ignored until the first fix that has one; that fix becomes
        // both references and is reported as saved.
        if (mLastValidLocation == null) {
            if (location.hasAltitude()) {
                mLastValidLocation = location;
                mPrevLocation = location;

                mGpsLocationPointResult.setPointSavedInDB(true);

                setLogData(true, null);
            } else {
                if (TrackerConstants.ENABLE_GPS_TEST_CONFIGURATION_LOGGING) {
                    setLogData(false, TrackerConstants.LOG_FILTER_CAUSE_NO_ALTITUDE);
                }
            }
        } else {
            // The boolean result is not used here; the outcome reaches the caller through
            // mGpsLocationPointResult.
            populateTracker(location);
        }
    }

    /**
     * @param location Location which was received from the GPS provider
     * @return false, if the location data was filtered out as unreal
     */
    private boolean populateTracker(Location location) {
        // Held in a local because the altitude-less branch reassigns the field.
        Location lastValidLocation = mLastValidLocation;
        boolean lastPointSaved = true;
        // Read before smoothAltitudeValue overwrites the altitude, so the list keeps raw readings
        // rather than averages of averages.
        double prevAltitude = location.getAltitude();

        // A fix without altitude becomes the distance and time reference but updates no statistics
        // and leaves mPrevLocation unchanged. Before that happens, the previous fix is pinned as
        // the vertical reference if it had an altitude.
        if (!location.hasAltitude()) {
            if (mLastAltitudeValidLocation == null && mLastValidLocation.hasAltitude()) {
                mLastAltitudeValidLocation = mLastValidLocation;
            }
            // Set this location for last valid location to precess next valid location
            mLastValidLocation = location;

            setLogData(true, null);
        } else {
            // Both steps change the Location before the distances are measured, so every check and
            // statistic uses the smoothed values.
            applyKalmanFilter(location);
            smoothAltitudeValue(location);

            // Get distances between prev last valid location, and last Location
            float distanceFromLastValidPosition = location.distanceTo(lastValidLocation);
            float distanceFromPrevPosition = location.distanceTo(mPrevLocation);

            boolean isUnrealLocationData = hasUnrealLocationData(distanceFromPrevPosition,
                    distanceFromLastValidPosition, location);

            // A rejected fix still becomes the comparison point for the next fix, but its altitude
            // is kept out of the average and no statistics change.
            if (isUnrealLocationData) {
                mPrevLocation = location;
                lastPointSaved = false;
            } else {
                // Keep the raw altitude for smoothing the next points
                mAltitudes.addFirst(prevAltitude);

                // Or if data good, add to mPrevLocation for check new data next update
                mPrevLocation = location;

                setStatistics(location, distanceFromPrevPosition, distanceFromLastValidPosition);

                setLogData(true, null);
            }
        }

        return lastPointSaved;
    }

    /**
     * smoothed - Kalman Filter
     *
     * @param location Some provider Location
     */
    private void applyKalmanFilter(Location location) {
        // Writes the filtered latitude, longitude and accuracy back into the caller's Location
        // object.
        mKalmanFilter.process(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                location.getTime());

        location.setLatitude(mKalmanFilter.getLatitude());
        location.setLongitude(mKalmanFilter.getLongitude());
        location.setAccuracy(mKalmanFilter.getAccuracy());
    }

    /**
     * Averages the current raw altitude with up to N-1 earlier accepted altitudes, where N is the
     * configured number of smoothed points. N must be at least 1: with 0, removeLast runs on an
     * empty list and LinkedList throws NoSuchElementException.
     */
    private void smoothAltitudeValue(Location location) {
        // Get Altitude from Input location
        double altitude = location.getAltitude();

        // Remove last value of altitude if count of altitude reached the configured number of smoothed points
        if (mAltitudes.size() > mSharedPreferencesManager.getNumberOfSmoothedPoints() - 1) {
            // Only one entry is dropped per call, so the list stays bounded at N. Rejected fixes
            // also pass through here without adding an entry, so they can shrink the list.
            mAltitudes.removeLast();
        }

        double sumAltitudes = 0;

        for (Double altitudeInList : mAltitudes) {
            sumAltitudes += altitudeInList;
        }

        // Example: list [100, 102] and current 104 gives (100 + 102 + 104) / 3 = 102.
        sumAltitudes += altitude;

        // Set the smoothed value for input location
        location.setAltitude(sumAltitudes / (mAltitudes.size() + 1));
    }

    private void setStatistics(Location location, float distanceFromPrevPosition,
                               float distanceFromLastValidPosition) {
        // The calls run in this order: altitude, speed, total distance, then the save decision.
        // mLastValidLocation is reassigned only at the end because calculateAltitude may still
        // read the previous value.
        TrackerStatisticsHelper statisticsHelper = new TrackerStatisticsHelper(mStatistics);

        calculateAltitude(location, statisticsHelper);

        TrackerCalculatorHelper.calculateSpeed(location.getSpeed(), statisticsHelper);
        TrackerCalculatorHelper.calculateDistanceTotal(distanceFromLastValidPosition, statisticsHelper);

        // -1 means nothing has been saved since the seed, so the first accepted point is always
        // marked saved.
        float distanceFromPrevDbPosition = -1;

        if (mLastDbSavedLocation != null) {
            distanceFromPrevDbPosition = location.distanceTo(mLastDbSavedLocation);
        }

        // Saving only points that are far enough apart (to decrease amount of DB data)
        if (distanceFromPrevDbPosition < 0 ||
                distanceFromPrevDbPosition >= mSharedPreferencesManager.getMinHorizontalDistanceFromLastPoint()) {
            // Save current location
            mLastDbSavedLocation = location;

            mGpsLocationPointResult.setPointSavedInDB(true);
        }

        // Save current location as last valid location (for next location updates)
        mLastValidLocation = location;
    }

    private boolean hasUnrealLocationData(double distanceFromPrevPosition,
                                          float distanceFromLastValidPosition, Location location) {
        CharSequence GPSFilterCauseMessage;
        // Compares against mPrevLocation, which may be a rejected fix. The time offset, in
        // contrast, is measured from the last valid fix.
        double altitudeDiff = Math.abs(location.getAltitude() - mPrevLocation.getAltitude());
        long timeOffset = location.getTime() - mLastValidLocation.getTime();
        // Location speeds are in metres per second.
        float speedDiff = Math.abs(location.getSpeed() - mPrevLocation.getSpeed());

        GPSFilterCauseMessage = getUnrealLocationDataCause(distanceFromPrevPosition, altitudeDiff,
                distanceFromLastValidPosition, timeOffset, location.getSpeed(), speedDiff);

        boolean isUnrealLocationData = GPSFilterCauseMessage != null;

        if (isUnrealLocationData) {
            setLogData(false, GPSFilterCauseMessage);
        }

        return isUnrealLocationData;
    }

    /**
     * The checks run in order and the first match wins. With defaults, a fix passes only if it is
     * 10 to 50 m from the previous fix, within 10 m of its altitude, at least 20 m from the last
     * valid fix, below about 27.8 m/s, within about 2.8 m/s of the previous speed, and at least
     * 1000 ms after the last valid fix.
     */
    private CharSequence getUnrealLocationDataCause(double distanceFromPrevPosition,
                                                    double altitudeDiff, float distanceFromLastValidPosition,
                                                    long timeOffset, float speed, float speedDiff) {
        CharSequence GPSFilterCauseMessage = null;

        if (Double.compare(distanceFromPrevPosition,
                mSharedPreferencesManager.getMaxHorizontalDistanceFromLastPoint()) > 0) {
            GPSFilterCauseMessage = TrackerConstants.LOG_FILTER_CAUSE_LAST_POINT_DISTANCE_MAX
                    + " " + distanceFromPrevPosition;
        } else if (Double.compare(distanceFromPrevPosition,
                mSharedPreferencesManager.getMinHorizontalDistanceFromLastPoint()) < 0) {
            GPSFilterCauseMessage = TrackerConstants.LOG_FILTER_CAUSE_LAST_POINT_DISTANCE_MIN
                    + " " + distanceFromPrevPosition;
        } else if (Double.compare(altitudeDiff,
                mSharedPreferencesManager.getMaxVerticalDistanceFromLastPoint()) > 0) {
            GPSFilterCauseMessage = TrackerConstants.LOG_FILTER_CAUSE_MAX_ALTITUDE_DIFF;
        } else if (Float.compare(distanceFromLastValidPosition,
                mSharedPreferencesManager.getMinValidPointDistance()) < 0) {
            GPSFilterCauseMessage = TrackerConstants.LOG_FILTER_CAUSE_LAST_VALID_POINT_DISTANCE
                    + " " + distanceFromLastValidPosition;
        } else if (Float.compare(speed, mSharedPreferencesManager.getMaxSpeed() / 3.6f) > 0) {
            GPSFilterCauseMessage = TrackerConstants.LOG_FILTER_CAUSE_MAX_SPEED;
        } else if (Float.compare(speedDiff,
                mSharedPreferencesManager.getMaxSpeedDifferenceLastPoint() / 3.6f) > 0) {
            GPSFilterCauseMessage = TrackerConstants.LOG_FILTER_CAUSE_MIN_DIFF_SPEED
                    + " " + speedDiff;
        } else if (timeOffset < mSharedPreferencesManager.getMinTimeGap()) {
            GPSFilterCauseMessage = TrackerConstants.LOG_FILTER_CAUSE_TIME_OFFSET
                    + " " + timeOffset;
        }

        return GPSFilterCauseMessage;
    }

    /**
     * Updates the vertical statistics when the altitude changed enough since the last altitude point
     *
     * @param location input location
     */
    private void calculateAltitude(Location location,
                                   TrackerStatisticsHelper statisticsHelper) {

        // Falls back to the previous valid fix the first time, since mLastValidLocation has not
        // yet been replaced.
        if (mLastAltitudeValidLocation == null) {
            mLastAltitudeValidLocation = mLastValidLocation;
        }

        double altitudeDiff = Math.abs(location.getAltitude() - mLastAltitudeValidLocation.getAltitude());

        // Small changes do not move the reference, so they add up until the threshold is crossed.
        // With a 3 m threshold, two 2 m climbs are counted together as one 4 m lift.
        if (altitudeDiff <= mSharedPreferencesManager.getMinVerticalDistanceFromLastValidAltitudePoint()) {
            return;
        }

        //set top altitude
        TrackerCalculatorHelper.calculateTopAltitude(location.getAltitude(), statisticsHelper);

        //Calculate
        if (location.getAltitude() < mLastAltitudeValidLocation.getAltitude()) {
            TrackerCalculatorHelper.calculateVerticalMeterPiste(altitudeDiff, statisticsHelper);
        } else {
            TrackerCalculatorHelper.calculateVerticalMeterLift(altitudeDiff, statisticsHelper);
        }

        // v total
        TrackerCalculatorHelper.calculateVerticalMeterTotal(altitudeDiff, statisticsHelper);

        //Set last altitude point
        mLastAltitudeValidLocation = location;
    }

    /**
     * Overload for the outcome: validity and filter cause.
     */
    private void setLogData(boolean pointValid, CharSequence GPSFilterCauseMessage) {
        mGpsLocationPointResult.setPointValid(pointValid);
        mGpsLocationPointResult.setGPSFilterCauseMessage(GPSFilterCauseMessage);
    }

    /**
     * Overload for the raw coordinates shown in logs.
     */
    private void setLogData(double altitude, double latitude, double longitude) {
        mGpsLocationPointResult.setAltitudeForLog(altitude);
        mGpsLocationPointResult.setLatitudeForLog(latitude);
        mGpsLocationPointResult.setLongitudeForLog(longitude);
    }
}

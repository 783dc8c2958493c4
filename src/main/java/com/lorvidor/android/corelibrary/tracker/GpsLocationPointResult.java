/*
 * Carries the outcome of filtering one GPS fix: whether it was accepted, whether it was marked for
 * saving, whether it may be used for resort detection, the raw coordinates for logging, and why it
 * was rejected. TrackerLocationListener creates a new instance for every fix and fills it in
 * through the setters; any field it leaves alone keeps the Java default of false, 0 or null.
 */
package com.lorvidor.android.corelibrary.tracker;

public class GpsLocationPointResult {

    private boolean shouldUseLocationForResortDetection;
    /**
     * Set for the first seeded fix and for accepted fixes at least the minimum horizontal distance
     * from the last saved point.
     */
    private boolean mIsPointSavedInDB;
    /**
     * Stays false when a filter branch records no cause, for example when test logging is switched
     * off.
     */
    private boolean mIsPointValid;
    /**
     * These three values are captured before the Kalman filter and altitude smoothing change the
     * Location, so they hold the provider's raw readings.
     */
    private double mAltitudeForLog;
    private double mLatitudeForLog;
    private double mLongitudeForLog;

    /**
     * Null for accepted points; for some causes the measured value is appended after a space, such
     * as the cause tag followed by " 62.5".
     */
    private CharSequence mGPSFilterCauseMessage;

    public boolean isPointSavedInDB() {
        return mIsPointSavedInDB;
    }

    public void setPointSavedInDB(boolean isPointSavedInDB) {
        mIsPointSavedInDB = isPointSavedInDB;
    }

    public boolean isPointValid() {
        return mIsPointValid;
    }

    public void setPointValid(boolean isPointValid) {
        mIsPointValid = isPointValid;
    }

    public double getAltitudeForLog() {
        return mAltitudeForLog;
    }

    public void setAltitudeForLog(double altitudeForLog) {
        mAltitudeForLog = altitudeForLog;
    }

    public boolean shouldUseLocationForResortDetection() {
        return shouldUseLocationForResortDetection;
    }

    public void setShouldUseLocationForResortDetection(boolean useLocation) {
        shouldUseLocationForResortDetection = useLocation;
    }

    public CharSequence getGPSFilterCauseMessage() {
        return mGPSFilterCauseMessage;
    }

    public void setGPSFilterCauseMessage(CharSequence GPSFilterCauseMessage) {
        mGPSFilterCauseMessage = GPSFilterCauseMessage;
    }

    public double getLatitudeForLog() {
        return mLatitudeForLog;
    }

    public void setLatitudeForLog(double latitude) {
        mLatitudeForLog = latitude;
    }

    public double getLongitudeForLog() {
        return mLongitudeForLog;
    }

    public void setLongitudeForLog(double longitude) {
        mLongitudeForLog = longitude;
    }
}

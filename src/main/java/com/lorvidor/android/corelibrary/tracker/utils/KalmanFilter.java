package com.lorvidor.android.corelibrary.tracker.utils;

/**
 * Simple one-dimensional Kalman filter for smoothing location fixes.
 */
public class KalmanFilter {

    /**
     * default speed
     */
    public static final float KALMAN_FILTER_DEFAULT_METER_PER_SECOND = 5.0f;

    /**
     * user movement speed in meters per second
     */
    private float mMetresPerSecond;

    /**
     * Meaningful only after the first process call. Before that the getters return 0.0.
     */
    private long mTimestamp;
    private double mLatitude;
    private double mLongitude;

    // variance is negative if filter is not initiated
    private float mVariance;

    // lowest accuracy (in metres) accepted by the filter
    private final float MIN_ACCURACY = 1;

    /**
     * @param metricsPerSecond user movement speed in meters per second
     */
    public KalmanFilter(float metricsPerSecond) {
        this.mMetresPerSecond = metricsPerSecond;

        // A negative variance marks the filter as not initiated, so the first process call seeds
        // position from the raw fix.
        mVariance = -1;
    }

    /**
     * Return value of latitude field.
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Return value of longitude field.
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Return maximum radius, where user location exist. Return {@code Float.NaN} value if this filter
     * is not initiated.
     */
    public float getAccuracy() {
        return (float) Math.sqrt(mVariance);
    }

    /**
     * Fixes with accuracy below one metre are treated as exactly one metre, so K stays below 1.
     */
    public void process(double measuredLatitude, double measuredLongitude, float accuracy, long timeStampInMillis) {

        // protect bad accuracy
        if (accuracy < 1) accuracy = MIN_ACCURACY;

        // initialise
        if (mVariance < 0) {
            // set initial values
            mTimestamp = timeStampInMillis;

            mLatitude = measuredLatitude;
            mLongitude = measuredLongitude;

            mVariance = accuracy * accuracy;

        } else {

            // A fix that is not newer than the last one neither grows the variance nor moves the
            // timestamp, but it is still blended in.
            long durationInMillis = timeStampInMillis - mTimestamp;

            // uncertainty grows with the time elapsed since the last fix
            if (durationInMillis > 0) {
                // Variance grows by time in seconds times speed squared. For example, 2000 ms at 5
                // m/s adds 2000 * 25 / 1000 = 50 m².
                mVariance += durationInMillis * mMetresPerSecond * mMetresPerSecond / 1000;
                mTimestamp = timeStampInMillis;
            }

            // Kalman gain matrix K = Covarariance * Inverse(Covariance + MesaurementVariance)
            // NB: because K is dimensionless,
            // it doesn't matter that variance has different units to lat and lon
            float K = mVariance / (mVariance + accuracy * accuracy);

            // apply K
            mLatitude += (double) K * (measuredLatitude - mLatitude);
            mLongitude += (double) K * (measuredLongitude - mLongitude);

            // new Covarariance  matrix is (IdentityMatrix - K) * Covarariance
            mVariance *= 1 - K;
        }
    }

}

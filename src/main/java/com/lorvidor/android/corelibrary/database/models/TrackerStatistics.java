/*
 * Persistable model built on ModelAbstract. init registers twelve columns: a long primary key,
 * seven double measures and four long time values, each non-key column defaulting to "0". The
 * typed getters and setters reach those columns by name through getDouble, getLong and setValue.
 * Beside them sit plain fields for running accumulators and a direction value, which init never
 * registers. getInstance makes a new, empty instance with the same name.
 */
package com.lorvidor.android.corelibrary.database.models;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;

/**
 * Statistics of one tracker session: distance, speeds, altitudes and times. The values live in
 * the tracker_statistics columns; the accumulators used while a session runs are kept in memory
 * only. Apps extend it to add their own columns.
 */
public class TrackerStatistics extends ModelAbstract {

    private static final long serialVersionUID = 1L;

    /**
     * Every name carries the tracker_statistics_ prefix. COLUMN_END_TIME backs the getStopTime and
     * setStopTime accessors.
     */
    public static final String COLUMN_ID = "tracker_statistics_id", COLUMN_START_TIME = "tracker_statistics_start_time",
            COLUMN_END_TIME = "tracker_statistics_end_time", COLUMN_PAUSE_ENTER_TIME = "tracker_statistics_pause_enter_time",
            COLUMN_TOTAL_TIME = "tracker_statistics_total_time", COLUMN_TOP_SPEED = "tracker_statistics_top_speed",
            COLUMN_AVG_SPEED = "tracker_statistics_avg_speed", COLUMN_TOP_ALTITUDE = "tracker_statistics_top_altitude",
            COLUMN_DISTANCE_TOTAL = "tracker_statistics_distance_total", COLUMN_ALTITUDE_TOTAL = "tracker_statistics_altitude_total",
            COLUMN_ALTITUDE_UP = "tracker_statistics_altitude_up", COLUMN_ALTITUDE_DOWN = "tracker_statistics_altitude_down";

    /**
     * Not registered in init, so these never go through setValue and start at 0 on every new
     * instance.
     */
    private double mAccumulatedAverageSpeed, mAcumulatedAltitudeUp, mAcumulatedAltitudeDown;
    private long mAverageSpeedAccumulationCounter;
    /**
     * Also a plain field, not a column; it defaults to 0.
     */
    private int mDirectionTendancy;
    /**
     * Kept so that getInstance can pass the same name to the new instance's constructor.
     */
    private final String mName;

    public TrackerStatistics(String name) {
        super(name);
        mName = name;
    }

    @Override
    public ModelAbstract getInstance() {
        // Returns a fresh instance with only the name carried over; neither column values nor
        // accumulators are copied.
        return new TrackerStatistics(mName);
    }

    @Override
    protected void init() {
        // The id is registered first, as a long primary key with no default.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(TYPE_LONG).setPrimaryKey());
        // The seven measures are doubles with default "0", so a row written without one of them
        // holds 0.
        for (String column : new String[] { COLUMN_TOP_SPEED, COLUMN_AVG_SPEED, COLUMN_TOP_ALTITUDE, COLUMN_DISTANCE_TOTAL,
                COLUMN_ALTITUDE_TOTAL, COLUMN_ALTITUDE_UP, COLUMN_ALTITUDE_DOWN }) {
            addColumn(getColumnDescriptor().setColumnName(column).setColumnType(TYPE_DOUBLE).setDefaultValue("0"));
        }
        // The four time values are longs, also defaulting to "0".
        for (String column : new String[] { COLUMN_START_TIME, COLUMN_END_TIME, COLUMN_PAUSE_ENTER_TIME, COLUMN_TOTAL_TIME }) {
            addColumn(getColumnDescriptor().setColumnName(column).setColumnType(TYPE_LONG).setDefaultValue("0"));
        }
    }

    /**
     * The getters below read by column name, so they stay valid only while init registers the same
     * names.
     */
    public double getAvgSpeed() {
        return getDouble(COLUMN_AVG_SPEED);
    }

    public double getTopSpeed() {
        return getDouble(COLUMN_TOP_SPEED);
    }

    public double getDistanceTotal() {
        return getDouble(COLUMN_DISTANCE_TOTAL);
    }

    public long getStartTime() {
        return getLong(COLUMN_START_TIME);
    }

    /**
     * Reads COLUMN_END_TIME; the method name and the column name differ.
     */
    public long getStopTime() {
        return getLong(COLUMN_END_TIME);
    }

    public long getPauseEnterTime() {
        return getLong(COLUMN_PAUSE_ENTER_TIME);
    }

    public long getTotalTime() {
        return getLong(COLUMN_TOTAL_TIME);
    }

    public double getTopAltitude() {
        return getDouble(COLUMN_TOP_ALTITUDE);
    }

    public double getAltitudeUp() {
        return getDouble(COLUMN_ALTITUDE_UP);
    }

    public double getAltitudeDown() {
        return getDouble(COLUMN_ALTITUDE_DOWN);
    }

    public double getAltitudeTotal() {
        return getDouble(COLUMN_ALTITUDE_TOTAL);
    }

    /**
     * Each setter writes through setValue by column name and returns its result, keeping
     * setValue's ColumnNotFoundException in the signature.
     */
    public ModelAbstract setAvgSpeed(double avgSpeed) throws ColumnNotFoundException {
        return setValue(COLUMN_AVG_SPEED, avgSpeed);
    }

    public ModelAbstract setTopSpeed(double topSpeed) throws ColumnNotFoundException {
        return setValue(COLUMN_TOP_SPEED, topSpeed);
    }

    public ModelAbstract setDistanceTotal(double distanceTotal) throws ColumnNotFoundException {
        return setValue(COLUMN_DISTANCE_TOTAL, distanceTotal);
    }

    public ModelAbstract setStartTime(long startTime) throws ColumnNotFoundException {
        return setValue(COLUMN_START_TIME, startTime);
    }

    /**
     * Writes COLUMN_END_TIME, the column that getStopTime reads.
     */
    public ModelAbstract setStopTime(long stopTime) throws ColumnNotFoundException {
        return setValue(COLUMN_END_TIME, stopTime);
    }

    public ModelAbstract setPauseEnterTime(long pauseEnterTime) throws ColumnNotFoundException {
        return setValue(COLUMN_PAUSE_ENTER_TIME, pauseEnterTime);
    }

    public ModelAbstract setTotalTime(long totalTime) throws ColumnNotFoundException {
        return setValue(COLUMN_TOTAL_TIME, totalTime);
    }

    public ModelAbstract setTopAltitude(double topAltitude) throws ColumnNotFoundException {
        return setValue(COLUMN_TOP_ALTITUDE, topAltitude);
    }

    public ModelAbstract setAltitudeUp(double altitudeUp) throws ColumnNotFoundException {
        return setValue(COLUMN_ALTITUDE_UP, altitudeUp);
    }

    public ModelAbstract setAltitudeDown(double altitudeDown) throws ColumnNotFoundException {
        return setValue(COLUMN_ALTITUDE_DOWN, altitudeDown);
    }

    public ModelAbstract setAltitudeTotal(double altitudeTotal) throws ColumnNotFoundException {
        return setValue(COLUMN_ALTITUDE_TOTAL, altitudeTotal);
    }

    /**
     * The accumulator accessors below touch only the plain fields, with no column lookup and no
     * exception.
     */
    public double getAccumulatedAverageSpeed() {
        return mAccumulatedAverageSpeed;
    }

    public void setAccumulatedAverageSpeed(double accumulatedAverageSpeed) {
        mAccumulatedAverageSpeed = accumulatedAverageSpeed;
    }

    public long getAverageSpeedAccumulationCounter() {
        return mAverageSpeedAccumulationCounter;
    }

    public void setAverageSpeedAccumulationCounter(long averageSpeedAccumulationCounter) {
        // A count kept alongside mAccumulatedAverageSpeed; both are set only from outside this
        // class.
        mAverageSpeedAccumulationCounter = averageSpeedAccumulationCounter;
    }

    public double getAcumulatedAltitudeUp() {
        return mAcumulatedAltitudeUp;
    }

    public void setAcumulatedAltitudeUp(double acumulatedAltitudeUp) {
        mAcumulatedAltitudeUp = acumulatedAltitudeUp;
    }

    public double getAcumulatedAltitudeDown() {
        return mAcumulatedAltitudeDown;
    }

    public void setAcumulatedAltitudeDown(double acumulatedAltitudeDown) {
        mAcumulatedAltitudeDown = acumulatedAltitudeDown;
    }

    public int getDirectionTendancy() {
        return mDirectionTendancy;
    }

    /**
     * Only stores the value; nothing in this class reads it.
     */
    public void setDirectionTendancy(int directionTendancy) {
        mDirectionTendancy = directionTendancy;
    }
}

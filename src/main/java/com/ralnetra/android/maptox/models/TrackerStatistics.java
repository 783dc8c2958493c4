/*
 * Maps one row of the tracker_statistics table onto the statistics model of the core library,
 * adding some running values that live only in memory. The constructor passes the table name to
 * ModelAbstract. init registers the columns: primary key first, then the tracker foreign key, then
 * the measurements. Each getter and setter reads or writes one column through getDouble, getLong
 * or setValue. The altitude accessors and the schema both pick their column names through three
 * selector methods, which switch on SessionManager's snow flag.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.manager.SessionManager;

public class TrackerStatistics extends com.lorvidor.android.corelibrary.database.models.TrackerStatistics
{

	/**
	 * NAME is the table name given to the base constructor, and each COLUMN_ constant is a column
	 * name prefixed with that table name. Not every constant becomes a column: of each
	 * altitude/vertical-meter pair only the one picked by a selector is added, and the four
	 * piste/lift columns are added only in snow mode.
	 */
	public static final String NAME = "tracker_statistics",

	COLUMN_ID = "tracker_statistics_id", COLUMN_START_TIME = "tracker_statistics_start_time", COLUMN_END_TIME = "tracker_statistics_end_time", COLUMN_PAUSE_ENTER_TIME = "tracker_statistics_pause_enter_time", COLUMN_TOTAL_TIME = "tracker_statistics_total_time", COLUMN_TOP_SPEED = "tracker_statistics_top_speed", COLUMN_TOP_ALTITUDE = "tracker_statistics_top_altitude", COLUMN_DISTANCE_TOTAL = "tracker_statistics_distance_total", COLUMN_IS_SAVED = "tracker_statistics_is_saved", COLUMN_AVG_SPEED = "tracker_statistics_avg_speed",

	COLUMN_ALTITUDE_TOTAL = "tracker_statistics_altitude_total",
	COLUMN_ALTITUDE_UP = "tracker_statistics_altitude_up", COLUMN_ALTITUDE_DOWN = "tracker_statistics_altitude_down",

	// Snow
	COLUMN_DISTANCE_PISTE = "tracker_statistics_distance_piste", COLUMN_DISTANCE_LIFT = "tracker_statistics_distance_lift",
			COLUMN_RIDDEN_PISTES = "tracker_statistics_ridden_pistes", COLUMN_RIDDEN_LIFTS = "tracker_statistics_ridden_lifts", COLUMN_VERTICAL_METER_TOTAL = "tracker_statistics_vertical_meter_total", COLUMN_VERTICAL_METER_LIFT = "tracker_statistics_vertical_meter_lift",
			COLUMN_VERTICAL_METER_PISTE = "tracker_statistics_vertical_meter_piste", COLUMN_TRACKER_ID = "tracker_statistics_tracker_id";

	private static final long serialVersionUID = -6767143291772752326L;

	/**
	 * These running values are plain fields that init never registers as columns, so getDouble and
	 * setValue do not reach them. A new instance starts them at 0.
	 */
	private double mAccumulatedAverageSpeed, mAcumulatedAltitudeUp, mAcumulatedAltitudeDown;
	private long mAverageSpeedAccumulationCounter;
	/**
	 * This is also held only in memory and starts at 0 on each new instance.
	 */
	private int mDirectionTendancy = 0;

	public TrackerStatistics()
	{
		super(NAME);
	}

	/**
	 * Adds the tracker_statistics_tracker_id column, which references tracker_id in the tracker
	 * table and defaults to "0". init calls this right after the primary key, so this column comes
	 * second in the schema.
	 */
	public void setForeignKeys()
	{
		addColumn(getColumnDescriptor().setColumnName(COLUMN_TRACKER_ID).setColumnType(1).setForeignKey("tracker", "tracker_id").setDefaultValue("0"));
	}

	@Override
	public TrackerStatistics getInstance()
	{
		// Returns a fresh, empty TrackerStatistics of this subclass, not the core library's base
		// type.
		return new TrackerStatistics();
	}

	/**
	 * Returns the vertical-meter total column when SessionManager reports the snow app, and the
	 * plain altitude total column otherwise. init, getAltitudeTotal and setAltitudeTotal all
	 * resolve the column through this method each time they run. They therefore name a column that
	 * exists only while the flag keeps the value it had when init ran.
	 */
	public static String AltitudeTotalColumn()
	{
		return SessionManager.isCurrentAppSnow() ? COLUMN_VERTICAL_METER_TOTAL : COLUMN_ALTITUDE_TOTAL;
	}

	/**
	 * This is the same switch for climbing: in snow mode, upward metres map to the lift
	 * vertical-meter column.
	 */
	public static String AltitudeUpColumn()
	{
		return SessionManager.isCurrentAppSnow() ? COLUMN_VERTICAL_METER_LIFT : COLUMN_ALTITUDE_UP;
	}

	/**
	 * This is the same switch for descending: in snow mode, downward metres map to the piste
	 * vertical-meter column.
	 */
	public static String AltitudeDownColumn()
	{
		return SessionManager.isCurrentAppSnow() ? COLUMN_VERTICAL_METER_PISTE : COLUMN_ALTITUDE_DOWN;
	}

	protected void init()
	{
		// The primary key is registered first, before the foreign key and the measurement columns.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(1).setPrimaryKey());

		setForeignKeys();

		// These three columns are named through the selectors, so the schema holds exactly one of
		// each altitude/vertical-meter pair, and each defaults to "0".
		addColumn(getColumnDescriptor().setColumnName(AltitudeDownColumn()).setColumnType(3).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(AltitudeUpColumn()).setColumnType(3).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(AltitudeTotalColumn()).setColumnType(3).setDefaultValue("0"));

		// A row is flagged as saved (default "1") unless a caller writes otherwise.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_SAVED).setColumnType(0).setDefaultValue("1"));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_TOP_SPEED).setColumnType(3).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_AVG_SPEED).setColumnType(3).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_TOP_ALTITUDE).setColumnType(3).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_DISTANCE_TOTAL).setColumnType(3).setDefaultValue("0"));

		// Snow specific
		if (SessionManager.isCurrentAppSnow())
		{
			// The piste/lift distances and the ridden counts exist only in snow mode, and no
			// accessor in this class reads or writes them.
			addColumn(getColumnDescriptor().setColumnName(COLUMN_DISTANCE_PISTE).setColumnType(3).setDefaultValue("0"));

			addColumn(getColumnDescriptor().setColumnName(COLUMN_DISTANCE_LIFT).setColumnType(3).setDefaultValue("0"));

			addColumn(getColumnDescriptor().setColumnName(COLUMN_RIDDEN_LIFTS).setColumnType(0).setDefaultValue("0"));

			addColumn(getColumnDescriptor().setColumnName(COLUMN_RIDDEN_PISTES).setColumnType(0).setDefaultValue("0"));
		}

		// The four time columns use the same type code as the id and tracker columns, and each
		// defaults to "0".
		addColumn(getColumnDescriptor().setColumnName(COLUMN_TOTAL_TIME).setColumnType(1).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_START_TIME).setColumnType(1).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_END_TIME).setColumnType(1).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_PAUSE_ENTER_TIME).setColumnType(1).setDefaultValue("0"));

	}

	@Override
	public double getAvgSpeed()
	{
		return getDouble(COLUMN_AVG_SPEED);
	}

	@Override
	public double getTopSpeed()
	{
		return getDouble(COLUMN_TOP_SPEED);
	}

	@Override
	public double getDistanceTotal()
	{
		return getDouble(COLUMN_DISTANCE_TOTAL);
	}

	@Override
	public long getStartTime()
	{
		return getLong(COLUMN_START_TIME);
	}

	@Override
	public long getStopTime()
	{
		return getLong(COLUMN_END_TIME);
	}

	@Override
	public long getPauseEnterTime()
	{
		return getLong(COLUMN_PAUSE_ENTER_TIME);
	}

	@Override
	public long getTotalTime()
	{
		return getLong(COLUMN_TOTAL_TIME);
	}

	@Override
	public double getTopAltitude()
	{
		return getDouble(COLUMN_TOP_ALTITUDE);
	}

	@Override
	public double getAltitudeDown()
	{
		// The column is resolved at call time, so in snow mode this reads the piste vertical
		// metres.
		return getDouble(AltitudeDownColumn());
	}

	@Override
	public double getAltitudeUp()
	{
		return getDouble(AltitudeUpColumn());
	}

	@Override
	public double getAltitudeTotal()
	{
		return getDouble(AltitudeTotalColumn());
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setAvgSpeed(double) */
	@Override
	public ModelAbstract setAvgSpeed(double avgSpeed) throws ColumnNotFoundException
	{
		// Like every setter below, this hands the value to setValue under its column name and
		// returns what setValue returns. It is declared to throw ColumnNotFoundException.
		return setValue(COLUMN_AVG_SPEED, avgSpeed);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setTopSpeed(double) */
	@Override
	public ModelAbstract setTopSpeed(double topSpeed) throws ColumnNotFoundException
	{
		return setValue(COLUMN_TOP_SPEED, topSpeed);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setDistanceTotal(double) */
	@Override
	public ModelAbstract setDistanceTotal(double distanceTotal) throws ColumnNotFoundException
	{
		return setValue(COLUMN_DISTANCE_TOTAL, distanceTotal);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setStartTime(long) */
	@Override
	public ModelAbstract setStartTime(long startTime) throws ColumnNotFoundException
	{
		return setValue(COLUMN_START_TIME, startTime);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setStopTime(long) */
	@Override
	public ModelAbstract setStopTime(long stopTime) throws ColumnNotFoundException
	{
		return setValue(COLUMN_END_TIME, stopTime);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setPauseEnterTime(long) */
	@Override
	public ModelAbstract setPauseEnterTime(long resumeTime) throws ColumnNotFoundException
	{
		// The value always lands in the pause-enter column, whatever the parameter name suggests.
		return setValue(COLUMN_PAUSE_ENTER_TIME, resumeTime);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setTotalTime(long) */
	@Override
	public ModelAbstract setTotalTime(long time) throws ColumnNotFoundException
	{
		return setValue(COLUMN_TOTAL_TIME, time);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setTopAltitude(double) */
	@Override
	public ModelAbstract setTopAltitude(double altitude) throws ColumnNotFoundException
	{
		return setValue(COLUMN_TOP_ALTITUDE, altitude);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setAltitudeUp(double) */
	@Override
	public ModelAbstract setAltitudeUp(double altitudeUp) throws ColumnNotFoundException
	{
		// In snow mode this writes the lift vertical-meter column, matching what getAltitudeUp
		// reads.
		return setValue(AltitudeUpColumn(), altitudeUp);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setAltitudeDown(double) */
	@Override
	public ModelAbstract setAltitudeDown(double altitudeDown) throws ColumnNotFoundException
	{
		return setValue(AltitudeDownColumn(), altitudeDown);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setAltitudeTotal(double) */
	@Override
	public ModelAbstract setAltitudeTotal(double altitudeTotal) throws ColumnNotFoundException
	{
		return setValue(AltitudeTotalColumn(), altitudeTotal);
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#getAccumulatedAverageSpeed() */
	@Override
	public double getAccumulatedAverageSpeed()
	{
		// The value comes straight from the in-memory field, not from a column.
		return mAccumulatedAverageSpeed;
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setAccumulatedAverageSpeed(double) */
	@Override
	public void setAccumulatedAverageSpeed(double acumulatedAverageSpeed)
	{
		mAccumulatedAverageSpeed = acumulatedAverageSpeed;
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#getAverageSpeedAccumulationCounter() */
	@Override
	public long getAverageSpeedAccumulationCounter()
	{
		return mAverageSpeedAccumulationCounter;
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setAverageSpeedAccumulationCounter(long) */
	@Override
	public void setAverageSpeedAccumulationCounter(long averageSpeedAccumulationCounter)
	{
		// The counter is never tied to mAccumulatedAverageSpeed here. Any averaging that pairs the
		// two happens in callers.
		mAverageSpeedAccumulationCounter = averageSpeedAccumulationCounter;
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#getAcumulatedAltitudeUp() */
	@Override
	public double getAcumulatedAltitudeUp()
	{
		return mAcumulatedAltitudeUp;
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setAcumulatedAltitudeUp(double) */
	@Override
	public void setAcumulatedAltitudeUp(double acumulatedAltitudeUp)
	{
		mAcumulatedAltitudeUp = acumulatedAltitudeUp;
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#getAcumulatedAltitudeDown() */
	@Override
	public double getAcumulatedAltitudeDown()
	{
		return mAcumulatedAltitudeDown;
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setAcumulatedAltitudeDown(double) */
	@Override
	public void setAcumulatedAltitudeDown(double acumulatedAltitudeDown)
	{
		mAcumulatedAltitudeDown = acumulatedAltitudeDown;
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#getDirectionTendancy() */
	@Override
	public int getDirectionTendancy()
	{
		return mDirectionTendancy;
	}

	/* (non-Javadoc)
	 * @see com.lorvidor.android.corelibrary.database.models.TrackerStatistics#setDirectionTendancy(int) */
	@Override
	public void setDirectionTendancy(int directionTendancy)
	{
		// The value is stored as given, with no range check on the int.
		mDirectionTendancy = directionTendancy;
	}

}

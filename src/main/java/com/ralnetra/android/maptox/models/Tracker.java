/*
 * Declares the tracker table to the ModelAbstract base and adds two plain Java fields, a start
 * date and a list of tracker ids, that init does not register as columns. The constructor passes
 * NAME to the base class. init registers the id, user, session, resort, season, status, flag and
 * timestamp columns, and getInstance returns a new empty Tracker. getTrackerId and getResortId
 * read two of those columns back.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

import java.util.List;

/**
 * Represents row in database - track (recording).
 * 
 */
public class Tracker extends ModelAbstract {

	// CONSTANTS
	private static final long serialVersionUID = 1L;

	public static final String NAME = "tracker";

	public static final String COLUMN_ID = NAME + "_id";

	public static final String COLUMN_USER_ID = NAME + "_user_id";

	public static final String COLUMN_SESSION_ID = NAME + "_session_id";

	public static final String COLUMN_RESORT_ID = NAME + "_resort_id";

	public static final String COLUMN_SEASON_ID = NAME + "_season_id";

	public static final String COLUMN_STATUS = NAME + "_status";
	
	public static final String COLUMN_IS_COMMITED = NAME + "_is_commited";

	public static final String COLUMN_IS_CHANGED = NAME + "_is_changed";

	public static final String COLUMN_IS_FACEBOOK_POSTED = NAME + "_is_facebook_posted";

	public static final String COLUMN_IS_TWITTER_POSTED = NAME + "_is_twitter_posted";

	public static final String COLUMN_NOT_SYNCED_COUNT = NAME + "_not_synced_count";
	
	//DEPRECATED
	public static final String COLUMN_CREATED_AT_DEPRECATED = NAME + "_created_at";
	
	public static final String COLUMN_UPADTED_AT_DEPRECATED = NAME + "_updated_at";

	/**
	 * Only these _NEW timestamp names are registered in init, and their values are literals not
	 * prefixed with NAME, unlike the _DEPRECATED names above.
	 */
	public static final String COLUMN_CREATED_AT_NEW = "column_created_at_new";
	
	public static final String COLUMN_UPADTED_AT_NEW = "column_upadted_at_new";
	
	// FIELDS
	private long mStartDate;

	/**
	 * Held only on this object and not registered as a column; the getter returns the same list
	 * reference the setter received, which may be null.
	 */
	private List<Long> mCumulativeTrackerIdsList;

	// OTHER FUNCTIONS
	public long getStartDate() {
		return mStartDate;
	}

	public void setStartDate(long startDate) {
		this.mStartDate = startDate;
	}

	public List<Long> getCumulativeTrackerIdsList() {
		return mCumulativeTrackerIdsList;
	}

	public void setCumulativeTrackerIdsList(List<Long> cumulativeTrackerIdsList) {
		this.mCumulativeTrackerIdsList = cumulativeTrackerIdsList;
	}

	public Tracker() {
		super(NAME);
	}

	@Override
	protected void init() {
		// The tracker id is a primary key with auto-increment turned off, so its value is not
		// generated and has to be set on the row.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ID)
				.setColumnType(1)
				.disableAutoIncrement()
				.setPrimaryKey());
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_USER_ID)
				.setColumnType(0)
				.setForeignKey("users", "user_id")
				.setDefaultValue("0"));
		// The session id is declared as a foreign key to area_box_id and defaults to -1, unlike
		// the 0 default of the other id columns.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_SESSION_ID)
				.setColumnType(0)
				.setForeignKey("area_box", "area_box_id")
				.setDefaultValue(String.valueOf(-1)));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_RESORT_ID)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_SEASON_ID)
				.setColumnType(0)
				.setDefaultValue("0"));
		// New rows default to the status string running; the four flag columns that follow default
		// to 0.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_STATUS)
				.setColumnType(2)
				.setDefaultValue("running"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_IS_COMMITED)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_IS_CHANGED)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_IS_FACEBOOK_POSTED)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_IS_TWITTER_POSTED)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_CREATED_AT_NEW)
				.setColumnType(1)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_UPADTED_AT_NEW)
				.setColumnType(1)
				.setDefaultValue("0"));
	}

	@Override
	public Tracker getInstance() {
		return new Tracker();
	}

	public long getTrackerId() {
		return this.getLong(COLUMN_ID);
	}

	public int getResortId() {
		return this.getInt(COLUMN_RESORT_ID);
	}

}

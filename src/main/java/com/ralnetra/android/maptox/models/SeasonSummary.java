/*
 * Describes one season_summary row to the ModelAbstract base. The constructor passes NAME to the
 * base class. init registers each column with a type code and, except for the auto-id primary key,
 * a default of "0". getInstance gives the base class a new empty SeasonSummary when it needs
 * another object of this type.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class SeasonSummary extends ModelAbstract {

	private static final long serialVersionUID = 4578590703883530192L;

	public static final String NAME = "season_summary";

	/**
	 * Every column name starts with NAME, so changing NAME renames all the columns of this table
	 * as well as the table itself.
	 */
	public static final String COLUMN_AUTO_ID = NAME + "_auto_id";

	public static final String COLUMN_ID = NAME + "_id";

	public static final String COLUMN_USER_ID = NAME + "_user_id";

	public static final String COLUMN_APP_SCOPE = NAME + "_app_scope";

	public static final String COLUMN_SEASON = NAME + "_season";

	public static final String COLUMN_DISTANCE_TOTAL = NAME + "_distance_total";

	public static final String COLUMN_TOP_SPEED = NAME + "_top_speed";

	public static final String COLUMN_AWARDINGS = NAME + "_awardings";

	public static final String COLUMN_DAYS = NAME + "_days";

	public static final String COLUMN_CREATED_AT = NAME + "_created_at";

	public static final String COLUMN_UPDATED_AT = NAME + "_updated_at";

	public static final String COLUMN_POINTS_TOTAL = NAME + "_points_total";

	public static final String COLUMN_COUPONS_TOTAL = NAME + "_coupons_total";

	public static final String COLUMN_ALTITUDE_TOTAL = NAME + "_altitude_total";

	public static final String COLUMN_DURATION_TOTAL = NAME + "_duration_total";

	// OTHER FUNCTIONS
	public SeasonSummary() {
		super(NAME);
	}

	@Override
	protected void init() {
		// The auto-id is the only primary key here; COLUMN_ID is a separate column with default 0,
		// so the two values need not match.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_AUTO_ID)
				.setColumnType(0)
				.setPrimaryKey());
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ID)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_USER_ID)
				.setColumnType(0)
				.setDefaultValue("0"));
		// App scope, season, created_at and updated_at are registered with type code 2, not the 0
		// used for the id and total columns.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_APP_SCOPE)
				.setColumnType(2)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_SEASON)
				.setColumnType(2)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_DISTANCE_TOTAL)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_TOP_SPEED)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_AWARDINGS)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_DAYS)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_CREATED_AT)
				.setColumnType(2)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_UPDATED_AT)
				.setColumnType(2)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_POINTS_TOTAL)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_COUPONS_TOTAL)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ALTITUDE_TOTAL)
				.setColumnType(0)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_DURATION_TOTAL)
				.setColumnType(0)
				.setDefaultValue("0"));
	}

	/**
	 * Returns a new, empty instance rather than a copy, so no column values carry over from this
	 * row.
	 */
	@Override
	public ModelAbstract getInstance() {
		return new SeasonSummary();
	}

}

/*
 * Declares the selected_resort table to the ModelAbstract base: the constructor hands NAME to the
 * base class, and init registers an auto-id primary key plus a user id column.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

/**
 * Represents row from database that contains user selected resort to track.
 * 
 */
public class SelectedResort extends ModelAbstract {

	// CONSTANTS
	private static final long serialVersionUID = 1L;

	public static final String NAME = "selected_resort";

	public static final String COLUMN_AUTO_ID = NAME + "_auto_id";

	public static final String COLUMN_RESORT_ID = NAME + "_resort_id";

	public static final String COLUMN_USER_ID = NAME + "_user_id";

	// OTHER FUNCTIONS
	public SelectedResort() {
		super(NAME);
	}

	@Override
	protected void init() {
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_AUTO_ID)
				.setColumnType(0)
				.setPrimaryKey());
		// The user id is declared as a foreign key to user_id in the users table and defaults to 0
		// when no value is set.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_USER_ID)
				.setColumnType(0)
				.setForeignKey("users", "user_id")
				.setDefaultValue("0"));
	}

	@Override
	public SelectedResort getInstance() {
		return new SelectedResort();
	}

}

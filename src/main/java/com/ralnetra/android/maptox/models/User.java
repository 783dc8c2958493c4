/*
 * Describes the users table for the ORM. The constructor binds the table name, and init registers
 * each column with a type code and, for some, a default. getInstance produces empty copies, and
 * getEmailAddress reads the stored email column as a string.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class User extends ModelAbstract
{

	/**
	 * NAME is the table name passed to the base constructor. Every column constant is prefixed
	 * with "user_".
	 */
	public static final String NAME = "users",
			// User
			COLUMN_USER_ID = "user_id", COLUMN_SHORTNAME = "user_shortname", COLUMN_AUTO_ID = "user_auto_id", COLUMN_PASSWORD = "user_password", COLUMN_EMAIL = "user_email", COLUMN_NAME = "user_first_name", COLUMN_SURNAME = "user_surname", COLUMN_GENDER = "user_gender", COLUMN_BIRTHDAY = "user_birthday", COLUMN_HOME_COUNTRY = "user_home_country", COLUMN_RIDER_TYPE = "user_rider_type", COLUMN_USER_TYPE = "user_user_type", COLUMN_FACEBOOK = "user_facebook", COLUMN_FACEBOOK_USER_ID = "user_facebook_user_id", COLUMN_FACEBOOK_EXPIRES = "user_facebook_expires";

	private static final long serialVersionUID = 1L;

	public User()
	{
		super(NAME);
	}

	@Override
	protected void init()
	{
		// The primary key is the auto id column, not user_id. user_id is a separate column that
		// defaults to "0".
		addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());

		addColumn(getColumnDescriptor().setColumnName(COLUMN_USER_ID).setColumnType(0).setDefaultValue("0"));

		// Columns registered without setDefaultValue, such as this one, get no explicit default
		// from this model.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_PASSWORD).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_EMAIL).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_NAME).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_SURNAME).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_SHORTNAME).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_GENDER).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_BIRTHDAY).setColumnType(0).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_HOME_COUNTRY).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_RIDER_TYPE).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_USER_TYPE).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_FACEBOOK).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_FACEBOOK_USER_ID).setColumnType(2));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_FACEBOOK_EXPIRES).setColumnType(2));
	}

	@Override
	public User getInstance()
	{
		// Returns a new, empty User, which has the same table name and columns as this one.
		return new User();
	}

	public String getEmailAddress()
	{

		return getString(COLUMN_EMAIL);
	}
}

/*
 * Declares the sponsorship_descriptions table to the ModelAbstract base: init registers an auto-id
 * primary key, a sponsorship id and four columns without defaults, and getInstance returns a new
 * empty instance.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class SponsorshipDescription extends ModelAbstract {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "sponsorship_descriptions";

	/**
	 * These column names are literals rather than NAME plus a suffix, and their prefixes differ
	 * (sponsorships_description, sponsorship_description, sponsorship), so renaming NAME does not
	 * affect them.
	 */
	public static final String COLUMN_AUTO_ID = "sponsorships_description_auto_id";

	public static final String COLUMN_SPONSORSHIP_ID = "sponsorship_description_sponsorship_id";

	public static final String COLUMN_LANGUAGE = "sponsorship_description_language";

	public static final String COLUMN_NAME = "sponsorships_description_name";

	public static final String COLUMN_DESCRIPTION = "sponsorship_description_description";

	public static final String COLUMN_REDEEMING_CONDITIONS = "sponsorship_redeeming_conditions";

	public SponsorshipDescription() {
		super(NAME);
	}

	@Override
	protected void init() {
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_AUTO_ID)
				.setColumnType(0)
				.setPrimaryKey());
		// The foreign key is built from Sponsorship.NAME and Sponsorship.COLUMN_ID, so renaming
		// either constant there also changes this reference.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_SPONSORSHIP_ID)
				.setColumnType(0)
				.setForeignKey(Sponsorship.NAME, Sponsorship.COLUMN_ID)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_LANGUAGE)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_NAME)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_DESCRIPTION)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_REDEEMING_CONDITIONS)
				.setColumnType(2));
	}

	@Override
	public SponsorshipDescription getInstance() {
		return new SponsorshipDescription();
	}

}

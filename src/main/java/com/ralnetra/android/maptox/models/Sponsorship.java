/*
 * Declares the sponsorships table to the ModelAbstract base. The constructor passes NAME to the
 * base class, and init registers sixteen columns with type codes, foreign keys and defaults.
 * getInstance returns a new empty Sponsorship, and getQuestTitle reads a value under a name that
 * init does not register.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;
import com.ralnetra.android.maptox.pojos.SponsorshipKindEnum;

public class Sponsorship extends ModelAbstract {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "sponsorships";

	public static final String COLUMN_AUTO_ID = NAME + "_auto_id";

	public static final String COLUMN_PIN_ID = NAME + "_pin_id";

	public static final String COLUMN_QUEST_ID = NAME + "_quest_id";

	public static final String COLUMN_AREA_ID = NAME + "_area_id";

	public static final String COLUMN_ID = NAME + "_id";

	public static final String COLUMN_SPONSOR_NAME = NAME + "_sponsor_name";

	/**
	 * Unlike the other column names, this one is a literal and does not start with NAME
	 * ("sponsorships"), so renaming NAME leaves it unchanged.
	 */
	public static final String COLUMN_SPONSOR_ADDRESS = "sponsorship_sponsor_address";

	public static final String COLUMN_KIND = NAME + "_kind";

	public static final String COLUMN_SHARE_CODE = NAME + "_share_code";

	public static final String COLUMN_CAN_WIN_MULTIPLE_TIMES = NAME + "_can_win_multiple_times";

	public static final String COLUMN_CREATED_AT = NAME + "_created_at";

	public static final String COLUMN_UPDATED_AT = NAME + "_updated_at";

	public static final String COLUMN_STARTS_AT = NAME + "_starts_at";

	public static final String COLUMN_ENDS_AT = NAME + "_ends_at";

	public static final String COLUMN_LATITUDE = NAME + "_latitude";

	public static final String COLUMN_LONGITUDE = NAME + "_longitude";

	public Sponsorship() {
		super(NAME);
	}

	@Override
	protected void init() {
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_AUTO_ID)
				.setColumnType(0)
				.setPrimaryKey());
		// Pin, quest and area ids are declared as foreign keys into pins, quest and area_box
		// respectively, each defaulting to 0.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_PIN_ID)
				.setColumnType(0)
				.setForeignKey("pins", "id")
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_QUEST_ID)
				.setColumnType(0)
				.setForeignKey("quest", "quest_id")
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_AREA_ID)
				.setColumnType(0)
				.setForeignKey("area_box", "area_box_id")
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ID)
				.setColumnType(0)
				.setDefaultValue("0"));
		// Sponsor name, sponsor address and share code are registered without a default value.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_SPONSOR_NAME)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_SPONSOR_ADDRESS)
				.setColumnType(2));
		// The default kind is computed on each init call from SponsorshipKindEnum's default entry,
		// whose index is turned into a decimal string; for example an index of 2 becomes "2".
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_KIND)
				.setColumnType(0)
				.setDefaultValue(Integer.toString(
						SponsorshipKindEnum.getDefaultSponsorshipKindEnum().getIndex())));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_SHARE_CODE)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_CAN_WIN_MULTIPLE_TIMES)
				.setColumnType(0)
				.setDefaultValue("0"));
		// Created, updated, start and end times share type code 1 and default to 0, while latitude
		// and longitude below use type code 3.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_CREATED_AT)
				.setColumnType(1)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_UPDATED_AT)
				.setColumnType(1)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_STARTS_AT)
				.setColumnType(1)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ENDS_AT)
				.setColumnType(1)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_LATITUDE)
				.setColumnType(3)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_LONGITUDE)
				.setColumnType(3)
				.setDefaultValue("0"));
	}

	@Override
	public Sponsorship getInstance() {
		return new Sponsorship();
	}

	/**
	 * Reads quest_description_title, a key that is not among the columns init registers for this
	 * model.
	 */
	public String getQuestTitle() {
		final String QUEST_TITLE = "quest_description_title";
		return this.getString(QUEST_TITLE);
	}

}

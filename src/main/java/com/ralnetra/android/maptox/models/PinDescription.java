/*
 * Maps the pin_descriptions table, which holds the text for a pin. Each row has a name, a
 * description, an achievement-instructions text and a language value. Pin reads the name and
 * description columns through getName and getDescription.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class PinDescription extends ModelAbstract {

	public PinDescription() {
		super(NAME);
	}

	public static final String NAME = "pin_descriptions";

	public static final String COLUMN_PIN_ID = "pin_description_pin_id";
	public static final String COLUMN_GROUP_ID = "pin_description_groupId";
	public static final String COLUMN_LANGUAGE = "pin_description_language";
	public static final String COLUMN_NAME = "pin_description_name";
	public static final String COLUMN_TEXT_ACHIEVEMENT_INSTRUCTIONS = "pin_description_text_achieved";
	public static final String COLUMN_DESCRIPTION = "pin_description_description";

	private static final long serialVersionUID = 1L;

	@Override
	protected void init() {
		// Links each row to a pin through Pin's id column, not its auto id. This table registers
		// no primary key of its own.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_PIN_ID).setColumnType(0).setForeignKey(Pin.NAME, Pin.COLUMN_PIN_ID).setDefaultValue("0"));
		// The group id defaults to -1, not the 0 used by the other numeric defaults in these
		// models.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_GROUP_ID).setColumnType(0).setDefaultValue("-1"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LANGUAGE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_NAME).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_TEXT_ACHIEVEMENT_INSTRUCTIONS).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_DESCRIPTION).setColumnType(2));
	}

	@Override
	public PinDescription getInstance() {
		return new PinDescription();
	}
}

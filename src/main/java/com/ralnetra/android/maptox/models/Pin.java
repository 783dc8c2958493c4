/*
 * Maps the pins table for the ORM base class. The constructor hands the base class the table name,
 * init registers each column with a type code and an optional default, and the typed getters read
 * values back by column name. Several getters read columns this table never declares: the
 * awarding_ values, and the name and description columns of PinDescription. Those getters only
 * carry data when the row loaded into the model includes those columns. Interface members that
 * have no pin meaning, such as the quest, task and season ids, return a constant 0.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;
import com.ralnetra.android.maptox.interfaces.IBasePinDetails;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;

public class Pin extends ModelAbstract implements IBasePinDetails, IPinAwardingCompletedTask {

	public Pin() {
		// NAME is a compile-time constant, so it can be used here even though it is declared below
		// the constructor.
		super(NAME);
	}

	/**
	 * Table name given to the superclass. PinDescription also uses it as the target of its foreign
	 * key.
	 */
	public static final String NAME = "pins";
	// Column 1
	public static final String COLUMN_AUTO_ID = "pins_auto_id";
	/**
	 * Pin id as carried in the data, separate from the auto id primary key. Both getId and
	 * getPinId read this column, and PinDescription's foreign key points at it rather than at the
	 * auto id.
	 */
	public static final String COLUMN_PIN_ID = "id";
	public static final String COLUMN_GROUP_ID = "groupId";

	public static final String COLUMN_GLOBAL = "global";
	public static final String COLUMN_HIDDEN = "pins_hidden";
	public static final String COLUMN_DELIVERABLE = "deliverable";

	// Column 7
	public static final String COLUMN_URL = "pins_URL";
	public static final String COLUMN_LEVEL = "pins_level";
	public static final String COLUMN_LEVEL_MAX = "pins_level_max";
	public static final String COLUMN_ORDER = "pins_pin_order";
	public static final String COLUMN_POINTS = "pins_points";
	public static final String COLUMN_REVISION = "pins_revision";
	public static final String COLUMN_LATITUDE = "pins_latitude";

	// Column 14
	public static final String COLUMN_LONGITUDE = "pins_longitude";
	public static final String COLUMN_CREATED_AT = "pins_created_at";
	public static final String COLUMN_UPDATED_AT = "pins_updated_at";
	public static final String COLUMN_DIFFICULTY = "pins_difficulty";
	public static final String COLUMN_CATEGORY = "pins_category";
	public static final String COLUMN_RULE_GROUP = "rulegroup";
	public static final String COLUMN_RULE = "rule";
	public static final String COLUMN_IS_LOCATION_BASED = "column_is_location_based";

	private static final long serialVersionUID = 3552588821954318661L;

	@Override
	protected void init() {
		// Column 1
		addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_PIN_ID).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_GROUP_ID).setColumnType(0).setDefaultValue("0"));

		addColumn(getColumnDescriptor().setColumnName(COLUMN_GLOBAL).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_HIDDEN).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_DELIVERABLE).setColumnType(0).setDefaultValue("0"));

		// Column 7
		addColumn(getColumnDescriptor().setColumnName(COLUMN_URL).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LEVEL).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LEVEL_MAX).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ORDER).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_POINTS).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_REVISION).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LATITUDE).setColumnType(3).setDefaultValue("0"));

		// Column 14
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LONGITUDE).setColumnType(3).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_CREATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_UPDATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_DIFFICULTY).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_CATEGORY).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_RULE_GROUP).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_RULE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_LOCATION_BASED).setColumnType(0).setDefaultValue("0"));
	}

	@Override
	public Pin getInstance() {
		return new Pin();
	}

	@Override
	public long getCouponId() {
		// Reads an awarding column that init does not declare, so it depends on the loaded row
		// including it. The other awarding getters below follow the same pattern.
		return getLong("awarding_coupon_id");
	}

	@Override
	public String getLogoUrl() {
		return getString(Pin.COLUMN_URL);
	}

	@Override
	public int getId() {
		return getInt(Pin.COLUMN_PIN_ID);
	}

	@Override
	public String getName() {
		// Takes the name from PinDescription's column, so the pin must have been loaded together
		// with its description values.
		return getString(PinDescription.COLUMN_NAME);
	}

	@Override
	public int getPinId() {
		// Same value as getId, exposed under the interface's pin-specific name.
		return getId();
	}

	/**
	 * A pin carries no quest or task, so this and getTaskId report 0.
	 */
	@Override
	public int getQuestId() {
		return 0;
	}

	@Override
	public int getTaskId() {
		return 0;
	}

	@Override
	public int getPoints() {
		return getInt(Pin.COLUMN_POINTS);
	}

	@Override
	public int isAwardingRead() {
		return getInt("awarding_is_read");
	}

	@Override
	public int isAwardingSaved() {
		return getInt("awarding_is_saved");
	}

	@Override
	public int getAreaId() {
		return getInt("awarding_area_id");
	}

	@Override
	public int getUserId() {
		return getInt("awarding_user_id");
	}

	@Override
	public long getCollectTime() {
		return getLong("awarding_collect_time");
	}

	@Override
	public String getDescription() {
		return getString(PinDescription.COLUMN_DESCRIPTION);
	}

	@Override
	public String getIconUrl() {
		// Icon and logo share the single URL column.
		return getLogoUrl();
	}

	@Override
	public int getMinLevel() {
		// The level range comes straight from the level and level-max columns, both of which
		// default to 0.
		return getInt(COLUMN_LEVEL);
	}

	@Override
	public int getMaxLevel() {
		return getInt(COLUMN_LEVEL_MAX);
	}

	@Override
	public int getAwardingId() {
		return getInt("awarding_id");
	}

	@Override
	public int getSeasonId() {
		return 0;
	}

	@Override
	public long getUpdatedAt() {
		return getLong(Pin.COLUMN_UPDATED_AT);
	}

	@Override
	public String getCategory() {
		return getString(Pin.COLUMN_CATEGORY);
	}

	/**
	 * Flag kept only on this object; it is not among the columns registered in init.
	 */
	private boolean isReadTemp;

	public boolean isReadTemp() {
		return isReadTemp;
	}

	public void setReadTemp(boolean c_isReadTemp) {
		isReadTemp = c_isReadTemp;
	}
}

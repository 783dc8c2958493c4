/*
 * Declares the task table to the ModelAbstract base, with its task id as primary key, a quest id
 * foreign key, an icon URL, a rule and two timestamps. getCompletedTaskId reads one extra value
 * outside that schema.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class Task extends ModelAbstract {

	private static final long serialVersionUID = 6358114268473783533L;

	public static final String NAME = "task";

	public static final String COLUMN_ID = NAME + "_id";

	public static final String COLUMN_QUEST_ID = NAME + "_quest_id";

	public static final String COLUMN_ICON_URL = NAME + "_icon_url";

	public static final String COLUMN_RULE = NAME + "_rule";

	public static final String COLUMN_CREATED_AT = NAME + "_created_at";

	public static final String COLUMN_UPDATED_AT = NAME + "_updated_at";

	// OTHER FUNCTIONS
	public Task() {
		super(NAME);
	}

	@Override
	protected void init() {
		// Unlike the auto-id models, this table uses the task id itself as the primary key, and
		// TaskDescription's foreign key points at it.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ID)
				.setColumnType(0)
				.setPrimaryKey());
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_QUEST_ID)
				.setColumnType(0)
				.setForeignKey("quest", "quest_id")
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ICON_URL)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_RULE)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_CREATED_AT)
				.setColumnType(1)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_UPDATED_AT)
				.setColumnType(1)
				.setDefaultValue("0"));
	}

	@Override
	public Task getInstance() {
		return new Task();
	}

	/**
	 * Reads completed_task_id as an int; that name is not among the columns init registers.
	 */
	public int getCompletedTaskId() {
		final String COLUMN_COMPLETED_TASK_ID = "completed_task_id";
		return this.getInt(COLUMN_COMPLETED_TASK_ID);
	}

}

/*
 * Declares the task_description table to the ModelAbstract base: init registers a primary key id,
 * a task id foreign key and four columns with no default, and getInstance returns a new empty
 * instance.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class TaskDescription extends ModelAbstract {

	private static final long serialVersionUID = 1082505296053524436L;

	public static final String NAME = "task_description";

	public static final String COLUMN_ID = NAME + "_id";

	public static final String COLUMN_TASK_ID = NAME + "_task_id";

	public static final String COLUMN_LANGUAGE = NAME + "_language";

	public static final String COLUMN_TITLE = NAME + "_title";

	public static final String COLUMN_DESCRIPTION = NAME + "_description";

	public static final String COLUMN_ACHIEVEMENT_INSTRUCTIONS = NAME + "_achievement_instructions";

	// OTHER FUNCTIONS
	public TaskDescription() {
		super(NAME);
	}

	@Override
	protected void init() {
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ID)
				.setColumnType(0)
				.setPrimaryKey());
		// The foreign key is built from Task.NAME and Task.COLUMN_ID, so it resolves to task_id in
		// the task table and follows any rename of those constants.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_TASK_ID)
				.setColumnType(0)
				.setForeignKey(Task.NAME, Task.COLUMN_ID)
				.setDefaultValue("0"));
		// Language, title, description and achievement instructions share type code 2 and have no
		// default value.
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_LANGUAGE)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_TITLE)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_DESCRIPTION)
				.setColumnType(2));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ACHIEVEMENT_INSTRUCTIONS)
				.setColumnType(2));
	}

	@Override
	public TaskDescription getInstance() {
		return new TaskDescription();
	}

}

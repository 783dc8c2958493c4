/*
 * Declares the ORM model for the lifts table. It holds an integer primary key, a lift id
 * defaulting to "0", name, type and import-source columns, and a version defaulting to "0";
 * getInstance returns a new empty Lift.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class Lift extends ModelAbstract {
    private static final long serialVersionUID = 1L;

    public static final String COLUMN_AUTO_ID   = "lift_auto_id";
    public static final String COLUMN_LIFT_ID   = "lift_id";
    public static final String COLUMN_RESORT_ID = "lift_resort_id";
    public static final String COLUMN_NAME      = "lift_name";
    public static final String COLUMN_TYPE      = "lift_type";
    public static final String COLUMN_IMPORTED_FROM = "lift_imported_from";
    public static final String COLUMN_VERSION   = "lift_version";

    public static final String NAME             = "lifts";

    public Lift() {
        super(NAME);
    }

    @Override
    protected void init() {
        addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());
        // This lift id, not the auto id, is the column that LiftPoints rows reference through
        // their foreign key.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_LIFT_ID).setColumnType(0).setDefaultValue("0"));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_NAME).setColumnType(2));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_TYPE).setColumnType(2));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_IMPORTED_FROM).setColumnType(2));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_VERSION).setColumnType(1).setDefaultValue("0"));
    }

    @Override
    public Lift getInstance() {
        return new Lift();
    }
}

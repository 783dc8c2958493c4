/*
 * Declares the ORM model for lift_points, where each row holds a lift reference, a polygon index
 * and a latitude/longitude pair, all defaulting to "0". Implementing Comparable on the index lets
 * a collection of points be sorted into index order with the standard sort methods.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class LiftPoints extends ModelAbstract implements Comparable<LiftPoints>{
    private static final long serialVersionUID = 1L;

    public static final String COLUMN_AUTO_ID   = "lift_point_id";
    public static final String COLUMN_LIFT_ID   = "lift_point_lift_id";
    public static final String COLUMN_RESORT_ID = "lift_point_resort_id";
    public static final String COLUMN_INDEX     = "lift_point_polygon_index";
    public static final String COLUMN_LATITUDE  = "lift_point_polygon_latitude";
    public static final String COLUMN_LONGITUDE = "lift_point_polygon_longitude";

    public static final String NAME             = "lift_points";

    public LiftPoints() {
        super(NAME);
    }

    @Override
    protected void init() {
        addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());
        // References Lift.COLUMN_LIFT_ID rather than Lift's auto id, so points attach to a lift by
        // its lift id value.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_LIFT_ID).setColumnType(0)
                .setForeignKey(Lift.NAME, Lift.COLUMN_LIFT_ID).setDefaultValue("0"));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_INDEX).setColumnType(0).setDefaultValue("0"));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_LATITUDE).setColumnType(3).setDefaultValue("0"));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_LONGITUDE).setColumnType(3).setDefaultValue("0"));
    }

    @Override
    public LiftPoints getInstance() {
        return new LiftPoints();
    }

    // LiftPoints are sorted in ascending order of their index
    @Override
    public int compareTo(LiftPoints liftPoints) {
        // Compares with explicit branches instead of subtracting, so large long indexes cannot
        // overflow an int result. For example, index 2 against 5 gives -1, and 5 against 5 gives
        // 0.
        return (getLong(COLUMN_INDEX) < liftPoints.getLong(COLUMN_INDEX) ? -1 :
                (getLong(COLUMN_INDEX) == liftPoints.getLong(COLUMN_INDEX) ? 0 : 1));
    }
}

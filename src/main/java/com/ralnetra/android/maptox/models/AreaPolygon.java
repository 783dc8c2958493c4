/*
 * Describes one row of the area_polygons table to the ORM base class. init registers an own
 * primary key, a link into area_box, an order index and two coordinate columns, and each non-key
 * column defaults to "0". Instances compare by that index, so a list of them can be put in a fixed
 * order with the standard sort methods.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class AreaPolygon extends ModelAbstract implements Comparable<AreaPolygon> {

    private static final long serialVersionUID = -7770933643691315740L;
    public static final String NAME = "area_polygons";
    public static final String COLUMN_ID = "area_polygon_id";
    public static final String COLUMN_AREA_BOX_ID = "area_polygon_area_box_id";
    public static final String COLUMN_INDEX = "area_polygon_index";
    public static final String COLUMN_LATITUDE = "area_polygon_latitude";
    public static final String COLUMN_LONGITUDE = "area_polygon_longitude";

    public AreaPolygon(){
        super(NAME);
    }

    @Override
    protected void init() {

        addColumn(getColumnDescriptor().setColumnName(COLUMN_ID)
                                .setColumnType(0)
                                .setPrimaryKey());

        addColumn(getColumnDescriptor().setColumnName(COLUMN_AREA_BOX_ID)
                                .setColumnType(0)
                                .setForeignKey("area_box", "area_box_id")
                                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_INDEX)
                                .setColumnType(0)
                                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_LATITUDE)
                                .setColumnType(3)
                                .setDefaultValue("0"));

        addColumn(getColumnDescriptor().setColumnName(COLUMN_LONGITUDE)
                                .setColumnType(3)
                                .setDefaultValue("0"));
    }

    /**
     * Returns a new, empty AreaPolygon, so code that holds only the base type can create rows for
     * this exact table.
     */
    @Override
    public AreaPolygon getInstance() {
        return new AreaPolygon();
    }

    /**
     * Orders by descending index. With this index 2 and the other 5, the result is 5 - 2 = 3,
     * which is positive, so this row sorts after the other. Both indexes are read through the base
     * getInt.
     */
    @Override
    public int compareTo(AreaPolygon another) {
        return another.getInt(COLUMN_INDEX)-this.getInt(COLUMN_INDEX);
    }

}

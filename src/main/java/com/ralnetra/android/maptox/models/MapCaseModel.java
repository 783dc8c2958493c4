/*
 * Shared base for map models that adds two column helpers. makeBasicColumn registers a named
 * column of a given type with default "0", and makeForeignKeyColumn registers a reference column
 * pointing at another table's id, also defaulting to "0".
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class MapCaseModel extends ModelAbstract {

    public MapCaseModel(String Name) {
        super(Name);
    }

    @Override
    protected void init() {

    }

    /**
     * Returns null; subclasses such as GeoMarker override it to return real instances.
     */
    @Override
    public ModelAbstract getInstance() {
        return null;
    }

    protected void makeBasicColumn(final String name, final int columnType ) {
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(name).setColumnType(columnType).setDefaultValue("0"));
    }

    protected void makeForeignKeyColumn(final String column, final String foreignTable, final String idColumn ) {
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(column).setColumnType(0).setForeignKey(foreignTable, idColumn).setDefaultValue("0"));
    }

}

/*
 * Declares the ORM model for local_store_description rows, each holding a language, description
 * text, hours text and a category description for one store. The store link is a foreign key to
 * LocalStore.COLUMN_ID with a "0" default. Nothing here makes it unique, so one store can own
 * several rows, for example with different language values.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class LocalStoreDescription extends ModelAbstract {
    private static final long serialVersionUID = 1L;

    public static final String COLUMN_AUTO_ID           = "local_store_description_id"                ;
    public static final String COLUMN_LANGUAGE          = "local_store_description_language"          ;
    public static final String COLUMN_DESCRIPTION       = "local_store_description_text"              ;
    public static final String COLUMN_HOURS             = "local_store_hours_text"                    ;
    public static final String COLUMN_CATEGORY_DESCRIPTION      = "local_store_category_description"           ;
    public static final String COLUMN_LOCAL_STORE_ID    = "local_store_description_local_store_id";

    public static final String NAME = "local_store_description";

    public LocalStoreDescription() {
        super(NAME);
    }

    @Override
    protected void init() {
        addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());
        // Uses LocalStore's constants rather than literals, so renaming the table or its key there
        // carries over to this reference.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_LOCAL_STORE_ID).setColumnType(0).setForeignKey(LocalStore.NAME, LocalStore.COLUMN_ID).setDefaultValue("0"));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_LANGUAGE).setColumnType(2));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_DESCRIPTION).setColumnType(2));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_HOURS).setColumnType(2));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_CATEGORY_DESCRIPTION).setColumnType(2));
    }

    @Override
    public LocalStoreDescription getInstance() {
        return new LocalStoreDescription();
    }

}

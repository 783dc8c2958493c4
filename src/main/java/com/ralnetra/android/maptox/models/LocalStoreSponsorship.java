/*
 * Declares a link table joining local stores to sponsorships. Besides its own primary key, each
 * row holds one foreign key into local_store and one into sponsorships, both defaulting to "0".
 * Neither reference is declared unique, so a store can have several sponsorship rows and a
 * sponsorship can span several stores.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class LocalStoreSponsorship extends ModelAbstract {
    private static final long serialVersionUID = 1L;

    public static final String COLUMN_AUTO_ID  = "local_store_auto_id";
    public static final String COLUMN_LOCAL_STORE_ID = "local_store_sponsorship_local_store_id";
    public static final String COLUMN_SPONSORSHIP_ID = "local_store_sponsorship_id";

    public static final String NAME = "local_store_sponsorship";

    public LocalStoreSponsorship() {
        super(NAME);
    }

    @Override
    protected void init() {
        addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());
        addColumn(getColumnDescriptor().setColumnName(COLUMN_LOCAL_STORE_ID).setColumnType(0).setForeignKey(LocalStore.NAME, LocalStore.COLUMN_ID).setDefaultValue("0"));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_SPONSORSHIP_ID).setColumnType(0).setForeignKey("sponsorships", "sponsorships_id").setDefaultValue("0"));
    }

    @Override
    public LocalStoreSponsorship getInstance() {
        return new LocalStoreSponsorship();
    }

}

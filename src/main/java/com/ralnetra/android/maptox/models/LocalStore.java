/*
 * Declares the ORM model for local_store. It holds a primary key, an area foreign key into
 * area_box, a partner id, text fields for name, category, address and contact details, created and
 * updated times, and coordinates. The numeric columns other than the key default to "0", while the
 * text columns get no default. LocalStoreDescription and LocalStoreSponsorship point back at
 * COLUMN_ID through their own foreign keys.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class LocalStore extends ModelAbstract {
    private static final long serialVersionUID = -4885420068152341791L;

    public static final String COLUMN_ID             = "local_store_id"         ;
    public static final String COLUMN_AREA_ID        = "local_store_area_id"    ;
    public static final String COLUMN_PARTNER_ID     = "local_store_partner_id" ;

    public static final String COLUMN_CREATED_AT     = "local_store_created_at" ;
    public static final String COLUMN_UPDATED_AT     = "local_Store_updated_at" ;

    public static final String COLUMN_NAME           = "local_store_name"       ;
    public static final String COLUMN_CATEGORY       = "local_store_category"   ;
    public static final String COLUMN_ADDRESS        = "local_store_address"    ;

    public static final String COLUMN_LATITUDE       = "local_store_latitude"   ;
    public static final String COLUMN_LONGITUDE      = "local_store_longitude"  ;

    public static final String COLUMN_EMAIL          = "local_store_email"      ;
    public static final String COLUMN_WEBSITE        = "local_store_website"    ;
    public static final String COLUMN_PHONE          = "local_store_phone"      ;

    /**
     * init does not register this name, so it is not one of the columns this model declares.
     */
    public static final String CUSTOM_COLUMN_SPONSORSHIP_COUNT = "sponsorshipCount";

    public static final String NAME="local_store";

    public LocalStore() {
        super(NAME);
    }

    @Override
    protected void init() {
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_ID         ).setColumnType(0).setPrimaryKey());
        // The area reference targets area_box_id, whereas GeoMarker links to
        // area_box_session_record_id, so the two models join area_box on different columns.
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_AREA_ID    ).setColumnType(0).setForeignKey("area_box", "area_box_id").setDefaultValue("0"));
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_ADDRESS    ).setColumnType(2));
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_CATEGORY   ).setColumnType(2));
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_EMAIL      ).setColumnType(2));
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_NAME       ).setColumnType(2));
        // The partner id shares the key's type code but, unlike the area id, is declared without a
        // foreign key.
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_PARTNER_ID ).setColumnType(0).setDefaultValue("0"));
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_PHONE      ).setColumnType(2));
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_WEBSITE    ).setColumnType(2));

        // Both timestamps share one type code, different from the id columns, and default to "0"
        // when unset.
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_CREATED_AT ).setColumnType(1).setDefaultValue("0"));
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_UPDATED_AT ).setColumnType(1).setDefaultValue("0"));

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_LATITUDE   ).setColumnType(3).setDefaultValue("0"));
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_LONGITUDE  ).setColumnType(3).setDefaultValue("0"));
    }

    @Override
    public LocalStore getInstance() {
        return new LocalStore();
    }

}

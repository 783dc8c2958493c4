/*
 * Describes the branded_info table to the ORM base class. Each row has its own primary key, a
 * numeric link into area_box with default "0", and a set of text-like fields for images, contact
 * details and social or web addresses. Those fields are registered with a shared type code and no
 * default value. The only extra accessor reads the primary key.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class BrandedInfo extends ModelAbstract {

	private static final long serialVersionUID = 853759227859912309L;
    public static final String NAME = "branded_info";
    public static final String COLUMN_AUTO_ID = "branded_info_auto_id";
    public static final String COLUMN_AREA_BOX_ID = "branded_info_area_box_id";
    public static final String COLUMN_TITLE_IMAGE = "branded_info_title_image";
    public static final String COLUMN_PREMIUM_IMAGE = "branded_info_premium_image";
    public static final String COLUMN_RESORT_LOGO_IMAGE = "branded_info_resort_logo_image";
    public static final String COLUMN_CONTACT_NAME = "branded_info_contact_name";
    public static final String COLUMN_PHONE = "branded_info_phone";
    public static final String COLUMN_EMAIL = "branded_info_email";
    public static final String COLUMN_FACEBOOK = "branded_info_facebook";
    public static final String COLUMN_TWITTER = "branded_info_twitter";
    public static final String COLUMN_WEBSITE = "branded_info_website";

    public BrandedInfo() {
        super(NAME);
    }

    @Override
    protected void init() {

        // Only the two id columns get a default. The nine columns after them are registered
        // without setDefaultValue.
        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_AUTO_ID)
                .setColumnType(0)
                .setPrimaryKey());

        // Links to area_box_id, the same target AreaPolygon uses. Awarding's area column points at
        // area_box_session_record_id instead.
        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_AREA_BOX_ID)
                .setColumnType(0)
                .setForeignKey("area_box", "area_box_id")
                .setDefaultValue("0"));

        // Each image and contact column below uses type code 2, which no other file here uses for
        // these fields.
        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_TITLE_IMAGE)
                .setColumnType(2));

        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_PREMIUM_IMAGE)
                .setColumnType(2));

        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_RESORT_LOGO_IMAGE)
                .setColumnType(2));

        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_CONTACT_NAME)
                .setColumnType(2));

        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_PHONE)
                .setColumnType(2));

        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_EMAIL)
                .setColumnType(2));

        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_FACEBOOK)
                .setColumnType(2));

        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_TWITTER)
                .setColumnType(2));

        addColumn(getColumnDescriptor()
                .setColumnName(COLUMN_WEBSITE)
                .setColumnType(2));

    }

    /**
     * Supplies a fresh BrandedInfo so the base class can create rows of this table.
     */
    @Override
    public BrandedInfo getInstance() {
        return new BrandedInfo();
    }

    /**
     * Reads the key with getInt and widens it to long, so the value never goes beyond the int
     * range.
     */
    public long getBrandedInfoAutoId() {
        return getInt(COLUMN_AUTO_ID);
    }
}

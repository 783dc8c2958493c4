/*
 * Describes the coupon_table table to the ORM base class. Its primary key is registered with
 * auto-increment disabled, and it carries links to a sponsorship and a user plus status flags and
 * timestamps, each defaulting to "0". Awarding's coupon foreign key is built from this class's
 * NAME and COLUMN_AUTO_ID. equals and hashCode both use that key alone, so two Coupon objects with
 * the same key are interchangeable in sets and maps.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class Coupon extends ModelAbstract {

    private static final long serialVersionUID = 1L;
    public static final String NAME = "coupon_table";
    public static final String COLUMN_AUTO_ID = "coupon_table_coupon_id";
    public static final String COLUMN_SPONSORSHIP_ID = "coupon_table_coupon_sponsorship_id";
    public static final String COLUMN_USER_ID = "coupon_table_coupon_user_id";
    public static final String COLUMN_IS_COMMITED = "coupon_table_coupon_is_commited";
    public static final String COLUMN_IS_CHANGED = "coupon_table_coupon_changed";
    public static final String COLUMN_IS_REDEEMED = "coupon_table_coupon_is_redeemed";
    public static final String COLUMN_IS_SAVED = "coupon_table_coupon_is_saved";
    public static final String COLUMN_ISSUED_TIME = "coupon_table_coupon_issued_time";
    public static final String COLUMN_REDEEMED_TIME = "coupon_table_coupon_redeemed_time";
    public static final String COLUMN_CREATED_TIME = "coupon_table_coupon_created_time";
    public static final String COLUMN_UPDATED_TIME = "coupon_table_coupon_updated_time";

    /**
     * Not registered in init. It names a value outside the declared columns.
     */
    public static final String CUSTOM_COLUMN_COUPON_COUNT = "coupon_table_custom_column_coupon_count";


    public Coupon(){
        super(NAME);
    }

    @Override
    protected void init() {

        // Auto-increment is disabled here, unlike the other primary keys in these models, and the
        // key uses type code 1 rather than 0.
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_AUTO_ID)
                .setColumnType(1)
                .disableAutoIncrement()
                .setPrimaryKey());

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_SPONSORSHIP_ID)
                .setColumnType(0)
                .setForeignKey("sponsorships", "sponsorships_id")
                .setDefaultValue("0"));

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_USER_ID)
                .setColumnType(0)
                        .setForeignKey("users", "user_id")
                .setDefaultValue("0"));

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_IS_COMMITED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_IS_CHANGED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_IS_REDEEMED)
                .setColumnType(0)
                .setDefaultValue("0"));

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_ISSUED_TIME)
                .setColumnType(1)
                .setDefaultValue("0"));

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_REDEEMED_TIME)
                .setColumnType(1)
                .setDefaultValue("0"));

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_UPDATED_TIME)
                .setColumnType(1)
                .setDefaultValue("0"));

        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_CREATED_TIME)
                .setColumnType(1)
                .setDefaultValue("0"));

        // The saved flag is registered last, after the timestamps. The column order here differs
        // from the order of the constants.
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_IS_SAVED)
                .setColumnType(0)
                .setDefaultValue("0"));
    }

    @Override
    public Coupon getInstance() {
        return new Coupon();
    }

    /**
     * Casts the long key to int, which keeps its low 32 bits. Key 5 hashes to 5, and keys that
     * differ by 2^32 hash alike, which equals still tells apart.
     */
    @Override
    public int hashCode() {
        return (int) getLong(COLUMN_AUTO_ID);
    }

    /**
     * Equality depends only on COLUMN_AUTO_ID. Two coupons with key 0 (the unset default read as
     * long) also compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Coupon other = (Coupon) obj;
        if (getLong(COLUMN_AUTO_ID) !=  other.getLong(COLUMN_AUTO_ID))
            return false;

        return true;
    }

    /**
     * Returns the same key value that equals and hashCode use, boxed as a Long.
     */
    public Long getCouponServerId() {
        return getLong(COLUMN_AUTO_ID);
    }
}

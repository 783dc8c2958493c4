/*
 * Maps a coupon JSON object from the server to a Coupon ORM object, and turns a Coupon back into
 * ContentValues keyed by coupon_table_* columns. getCoupon fills the Coupon through setValue,
 * converting the issued, redeemed, created and updated strings to long times with DateHelper and
 * deriving status flags. getCouponDescription reads the same eleven columns back out of a Coupon.
 * The awarding id is exposed only through its getter and is not copied into the Coupon.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.util.DateHelper;

public class CouponModel {

    @SerializedName("id")
    private long mId;
    @SerializedName("user_id")
    private int mUserId;
    @SerializedName("sponsorship_id")
    private int mSponsorshipId;
    @SerializedName("issued_at")
    private String mIssuedAt;
    @SerializedName("awarding_id")
    private int mAwardingId;
    @SerializedName("redeemed_at")
    private String mRedeemedAt;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("created_at")
    private String mCreatedAt;

    public long getUpdatedDate() {
        return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", this.mUpdatedAt);
    }

    public long getCreatedDate() {
        return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", this.mCreatedAt);
    }

    public long getId() {
        return this.mId;
    }

    public int getAwardingId() { return this.mAwardingId; }

    /**
     * Marks the coupon as unchanged, committed and saved, since it mirrors server state. If any
     * setValue throws ColumnNotFoundException, the trace is printed and the remaining columns are
     * skipped, so the returned Coupon may be only partly filled.
     */
    public Coupon getCoupon() {

        Coupon coupon = new Coupon();

        try {
            coupon.setValue("coupon_table_coupon_id", mId);
            coupon.setValue("coupon_table_coupon_user_id", mUserId);
            coupon.setValue("coupon_table_coupon_sponsorship_id", mSponsorshipId);

            // The redeemed time is kept in a local variable because it also decides the redeemed
            // flag below.
            long redeemedTime = DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mRedeemedAt);
            coupon.setValue("coupon_table_coupon_issued_time",
                    DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mIssuedAt));
            coupon.setValue("coupon_table_coupon_redeemed_time", redeemedTime);
            coupon.setValue("coupon_table_coupon_created_time", getCreatedDate());
            coupon.setValue("coupon_table_coupon_updated_time", getUpdatedDate());

            coupon.setValue("coupon_table_coupon_changed", 0);
            coupon.setValue("coupon_table_coupon_is_commited", 1);
            // Any time of 0 or less counts as not redeemed: 0 or -1 gives 0, and a positive time
            // gives 1.
            coupon.setValue("coupon_table_coupon_is_redeemed", redeemedTime <= 0 ? 0 : 1);
            coupon.setValue("coupon_table_coupon_is_saved", 1);

        } catch (ColumnNotFoundException e) {
            e.printStackTrace();
        }

        return coupon;
    }

    /**
     * Returns an empty ContentValues for a null coupon, so callers never receive null. Otherwise
     * each column is copied with the getter that matches the type used in getCoupon: long for the
     * id and times, int for the rest.
     */
    public static ContentValues getCouponDescription(Coupon coupon) {

        if (coupon == null) {
            return new ContentValues();
        }

        ContentValues contentValue = new ContentValues();
        contentValue.put("coupon_table_coupon_id", coupon.getLong("coupon_table_coupon_id"));
        contentValue.put("coupon_table_coupon_user_id", coupon.getInt("coupon_table_coupon_user_id"));
        contentValue.put("coupon_table_coupon_sponsorship_id", coupon.getInt("coupon_table_coupon_sponsorship_id"));
        contentValue.put("coupon_table_coupon_issued_time", coupon.getLong("coupon_table_coupon_issued_time"));
        contentValue.put("coupon_table_coupon_redeemed_time", coupon.getLong("coupon_table_coupon_redeemed_time"));
        contentValue.put("coupon_table_coupon_created_time", coupon.getLong("coupon_table_coupon_created_time"));
        contentValue.put("coupon_table_coupon_updated_time", coupon.getLong("coupon_table_coupon_updated_time"));
        contentValue.put("coupon_table_coupon_changed", coupon.getInt("coupon_table_coupon_changed"));
        contentValue.put("coupon_table_coupon_is_commited", coupon.getInt("coupon_table_coupon_is_commited"));
        contentValue.put("coupon_table_coupon_is_redeemed", coupon.getInt("coupon_table_coupon_is_redeemed"));
        contentValue.put("coupon_table_coupon_is_saved", coupon.getInt("coupon_table_coupon_is_saved"));
        return contentValue;
    }
}

/*
 * Coupon content for sharing. Every text and URI getter returns null, and the id comes from a
 * private int field.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.coupon;

import android.net.Uri;

import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;

public class CouponShare implements IContentShareable {

    /**
     * Nothing in this class assigns the field, so it keeps its default of 0.
     */
    private int mRedeemCouponAutoId;

    @Override
    public String getPostTitle() {
        return null;
    }

    @Override
    public String getPostDescription() {
        return null;
    }

    @Override
    public String getPostImagePrefix() {
        return null;
    }

    @Override
    public Uri getPostImageURi() {
        return null;
    }

    /**
     * The int id is widened to long to match the interface.
     */
    public long getPostId() {
        return mRedeemCouponAutoId;
    }

}

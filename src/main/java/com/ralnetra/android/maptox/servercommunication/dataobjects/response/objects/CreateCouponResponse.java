/*
 * Holds the CouponModel returned when a coupon is created; the field is null until the setter
 * assigns it.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.CouponModel;

public class CreateCouponResponse extends ServerResponse {

    private CouponModel mCouponModel;

    public CouponModel getCouponModel() {
        return mCouponModel;
    }

    public void setCouponModel(CouponModel  mCouponModel) {
        this.mCouponModel = mCouponModel;
    }

}

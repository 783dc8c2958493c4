/*
 * Response holder with a coupon list and a map from awarding id to coupon server id. Both are
 * stored and returned as given, without copying.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;

import java.util.List;
import java.util.Map;

public class GetCouponsResponse extends ServerResponse {

    /**
     * Null until set.
     */
    private List<Coupon> mCoupons;

    /**
     * Awarding id to coupon server id; null until set.
     */
    private Map<Integer, Long> mAwardingToCouponIds;

    public List<Coupon> getCoupons() {
        return mCoupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        mCoupons = coupons;
    }

    /**
     * Keys are Integer and values Long. A lookup with an int key autoboxes and matches, but a long
     * key would not.
     */
    public Map<Integer, Long> getAwardingToCouponIds() {
        return mAwardingToCouponIds;
    }

    public void setAwardingToCouponIds(Map<Integer, Long> awardingToCouponIds) {
        mAwardingToCouponIds = awardingToCouponIds;
    }
}

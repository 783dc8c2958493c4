/*
 * Reports the result of a pin coupon redeem, or that the user is not logged in.
 */
package com.ralnetra.android.maptox.interfaces;

public interface IPinCouponRedeemPostExecute {
    void onRedeem(boolean success);

    void notLoggedIn();
}

package com.ralnetra.android.maptox.interfaces;

/**
 * Base pin details interface.
 */
public interface IBasePinDetails {
    int getId();

    String getName();

    String getLogoUrl();

    /**
     * Fields shared by pin detail types; the coupon id is a long, unlike the int id.
     */
    long getCouponId();
}

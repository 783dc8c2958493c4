/*
 * Declares an empty class with no members and no superclass.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

public class RedeemPinCouponWithOnlineCodeRequest {
}

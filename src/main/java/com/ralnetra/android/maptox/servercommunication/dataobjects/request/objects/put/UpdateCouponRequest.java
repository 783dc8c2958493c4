/*
 * Authorized PUT to account/coupons/<id> that records a redemption time for the coupon in
 * coupon[redeemed_at]. The reply body is not read; a new empty ServerResponse is returned instead.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put;

import android.content.ContentValues;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.util.DateHelper;

public class UpdateCouponRequest extends PutServerRequest {

	private final long mCouponid;

	public UpdateCouponRequest(
			long couponId) {
		// Only the id is kept; it forms the last path segment of the URL.
		mCouponid = couponId;
	}
	

	@Override
	protected String fullURL() {
		return getBaseUrl() + "account/coupons/" + mCouponid;
	}

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

	@Override
	public ServerResponse getServerResponse() {
		return new ServerResponse();
	}
	
	@Override
	protected ContentValues getUrlEncodedForm() {
		ContentValues contentValues = new ContentValues();
		// The time is taken when the form is built, not when the request object is created.
		long currentDateAndTime = System.currentTimeMillis();
	    // The pattern gives year-month-day, a literal T, hours:minutes:seconds.milliseconds and a
	    // literal Z; the helper's name says it formats in UTC.
	    String dateFormat = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", currentDateAndTime);
	    contentValues.put("coupon[redeemed_at]", dateFormat);
	    ServerRequest.showPayloadContent(contentValues);
		return contentValues;
	}

}

/*
 * Issues a coupon for a sponsorship by posting an authorized URL-encoded form to account/coupons
 * and maps a JSON object reply into a CreateCouponResponse. Optional fields are decided by value:
 * a non-positive awarding id or redeemed time leaves the matching field out of the form.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.CreateCouponResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.CouponModel;
import com.ralnetra.android.maptox.util.DateHelper;

public class CreateCouponRequest extends PostServerRequest{
    private final int mSponsorshipId;
    private final int mAwardingId;
    private final String mIssuedAtTime;
    /**
     * Stays null unless a positive redeemed time was given; that null is what later omits
     * coupon[redeemed_at].
     */
    private String mRedeemedAtTime;

    public CreateCouponRequest(int sponsorshipId, int awardingId, long issuedAtTime,long redeemedAtTime) {
        this.mSponsorshipId = sponsorshipId;
        this.mAwardingId = awardingId;
        this.mIssuedAtTime = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", issuedAtTime);
        // A redeemedAtTime of 0 or less counts as not redeemed, so no timestamp is formatted.
        if (redeemedAtTime > 0)
            this.mRedeemedAtTime = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", redeemedAtTime);
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        final ContentValues values = new ContentValues();
        //Create new coupon; //sponsorship id; //awardingId
        values.put("coupon[sponsorship_id]", Integer.toString(mSponsorshipId));
        // An awarding id of 0 or below means no awarding; e.g. awardingId 0 sends only
        // sponsorship_id and issued_at, plus redeemed_at if it was set.
        if(mAwardingId > 0){
            values.put("coupon[awarding_id]", Integer.toString(mAwardingId));
        }

        values.put("coupon[issued_at]", mIssuedAtTime);
        if(mRedeemedAtTime != null) {
            values.put("coupon[redeemed_at]", mRedeemedAtTime);
        }

        ServerRequest.showPayloadContent(values);
        return values;
    }

    @Override
    protected String fullURL() {
        return getBaseUrl() + "account/coupons";
    }

    @Override
    public CreateCouponResponse getServerResponse() {
        CreateCouponResponse response = new CreateCouponResponse();

        try {
            final JsonParser parser = new JsonParser();
            final JsonElement jsonElement = parser.parse(getEntityReader());
            // Only a JSON object is mapped; other replies or failures return the response without
            // a coupon model.
            if (jsonElement.isJsonObject()) {
                final Gson gson = new Gson();
                final CouponModel couponModel = gson.fromJson(jsonElement, CouponModel.class);
                response.setCouponModel(couponModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}

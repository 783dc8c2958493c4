/*
 * Fetches the account's coupons with an authorized GET and parses the whole JSON array into
 * CouponModel objects in one call. The result is split two ways: a plain Coupon list, and a map
 * from awarding id to coupon id. Signing is not overridden, so the unsigned default from
 * GetServerRequest applies.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetCouponsResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.CouponModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCouponsRequest extends GetServerRequest {

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

	@Override
	protected String fullURL() {
		return new StringBuilder(getBaseUrl()).append("account/coupons").toString();
	}

	/**
	 * The Integer-keyed HashMap would trigger Android lint's SparseArray suggestion, and this
	 * annotation silences it.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public GetCouponsResponse getServerResponse() {
		GetCouponsResponse resp = new GetCouponsResponse();

        Gson gson = new Gson();
        try {
            JsonReader jsonReader = new JsonReader(getEntityReader());
            Type listType = new TypeToken<List<CouponModel>>(){}.getType();
            List<CouponModel> coupons = gson.fromJson(jsonReader, listType);
            List<Coupon> couponsList = new ArrayList<Coupon>();
            Map<Integer, Long> awardingToCouponIds = new HashMap<Integer, Long>();
            
            // A null body or an empty array leaves both setters uncalled, so the response carries
            // neither the list nor the map.
            if (coupons != null && !coupons.isEmpty()){
	            for (CouponModel couponModel : coupons) {
	            	Coupon coupon = couponModel.getCoupon();
	            	couponsList.add(coupon);
		            // Only positive awarding ids are mapped. If two coupons share one, the later
		            // coupon id overwrites the earlier one.
		            if (couponModel.getAwardingId() > 0){
		           		awardingToCouponIds.put(couponModel.getAwardingId(), couponModel.getId());
	           		}
	            }
	            
	            resp.setCoupons(couponsList);
	            resp.setAwardingToCouponIds(awardingToCouponIds);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return resp;
	}
	
	
}

/*
 * Gson model for an award record from the server, turned into an Awarding ORM object or copied
 * back out as ContentValues. getOrmObject() maps the server fields onto awarding columns. It
 * chooses the pin or quest column from the awardable type, marks the record as committed and
 * saved, and converts its dates with DateHelper. The static getAwardingDescription() does the
 * reverse, reading columns from an existing Awarding into ContentValues, and is independent of any
 * instance's fields.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.util.DateHelper;

public class AwardingModel {

	@SerializedName("id")
	private int				mId;

	@SerializedName("user_id")
	private int				mUserId;

	@SerializedName("season_id")
	private int				mSeasonId;

	@SerializedName("awardable_id")
	private int				mAwardableId;

	@SerializedName("awardable_type")
	private String			mAwardableType;

	/**
	 * The JSON key "record_id" lands in the tracker id, and getOrmObject() stores it as
	 * "awarding_tracker_id".
	 */
	@SerializedName("record_id")
	private long			mTrackerId;

	@SerializedName("won_at_location")
	private CoordinatesPoint	mWonAtPoint;

	@SerializedName("awarded_at")
	private String				mAwardedAt;

	@SerializedName("area_id")
	private int				mAreaId;

	@SerializedName("created_at")
	private String			mCreatedAt;

	@SerializedName("updated_at")
	private String			mUpdatedAt;
	
	public int getId(){
		return mId;
	}
	
	public long getTrackerId(){
		return mTrackerId;
	}
	
	public long getCreatedAt(){
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mCreatedAt);
	}
	
	public long getUpdatedAt(){
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mUpdatedAt);
	}
	
	public CoordinatesPoint getWonAt(){
		return mWonAtPoint;
	}
	
	public int getSeasonId(){
		return mSeasonId;
	}
	
	/**
	 * If setValue throws ColumnNotFoundException, the stack trace is printed and the remaining
	 * setValue calls are skipped. The Awarding is still returned, holding only the columns set
	 * before the failure.
	 */
	public Awarding getOrmObject(){
		Awarding pin = new Awarding();
		try {
			pin.setValue("awarding_server_id", mId);
			pin.setValue("awarding_user_id", mUserId);
			
			// A null type or "Pin" fills "awarding_pin_id", and "Quest" fills "awarding_quest_id".
			// Any other type, such as "Badge", sets neither column.
			if (mAwardableType != null && !mAwardableType.equals("Pin")) {
				if (mAwardableType.equals("Quest")) {
					pin.setValue("awarding_quest_id", mAwardableId);
				}
				
			} else {
				pin.setValue("awarding_pin_id", mAwardableId);
			}
			pin.setValue("awarding_tracker_id", mTrackerId);
			pin.setValue("awarding_area_id", mAreaId);
			// Records built from server data are marked both committed and saved with the value 1.
			pin.setValue("awarding_is_commited", 1);
			pin.setValue("awarding_is_saved", 1);

			if (mWonAtPoint != null) {
				pin.setValue("awarding_latitude", mWonAtPoint.getLatitude());
				pin.setValue("awarding_longitude", mWonAtPoint.getLongitude());
			}
			pin.setValue("awarding_collect_time", DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mAwardedAt));
			pin.setValue("awarding_updated_at_time", getUpdatedAt());
			pin.setValue("awarding_created_at_time",getCreatedAt());
			pin.setValue("awarding_season_id", getSeasonId());
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
		
		return pin;
	}
	
	/**
	 * Returns an empty ContentValues for a null awarding.
	 */
	public static ContentValues getAwardingDescription(Awarding awarding){
		ContentValues collectedPinValues = new ContentValues();

		if (awarding != null) {
			// The local id is copied only when it is greater than 0, so an awarding without a
			// positive id produces values with no "awarding_id" column.
			if (awarding.getInt("awarding_id") > 0) {
				collectedPinValues.put("awarding_id", awarding.getInt("awarding_id"));
			}

			collectedPinValues.put("awarding_server_id", awarding.getInt("awarding_server_id"));

			collectedPinValues.put("awarding_user_id", awarding.getInt("awarding_user_id"));

			collectedPinValues.put("awarding_pin_id", awarding.getInt("awarding_pin_id"));
			
			collectedPinValues.put("awarding_quest_id", awarding.getInt("awarding_quest_id"));

			collectedPinValues.put("awarding_tracker_id", awarding.getLong("awarding_tracker_id"));

			collectedPinValues.put("awarding_area_id", awarding.getInt("awarding_area_id"));

			collectedPinValues.put("awarding_is_commited", awarding.getInt("awarding_is_commited"));

			collectedPinValues.put("awarding_is_saved", awarding.getInt("awarding_is_saved"));

			// Copies columns such as the coupon id, social-post flags and points that
			// getOrmObject() never sets, so their values come from however the Awarding was filled
			// elsewhere.
			collectedPinValues.put("awarding_coupon_id", awarding.getLong("awarding_coupon_id"));

			collectedPinValues.put("awarding_collect_time", awarding.getLong("awarding_collect_time"));
			
			collectedPinValues.put("awarding_updated_at_time", awarding.getLong("awarding_updated_at_time"));

			collectedPinValues.put("awarding_created_at_time", awarding.getLong("awarding_created_at_time"));

			collectedPinValues.put("awarding_is_facebook_posted", awarding.getInt("awarding_is_facebook_posted"));

			collectedPinValues.put("awarding_is_twitter_posted", awarding.getInt("awarding_is_twitter_posted"));

			collectedPinValues.put("awarding_is_mapcase_posted", awarding.getInt("awarding_is_mapcase_posted"));

			collectedPinValues.put("awarding_is_read", awarding.getInt("awarding_is_read"));

			collectedPinValues.put("awarding_points", awarding.getInt("awarding_points"));
			
			collectedPinValues.put("awarding_season_id", awarding.getInt("awarding_season_id"));

			collectedPinValues.put("awarding_latitude", awarding.getDouble("awarding_latitude"));

			collectedPinValues.put("awarding_longitude", awarding.getDouble("awarding_longitude"));

			collectedPinValues.put("awarding_altitude", awarding.getDouble("awarding_altitude"));
			
		}
		return collectedPinValues;
	}
}

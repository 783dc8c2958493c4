/*
 * Gson model for a pin collection recorded by a tracker, converted into an Awarding ORM object by
 * getOrmObject(). A nested geo-point type carries the collection coordinates. The five SaveBoolean
 * fields start with default instances, so they are not null when their keys are absent from the
 * JSON. Four of them feed the posted and read flags.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.util.DateHelper;

public class CollectedPinModelInTracker {

	@SerializedName("pinId")
	private int					mPinId;

	@SerializedName("userId")
	private int					mUserId;

	@SerializedName("collectTime")
	private String				mCollectTime;

	/**
	 * Stored as the awarding's area id in getOrmObject().
	 */
	@SerializedName("collectedIn")
	private int					mCollectedIn;

	/**
	 * Stored as the awarding's tracker id in getOrmObject().
	 */
	@SerializedName("collectedRecord")
	private long				mCollectedRecord;

	@SerializedName("collectedAt")
	private TrackerGeoPointObject mGeoPoint;

	/**
	 * Default instance used when "facebookPost" is missing, so getOrmObject() can call
	 * getSaveBoolean() without a null check.
	 */
	@SerializedName("facebookPost")
	private SaveBoolean 		mFacebookPost = new SaveBoolean(false, 0);

	@SerializedName("twitterPosted")
	private SaveBoolean 		mTweeterPost = new SaveBoolean(false, 0);
	
	@SerializedName("mapcasePosted")
	private SaveBoolean 		mMapCasePost = new SaveBoolean(false, 0);

	@SerializedName("read")
	private SaveBoolean 		mRead = new SaveBoolean(false, 0);
	
	@SerializedName("redeemed")
	private SaveBoolean 		mRedeemed = new SaveBoolean(false, 0);

	/**
	 * Altitude, latitude and longitude of the collection point. getOrmObject() copies all three
	 * only when "collectedAt" was present.
	 */
	public static class TrackerGeoPointObject {

		@SerializedName("altitude")
		private double mAlt;

		@SerializedName("latitude")
		private double mLat;

		@SerializedName("longitude")
		private double mLon;

		public double getAlt() {
			return mAlt;
		}

		public void setAlt(double alt) {
			this.mAlt = alt;
		}

		public double getLat() {
			return mLat;
		}

		public void setLat(double lat) {
			this.mLat = lat;
		}

		public double getLon() {
			return mLon;
		}

		public void setLon(double lon) {
			this.mLon = lon;
		}
	}

	public int getPinId() {
		return mPinId;
	}
	
	/**
	 * Parses "collectTime" with the date-only "yyyy-MM-dd" pattern, unlike the millisecond
	 * timestamps parsed in AwardingModel.
	 */
	private long getCollectedTime(){
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mCollectTime);
	}
	
	/**
	 * Marks the record as committed but sets no "awarding_is_saved", server id or season. If any
	 * setValue throws ColumnNotFoundException, the later columns are skipped and the partly filled
	 * object is still returned.
	 */
	public Awarding getOrmObject(){
		Awarding orm = new Awarding();
		try {
			orm.setValue("awarding_pin_id", mPinId);
			orm.setValue("awarding_tracker_id", mCollectedRecord);
			orm.setValue("awarding_is_commited", 1);
			orm.setValue("awarding_user_id", mUserId);
			orm.setValue("awarding_area_id", mCollectedIn);
			orm.setValue("awarding_is_facebook_posted", mFacebookPost.getSaveBoolean());
			orm.setValue("awarding_is_twitter_posted", mTweeterPost.getSaveBoolean());
			orm.setValue("awarding_is_mapcase_posted", mMapCasePost.getSaveBoolean());
			orm.setValue("awarding_is_read", mRead.getSaveBoolean());
			orm.setValue("awarding_collect_time", getCollectedTime());
			if(mGeoPoint != null){
				orm.setValue("awarding_altitude", mGeoPoint.getAlt());
				orm.setValue("awarding_latitude", mGeoPoint.getLat());
				orm.setValue("awarding_longitude", mGeoPoint.getLon());
			}
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
		
		return orm;
	}
}

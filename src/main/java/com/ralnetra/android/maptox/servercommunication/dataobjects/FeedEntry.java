/*
 * Gson model of one live feed entry: which user was awarded which item, in which area and record,
 * and when. Entries sort newest first because compareTo parses the awarded_at strings and reverses
 * their time order, so sorting a list of entries by natural order yields a reverse-chronological
 * feed.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.util.DateHelper;

import java.util.Date;

public class FeedEntry implements Comparable<FeedEntry> {

	@SerializedName("id")
	private int id;

	@SerializedName("user_id")
	private int userId;

	@SerializedName("area_id")
	private int areaId;

	@SerializedName("awardable_id")
	private int mAwardableId;

	@SerializedName("awardable_type")
	private String mAwardableType;

	@SerializedName("awarded_at")
	private String awardedAt;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("updated_at")
	private String updatedAt;

	@SerializedName("record_id")
	private long recordId;

	@SerializedName("user")
	private LivefeedUser user;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	/**
	 * Returns the awardable id whatever its type; check isPin first to know that it refers to a
	 * pin.
	 */
	public int getPinId() {
		return mAwardableId;
	}

	/**
	 * A missing awardable_type counts as a pin; any type other than the exact string Pin does not.
	 */
	public boolean isPin() {
		return mAwardableType == null || mAwardableType.equals("Pin");
	}

	public String getAwardedAt() {
		return awardedAt;
	}

	public void setAwardedAt(String awardedAt) {
		this.awardedAt = awardedAt;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public LivefeedUser getUser() {
		return user;
	}

	public void setUser(LivefeedUser user) {
		this.user = user;
	}

	/**
	 * Parses both awarded_at values with a UTC pattern ending in a literal Z and reverses the
	 * natural order: an entry awarded earlier returns 1, so of entries at 10:00 and 11:00 the
	 * 11:00 one sorts first. Equal times return 0.
	 */
	@Override
	public int compareTo(FeedEntry another) {
		long awardedAtLong = DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", awardedAt);
		long anotherAwardedAtLong = DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", another.awardedAt);

		Date awardedAtDate = new Date();
		awardedAtDate.setTime(awardedAtLong);
		Date anotherAwardedAtDate = new Date();
		anotherAwardedAtDate.setTime(anotherAwardedAtLong);

		return awardedAtDate.before(anotherAwardedAtDate) ? 1 : (awardedAtDate.after(anotherAwardedAtDate) ? -1 : 0);
	}

}

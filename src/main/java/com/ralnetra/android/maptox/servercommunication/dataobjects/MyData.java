/*
 * Mutable model of a user's standing read from camelCase JSON keys, holding country, pin points,
 * pin count, rank, rider type and identity. The me flag is stored as a boolean but is exposed as
 * an int through getMe and setMe.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;

public class MyData {

	@SerializedName("homeCountry")
	private String mHomeCountry;

	@SerializedName("pinPoints")
	private int mPinPoints;

	@SerializedName("pins")
	private int mPins;

	@SerializedName("me")
	private boolean mMe;

	@SerializedName("rank")
	private int mRank;

	@SerializedName("riderType")
	private String mRiderType;

	@SerializedName("userId")
	private int mUserId;

	@SerializedName("userName")
	private String mUserName;

	// Setters and getters
	public String getHomeCountry() {
		return mHomeCountry;
	}

	public void setHomeCountry(String homeCountry) {
		mHomeCountry = homeCountry;
	}

	public void setPinPoints(int pinPoints) {
		mPinPoints = pinPoints;
	}

	public int getPinPoints() {
		return mPinPoints;
	}

	public int getPins() {
		return mPins;
	}

	public void setPins(int pins) {
		mPins = pins;
	}

	/**
	 * Maps true to 1 and false to 0.
	 */
	public int getMe() {
		return mMe ? 1 : 0;
	}

	/**
	 * Any positive value sets the flag; zero and negative values clear it, so setMe(2) followed by
	 * getMe returns 1.
	 */
	public void setMe(int me) {
		mMe = me > 0;
	}

	public int getRank() {
		return mRank;
	}

	public void setRank(int rank) {
		mRank = rank;
	}

	public String getRiderType() {
		return mRiderType;
	}

	public void setRiderType(String riderType) {
		mRiderType = riderType;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	/**
	 * Lists identity, rank and rider type fields but leaves out pin points and pin count.
	 */
	@Override
	public String toString() {
		return "MyData [mHomeCountry=" + mHomeCountry + ", mMe=" + mMe + ", mRank=" + mRank + ", mRiderType=" + mRiderType + ", mUserId=" + mUserId + ", mUserName="
				+ mUserName + "]";
	}
}

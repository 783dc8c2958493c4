/*
 * Read-only Gson model of a user profile: id, names, auth provider, gender, birth date text, rider
 * type, country, FB uid and timestamps. Rank reads it to build display names and rider types. No
 * field has a setter, so values come only from deserialization.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.RiderType;

public class UserData {

	@SerializedName("id")
	private int mId;

	@SerializedName("name")
	private String mName;

	@SerializedName("surname")
	private String mSurname;

	@SerializedName("auth_provider")
	private String mAuthProvider;

	@SerializedName("gender")
	private String mGender;

	@SerializedName("birthdate")
	private String mBirthday;

	/**
	 * The JSON key is plural but maps to a single RiderType object.
	 */
	@SerializedName("rider_types")
	private RiderType mRiderType;

	@SerializedName("country")
	private String mCountry;

	@SerializedName("fb_uid")
	private String mFbUid;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("updated_at")
	private String updatedAt;

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getSurname() {
		return mSurname;
	}

	public String getAuthProvider() {
		return mAuthProvider;
	}

	public String getGender() {
		return mGender;
	}

	public String getBirthday() {
		return mBirthday;
	}

	/**
	 * Falls back to RiderType.getDefaultRiderType when rider_types was absent, the same fallback
	 * Rank.getRiderType uses when the whole user is missing.
	 */
	public String getRiderType() {
		return mRiderType == null ? RiderType.getDefaultRiderType() : mRiderType.getRiderType();
	}

	public String getCountry() {
		return mCountry;
	}

	public String getFbUid() {
		return mFbUid;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

}

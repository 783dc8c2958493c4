package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.RiderType;

/**
 * The user of a live feed entry.
 */
public class LivefeedUser {

	@SerializedName("name")
	private String mName;

	@SerializedName("surname")
	private String mSurname;

	@SerializedName("rider_types")
	private RiderType mRiderType;

	public String getName() {
		return mName;
	}

	public String getSurname() {
		return mSurname;
	}

	/**
	 * Null when the entry has no rider_types.
	 */
	public String getRiderType() {
		return mRiderType == null ? null : mRiderType.getRiderType();
	}
}

/*
 * Supplies the bike, hike and snow rider type strings, read from JSON keys, to the core library
 * RiderType through its three protected getter overrides.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.google.gson.annotations.SerializedName;

public class RiderType extends com.lorvidor.android.corelibrary.servercommunication.model.RiderType {

	@SerializedName("bike")
	private String mBikeRiderType;

	@SerializedName("hike")
	private String mHikeRiderType;
	
	@SerializedName("snow")
	private String mSnowRiderType;

	/**
	 * Each override returns its raw field, which is null when the matching key is absent from the
	 * JSON.
	 */
	@Override
	protected String getSnowRiderType() {
		return mSnowRiderType;
	}
	
	@Override
	protected String getHikeRiderType() {
		return mHikeRiderType;
	};

	@Override
	protected String getBikeRiderType() {
		return mBikeRiderType;
	};
}

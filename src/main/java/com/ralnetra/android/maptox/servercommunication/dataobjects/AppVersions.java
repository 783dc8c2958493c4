/*
 * Gson wrapper that holds only the Android version data, read from the "android" key and returned
 * by getPlatform.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;

public class AppVersions {

	@SerializedName("android")
	private AndroidAppVersions mAndroid;

	// Getters
	public AndroidAppVersions getPlatform() {
		return mAndroid;
	}
}

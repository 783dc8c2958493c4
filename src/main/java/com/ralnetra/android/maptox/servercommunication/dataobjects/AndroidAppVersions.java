/*
 * Gson model for the Android entry of the app version data, holding the newest version number and
 * the list of version numbers under the "update" key.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AndroidAppVersions {

	@SerializedName("latest")
	private int mLatest;

	@SerializedName("update")
	private List<Integer> mUpdate;

	// Getters
	public int getLatestVersion() {
		return mLatest;
	}

	public List<Integer> getUpdateList() {
		return mUpdate;
	}
}

/*
 * Gson model of the server configuration: API version bounds, a map from version keys to Endpoint
 * objects, and nested app version data. getLatestVersion and getUpdateList reach through
 * AppVersions to its Android entry, so both need that data in the JSON.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Configuration {

	@SerializedName("current_api_version")
	private int mCurrentApiVersion;

	@SerializedName("min_supported_version")
	private int mMinSupportedVersion;

	@SerializedName("max_permitted_version")
	private int mMaxPermittedVersion;

	@SerializedName("versions")
	private Map<String, Endpoint> mVersions;
	
	@SerializedName("app_versions")
	private AppVersions mAppVersions;

	// Getters
	public int getCurrentApiVersion() {
		return mCurrentApiVersion;
	}

	public int getMinSupportedVersion() {
		return mMinSupportedVersion;
	}

	public int getMaxPermittedVersion() {
		return mMaxPermittedVersion;
	}

	public Map<String, Endpoint> getVersions() {
		return mVersions;
	}
	
	public AppVersions getAppVersions() {
		return mAppVersions;
	}
	
	/**
	 * Throws NullPointerException when app_versions or its android object was absent from the
	 * JSON, since neither link is checked.
	 */
	public int getLatestVersion() {
		return mAppVersions.getPlatform().getLatestVersion();
	}
	
	public List<Integer> getUpdateList() {
		return mAppVersions.getPlatform().getUpdateList();
	}
}

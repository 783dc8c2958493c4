/*
 * Gson model holding one endpoint string, used as the value type of the versions map in
 * Configuration; the setter allows replacing it after parsing.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;

public class Endpoint {

	@SerializedName("endpoint")
	private String mEndpoint;

	// Getters and setters
	public String getEndpoint() {
		return mEndpoint;
	}

	public void setEndpoint(String endpoint) {
		mEndpoint = endpoint;
	}
}

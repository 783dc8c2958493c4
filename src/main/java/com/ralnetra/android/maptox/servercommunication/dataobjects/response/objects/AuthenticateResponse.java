/*
 * Gson response type that adds one value to the ServerResponse fields: the access_token string,
 * which stays null when the answer lacks that key.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;

/**
 * Answer of account/authenticate and account/authenticate_with_facebook.
 */
public class AuthenticateResponse extends ServerResponse {

	@SerializedName("access_token")
	private String mAccessToken;

	public String getAccessToken() {
		return mAccessToken;
	}
}

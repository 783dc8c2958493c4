/*
 * Holds a token string and an integer id that Gson fills from the JSON keys token and id. The
 * empty constructor leaves the token null and the id 0.
 */
package com.ralnetra.android.maptox.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * The user's access token and the server's user id.
 */
public class UserToken {

	@SerializedName("token")
	private String mToken;

	@SerializedName("id")
	private int mId;

	public UserToken() {
	}

	public UserToken(String token, int id) {
		mToken = token;
		mId = id;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}
}

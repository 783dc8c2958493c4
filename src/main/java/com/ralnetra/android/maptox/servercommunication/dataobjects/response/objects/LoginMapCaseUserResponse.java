/*
 * Maps the JSON fields of a login reply onto private fields through Gson SerializedName keys and
 * exposes them with getters, some of which convert values. The id and public profile values arrive
 * as strings and are turned into ints. Password and Facebook id fall back to an empty string when
 * absent. The Facebook access token has no SerializedName key and is filled by the caller through
 * setFacebookAccessToken.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.pojos.UserToken;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;

public class LoginMapCaseUserResponse extends ServerResponse {

	@SerializedName("email")
	private String mEmail;

	@SerializedName("homeCountry")
	private String mHomeCountry;

	@SerializedName("id")
	private String mId;

	@SerializedName("name")
	private String mName;

	/**
	 * Boolean fields stay false when their key is missing from the JSON.
	 */
	@SerializedName("newUser")
	private boolean mNewUser;

	@SerializedName("participateInContest")
	private boolean mParticipateInContest;

	@SerializedName("password")
	private String mPassword;

	@SerializedName("profilePublic")
	private String mProfilePublic;

	@SerializedName("riderType")
	private String mRiderType;

	@SerializedName("shortName")
	private String mShortName;

	@SerializedName("surname")
	private String mSurname;

	/**
	 * The token key is parsed into a UserToken object, which is null if the key is absent.
	 */
	@SerializedName("token")
	private UserToken mToken;

	@SerializedName("facebookId")
	private String mFaceBookId;

	/**
	 * Starts as an empty string, so getFacebookAccesToken returns null only if null is passed to
	 * the setter.
	 */
	private String mFacebookAccessToken = "";

	public LoginMapCaseUserResponse() {
		super();
	}

	/**
	 * @return the mEmail
	 */
	public String getEmail() {
		return mEmail;
	}

	/**
	 * @return the mHomeCountry
	 */
	public String getHomeCountry() {
		return mHomeCountry;
	}

	/**
	 * @return the mId
	 */
	public int getId() {
		int result;
		// Integer.parseInt throws NumberFormatException for null, non-numeric or out-of-range
		// input, and every such case yields 0. For example, "42" gives 42, while "abc" gives 0.
		try {
			result = Integer.parseInt(mId);
		} catch (NumberFormatException e) {
			result = 0;
		}
		return result;
	}

	/**
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return the mNewUser
	 */
	public boolean isNewUser() {
		return mNewUser;
	}

	/**
	 * @return the mParticipateInContest
	 */
	public boolean getParticipateInContest() {
		return mParticipateInContest;
	}

	/**
	 * @return the mPassword
	 */
	public String getPassword() {
		return mPassword == null ? "" : mPassword;
	}

	/**
	 * @return the mProfilePublic
	 */
	public int getPublicProfile() {
		// Boolean.valueOf is true only for "true", ignoring case. So "TRUE" gives 1, while "yes",
		// "1" or null give 0.
		return Boolean.valueOf(mProfilePublic) ? 1 : 0;
	}

	/**
	 * @return the mRiderType
	 */
	public String getRiderType() {
		return mRiderType;
	}

	/**
	 * @return the mShortName
	 */
	public String getShortName() {
		return mShortName;
	}

	/**
	 * @return the mSurname
	 */
	public String getSurname() {
		return mSurname;
	}

	/**
	 * @return the mToken
	 */
	public UserToken getUserToken() {
		return mToken;
	}

	public String getFacebookUserId() {
		// A missing Facebook id becomes an empty string, so callers can test for emptiness without
		// a null check.
		return mFaceBookId == null ? "" : mFaceBookId;
	}

	public String getFacebookAccesToken() {
		return mFacebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.mFacebookAccessToken = facebookAccessToken;
	}

}

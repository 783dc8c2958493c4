/*
 * Mutable holder with no logic. Fields start null, and getters return them as stored, without
 * copying or checking. A caller that changes a returned Date therefore changes the value held
 * here.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import java.util.Date;

/**
 * What the Facebook login sends to the server: the Facebook token and the profile fields.
 */
public class LoginFacebookRequestData {

	private String mFbAccessToken;

	/**
	 * Expiry of the Facebook token, kept as a point in time rather than a duration.
	 */
	private Date mFbAccessExpires;

	private String mFacebookId;

	private String mEmail;

	private String mSurname;

	private String mFirstName;

	/**
	 * Free text; no set of allowed values is checked here.
	 */
	private String mGender;

	private String mCountry;

	private Date mBirthday;

	public String getFbAccessToken() {
		return mFbAccessToken;
	}

	public void setFbAccessToken(String fbAccessToken) {
		mFbAccessToken = fbAccessToken;
	}

	/**
	 * Returns the held Date itself, not a copy.
	 */
	public Date getFbAccessExpires() {
		return mFbAccessExpires;
	}

	public void setFbAccessExpires(Date fbAccessExpires) {
		mFbAccessExpires = fbAccessExpires;
	}

	public String getFacebookId() {
		return mFacebookId;
	}

	public void setFacebookId(String facebookId) {
		mFacebookId = facebookId;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getSurname() {
		return mSurname;
	}

	public void setSurname(String surname) {
		mSurname = surname;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public Date getBirthday() {
		return mBirthday;
	}
}

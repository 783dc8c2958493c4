/*
 * Holds the details of a user being registered as plain fields with getters and setters and no
 * validation. LoginManager fills in the login type, email and first name, plus surname, country
 * and rider type for Facebook logins. It then hands the object to
 * SessionManager.setNewRegisteredUser.
 */
package com.ralnetra.android.maptox.manager;

import java.util.Date;

public class NewUserManager
{
	private String mName;
	private String mSurname;
	private String mRiderType;
	private String mEmail;
	private String mPassword;
	private String mConfirmPassword;
	private String mCountry;
	private String mGender;
	private Date mBirthdate;
	private String mMd5Pasword;
	/**
	 * Uses LoginManager's values: 1 for Facebook, 0 for email and password.
	 */
	private int mLoginType;

	public String getName()
	{
		return mName;
	}

	public void setName(String input)
	{
		mName = input;
	}

	public String getSurname()
	{
		return mSurname;
	}

	public void setSurname(String input)
	{
		mSurname = input;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String input)
	{
		this.mEmail = input;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String input)
	{
		this.mPassword = input;
	}

	public String getConfirmPassword()
	{
		return mConfirmPassword;
	}

	/**
	 * Stores the value that getConfirmPassword returns.
	 */
	public void setfirmPassword(String input)
	{
		this.mConfirmPassword = input;
	}

	public String getMd5Pasword()
	{
		return mMd5Pasword;
	}

	public void setMd5Pasword(String md5Pasword)
	{
		mMd5Pasword = md5Pasword;
	}

	public String getRiderType()
	{
		return mRiderType;
	}

	public void setRiderType(String input)
	{
		this.mRiderType = input;
	}

	public String getCountry()
	{
		return mCountry;
	}

	public void setCountry(String input)
	{
		this.mCountry = input;
	}

	public String getGender()
	{
		return mGender;
	}

	public void setGender(String input)
	{
		this.mGender = input;
	}

	public Date getBirthdate()
	{
		return mBirthdate;
	}

	public void setBirthdate(Date input)
	{
		this.mBirthdate = input;
	}

	public int getLoginType()
	{
		return mLoginType;
	}

	public void setLoginType(int input)
	{
		this.mLoginType = input;
	}
}

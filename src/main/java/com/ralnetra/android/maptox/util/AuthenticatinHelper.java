package com.ralnetra.android.maptox.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of the values typed on the register, login and password screens.
 */
public class AuthenticatinHelper {

	private static final int MIN_PASSWORD_LENGTH = 6;

	public static boolean isEmailValid(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * A name needs at least one non-blank character.
	 */
	public static boolean isNameValid(String name) {
		return name != null && name.trim().length() > 0;
	}

	public static boolean isPasswordValid(String password) {
		return password != null && password.length() >= MIN_PASSWORD_LENGTH;
	}
}

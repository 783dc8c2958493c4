/*
 * Holds the English, German and French text of a preset comment decoded from JSON, and picks one
 * of them by language code.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

/**
 * Translation strings for Preset comments.
 */
@SuppressWarnings("unused")
public class PresetCommentTranslations {

	@SerializedName("en")
	private String mEN;
	@SerializedName("de")
	private String mDE;
	@SerializedName("fr")
	private String mFR;
	
	public String getEN() {
		return mEN;
	}
	public String getDE() {
		return mDE;
	}
	public String getFR() {
		return mFR;
	}
	
	/**
	 * Matching ignores case, and any code other than FR or DE, including US, falls back to
	 * English. language must not be null.
	 */
	public String getStringByLocale(String language) {
		String translatedString = null;
		if (language.equalsIgnoreCase("FR")) {
			translatedString = getFR();
		} else if (language.equalsIgnoreCase("DE")) {
			translatedString = getDE();
		} else {
			translatedString = getEN();
		}
		return translatedString;
	}
}

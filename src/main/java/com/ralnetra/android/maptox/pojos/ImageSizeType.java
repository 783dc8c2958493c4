/*
 * Enumerates three image sizes whose toString gives a lowercase label, so BIG prints as "big".
 */
package com.ralnetra.android.maptox.pojos;

public enum ImageSizeType {
	TINY("tiny"), MIDDLE("middle"), BIG("big");

	private final String mType;

	private ImageSizeType(String type) {
		mType = type;
	}

	@Override
	public String toString() {
		return mType;
	}
}

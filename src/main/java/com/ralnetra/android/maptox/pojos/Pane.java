/*
 * Holds a title, a text, an image and a logo that are set once in the constructor and read back
 * through getters. There are no setters, so the references stay fixed after construction, and any
 * of them may be null if null was passed in.
 */
package com.ralnetra.android.maptox.pojos;

import android.graphics.drawable.Drawable;

public class Pane {
	private String mTitle = null;
	private String mText = null;
	private Drawable mImage = null;
	private Drawable mLogo = null;

	public Pane(String title, String text, Drawable image, Drawable logo) {
		mTitle = title;
		mText = text;
		mImage = image;
		mLogo = logo;
	}

	public Drawable getImage() {
		return mImage;
	}

	public Drawable getLogo() {
		return mLogo;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getText() {
		return mText;
	}
}

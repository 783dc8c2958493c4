/*
 * Holds the resource ids that CustomFragmentDialog shows: an image, a title, a body text and three
 * button labels. It implements Serializable so it can be passed in the fragment's arguments. An id
 * left at its default of zero counts as unset, because the dialog only applies ids greater than
 * zero.
 */
package com.ralnetra.android.maptox.widgets;

import java.io.Serializable;

/**
 * CustomFragmentDialog probable values
 *
 *
 */
public class CustomFragmentDialogValues implements Serializable {
	
	private static final long serialVersionUID = 8948217163013590128L;
	
	private int mImageId;
	private int mTitleId;
	private int mTextId;
	private int mPositiveTextId;
	private int mNegativeTextId;
	private int mNeutralTextId;
	
	public int getImageId() {
		return mImageId;
	}
	
	public void setImageId(int imageId) {
		this.mImageId = imageId;
	}
	
	public int getTitleId() {
		return mTitleId;
	}
	
	public void setTitleId(int titleId) {
		this.mTitleId = titleId;
	}
	
	public int getTextId() {
		return mTextId;
	}
	
	public void setTextId(int textId) {
		this.mTextId = textId;
	}
	
	public int getPositiveTextId() {
		return mPositiveTextId;
	}
	
	public void setPositiveTextId(int positiveTextId) {
		this.mPositiveTextId = positiveTextId;
	}
	
	public int getNegativeTextId() {
		return mNegativeTextId;
	}
	
	public void setNegativeTextId(int negativeTextId) {
		this.mNegativeTextId = negativeTextId;
	}
	
	public int getNeutralTextId() {
		return mNeutralTextId;
	}
	
	public void setNeutralTextId(int neutralTextId) {
		this.mNeutralTextId = neutralTextId;
	}

}

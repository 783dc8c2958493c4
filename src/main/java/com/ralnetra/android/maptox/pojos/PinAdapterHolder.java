/*
 * Wraps one pin item view and caches its child views. Each child is looked up by id the first time
 * it is needed and reused after that, so binding the same holder again does not search the view
 * tree again.
 */
package com.ralnetra.android.maptox.pojos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;

public class PinAdapterHolder {
	private View mView = null;
	private ImageView mImagePin = null;
	private TextView mTextPinTitle;
	private ImageView mImageReward;

	public PinAdapterHolder(View view) {
		mView = view;
	}

	public void enableView() {
		mView.setVisibility(View.VISIBLE);
	}

	public void disableView() {
		// INVISIBLE hides the view but keeps its space in the layout, so the items around it do
		// not move.
		mView.setVisibility(View.INVISIBLE);
	}

	public ImageView getImageView() {
		if (mImagePin == null) {
			mImagePin = (ImageView) mView.findViewById(R.id.imagePin);
		}
		return mImagePin;
	}

	public void setText(String pinTitle) {
		if (mTextPinTitle == null) {
			mTextPinTitle = (TextView) mView.findViewById(R.id.textPinTitle);
		}
		mTextPinTitle.setText(pinTitle);
	}

	public void changeRewardVisibility(boolean isVisible) {
		// GONE removes the reward image from the layout, so a hidden reward takes up no space.
		int visibility = (isVisible) ? View.VISIBLE : View.GONE;
		if (mImageReward == null) {
			mImageReward = (ImageView) mView.findViewById(R.id.imageReward);
		}
		mImageReward.setVisibility(visibility);
	}
}

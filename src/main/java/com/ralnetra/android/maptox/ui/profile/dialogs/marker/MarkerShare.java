/*
 * Supplies the text, image and id that a share dialog posts for a map marker, built from a
 * free-text description and a local icon file path.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.marker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.util.ImageUtils;

public class MarkerShare implements IContentShareable {
	private String mDescriptionText;
	private Context mContext;
	private User mUser;
	private String mIconPath;

	public MarkerShare(Context context, User user,String descriptionText, String iconPath) {
		Log.i("test", "Icon Path: " + iconPath);
		mContext = context;
		mUser = user;
		mDescriptionText = descriptionText;
		mIconPath = iconPath;

	}

	@Override
	public String getPostTitle() {
		return "";
	}

	@Override
	public String getPostDescription() {
		String APP_NAME = mContext.getResources().getString(R.string.app_name);
		if(mDescriptionText.length()>0)
			return mDescriptionText + 	" @" + APP_NAME + " #" + APP_NAME;
		else
			return "I am with @" + APP_NAME + " on tour. #" + APP_NAME;
	}

	@Override
	public String getPostImagePrefix() {
		return mIconPath;

	}

	@Override
	public Uri getPostImageURi() {
		return ImageUtils.getImageUri(mIconPath, R.drawable.defaulttiny);
	}


	@Override
	public long getPostId() {
		return 13579;
	}
}

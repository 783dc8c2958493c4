/*
 * Supplies the share text, image and id for a pin, combining the pin's name, logo and id with the
 * user's first name and the localized name of the area box.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.pin;

import android.content.Context;
import android.net.Uri;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IBasePinDetails;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.util.Calendar;

public class PinShare implements IContentShareable {
	private final IBasePinDetails mPin;
	private final Context mContext;
	private final User mUser;
	private final AreaBox mAreaBox;

	public PinShare(Context context, User user, IBasePinDetails basePin, AreaBox areaBox) {
		mContext = context;
		mUser = user;
		mPin = basePin;
		mAreaBox = areaBox;
	}


	@Override
	public String getPostTitle() {
		return getPinName();
	}

	@Override
	public String getPostDescription() {

		String uname;
		// Without a user, the testUser string stands in for the name.
		if (mUser == null) {
			uname = mContext.getString(R.string.testUser);
		} else {
			uname = mUser.getString("user_first_name");
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Year modulo 100 keeps the last two digits, printed without padding, so a year ending in
		// 07 yields " #SummerHERO7".
		String hero = " #SummerHERO"+(year%100);
		String area = mAreaBox.getString("area_localized_strings_name");
		return mContext.getString(R.string.postPinDescription, uname, getPinName(), area) + hero;
	}

	@Override
	public String getPostImagePrefix() {
		return mPin.getLogoUrl();
	}

	@Override
	public Uri getPostImageURi() {
		// As in the pin dialog preview, the logo URL is resolved to its cache path before the URI
		// is built.
		String imagePathInCache = ImageUtils.getImagePathByURL(mPin.getLogoUrl());
		return ImageUtils.getImageUri(imagePathInCache, R.drawable.defaulttiny);
	}

	@Override
	public long getPostId() {
		return mPin.getId();
	}

	private String getPinName() {
		return mPin.getName();
	}
}

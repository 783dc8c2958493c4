/*
 * Base for pin share dialogs: keeps the submit callback and builds the preview from the pin's
 * logo, which the content exposes as a URL.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.pin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.AbstractPostDialog;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.util.ImageUtils;

public abstract class AbstractSharePinDialog<T extends Activity> extends AbstractPostDialog<T> {
	protected IPostSubmit mCallback;

	public AbstractSharePinDialog(T activity, IContentShareable pin, IPostSubmit callback) {
		super(activity, pin);
		mCallback = callback;
	}

	@Override
	protected Drawable getPostImage() {
		// The logo URL is first turned into its image cache path; if no bitmap comes back from
		// that file, the bundled defaulttiny drawable is decoded instead, so the dialog always
		// gets a drawable.
		String imagePrefix = ImageUtils.getImagePathByURL(mDialogContent.getPostImagePrefix());
		Bitmap imageBitmap = ImageUtils.decodeBitmapFromFile(imagePrefix, 100, 100);
		if (null == imageBitmap) { // Use default image
			imageBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.defaulttiny);
		}
		return new BitmapDrawable(mContext.getResources(), imageBitmap);
	}
}

/*
 * Twitter variant of the marker share dialog: supplies the title and button resources, builds a
 * preview image from the marker icon file, and posts by handing the text to a Twitter share action
 * together with the content and callback.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.marker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.AbstractShareAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.ShareTwitterAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.exceptions.ShareFailedException;
import com.ralnetra.android.maptox.util.ImageUtils;

public class ShareMarkerTwitterDialog<T extends Activity> extends AbstractShareMarkerDialog<T> {

	public ShareMarkerTwitterDialog(T activity, IContentShareable contents, IPostSubmit callback) {
		super(activity, contents, callback);
	}

	@Override
	protected int getDialogTitle() {
		return R.string.postMarkerOnTwitter;
	}

	@Override
	protected int getPostButtonImage() {
		return R.drawable.icon_twitter;
	}

	@Override
	protected void executePostAction(String postContents) throws ShareFailedException {
		// A new action is built on every post, so no action state carries over between attempts; a
		// ShareFailedException from it propagates out of this method.
		AbstractShareAction<T> shareAction = new ShareTwitterAction<T>(mDialogContent, mCallback, mContext);
		shareAction.shareFromUI(postContents);
	}

	@Override
	protected Drawable getPostImage() {
		// The image prefix is used as a file path as is, unlike the pin dialogs, which first map
		// it from a URL to a cached path.
		Bitmap imageBitmap = ImageUtils.decodeBitmapFromFile(mDialogContent.getPostImagePrefix(), 100, 100);
		if (null == imageBitmap) { // Use default image
			imageBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.defaulttiny);
		}
		return new BitmapDrawable(mContext.getResources(), imageBitmap);
	}
}

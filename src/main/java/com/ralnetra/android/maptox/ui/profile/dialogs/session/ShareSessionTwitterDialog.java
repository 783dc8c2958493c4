/*
 * Twitter variant of the session share dialog: supplies the title and button resources, shows the
 * launcher icon as the preview, and posts through a Twitter share action built from the session
 * content and callback.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.session;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.AbstractShareAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.ShareTwitterAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.exceptions.ShareFailedException;

public class ShareSessionTwitterDialog<T extends Activity> extends AbstractShareSessionDialog<T> {

	public ShareSessionTwitterDialog(T activity, IContentShareable sessionShare, IPostSubmit callback) {
		super(activity, sessionShare, callback);
	}

	@Override
	protected int getDialogTitle() {
		return R.string.postSessionOnTwitter;
	}

	@Override
	protected int getPostButtonImage() {
		return R.drawable.icon_twitter;
	}

	@Override
	protected Drawable getPostImage() {
		// The preview is the fixed launcher drawable, the same drawable the session content passes
		// for its image URI, rather than an image decoded from the share URL.
		return mContext.getResources().getDrawable(R.drawable.icon_launcher);
	}

	@Override
	protected void executePostAction(String postContents) throws ShareFailedException {
		AbstractShareAction<T> shareAction = new ShareTwitterAction<T>(mDialogContent, mCallback, mContext);
		shareAction.shareFromUI(postContents);
	}
}

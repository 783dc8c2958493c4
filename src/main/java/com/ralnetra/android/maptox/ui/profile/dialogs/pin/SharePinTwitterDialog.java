/*
 * Twitter variant of the pin share dialog, mirroring the Facebook one except for the title string
 * and the Twitter share action; the preview image comes from the pin base class.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.pin;

import android.app.Activity;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.AbstractShareAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.ShareTwitterAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.exceptions.ShareFailedException;

public class SharePinTwitterDialog<T extends Activity> extends AbstractSharePinDialog<T> {

	public SharePinTwitterDialog(T activity, IContentShareable pin, IPostSubmit callback) {
		super(activity, pin, callback);
	}

	@Override
	protected int getDialogTitle() {
		return R.string.postPinOnTwitter;
	}

	@Override
	protected int getPostButtonImage() {
		return R.drawable.icon_twitter;
	}

	@Override
	protected void executePostAction(String postContents) throws ShareFailedException {
		// shareFromUI receives the postContents string passed in, alongside the content object
		// given to the action; a ShareFailedException thrown there is not handled here.
		AbstractShareAction<T> shareAction = new ShareTwitterAction<T>(mDialogContent, mCallback, mContext);
		shareAction.shareFromUI(postContents);
	}
}

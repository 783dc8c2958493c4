/*
 * Facebook variant of the pin share dialog: supplies its title and button resources and posts the
 * text through a Facebook share action built from the pin content, callback and context.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.pin;

import android.app.Activity;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.AbstractShareAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.ShareFacebookAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.exceptions.ShareFailedException;

public class SharePinFacebookDialog<T extends Activity> extends AbstractSharePinDialog<T> {

	public SharePinFacebookDialog(T activity, IContentShareable pin, IPostSubmit callback) {
		super(activity, pin, callback);
	}

	@Override
	protected int getDialogTitle() {		
		return R.string.postPinOnFacebook;
	}

	@Override
	protected int getPostButtonImage() {
		return R.drawable.icon_facebook_send;
	}

	@Override
	protected void executePostAction(String postContents) throws ShareFailedException {
		// A fresh action is created for each post; a ShareFailedException it throws passes up from
		// this method unchanged.
		AbstractShareAction<T> shareAction = new ShareFacebookAction<T>(mDialogContent, mCallback, mContext);
		shareAction.shareFromUI(postContents);
	}
}

/*
 * Base for session share dialogs: forwards the activity and session content to the post dialog
 * base and stores the submit callback that subclasses hand to their share actions.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.session;

import android.app.Activity;

import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.AbstractPostDialog;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;

public abstract class AbstractShareSessionDialog<T extends Activity> extends AbstractPostDialog<T> {
	protected IPostSubmit mCallback;
	
	public AbstractShareSessionDialog(T activity, IContentShareable sessionShare, IPostSubmit callback) {
		super(activity, sessionShare);
		mCallback = callback;
	}
}

/*
 * Base for marker share dialogs: passes the activity and shareable content to the post dialog base
 * and keeps the submit callback for subclasses.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.marker;

import android.app.Activity;

import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.AbstractPostDialog;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;

public abstract class AbstractShareMarkerDialog<T extends Activity> extends AbstractPostDialog<T> {
	/**
	 * Handed to each share action that a subclass creates.
	 */
	protected IPostSubmit mCallback;

	public AbstractShareMarkerDialog(T activity, IContentShareable content, IPostSubmit callback) {
		super(activity, content);
		mCallback = callback;
	}
}

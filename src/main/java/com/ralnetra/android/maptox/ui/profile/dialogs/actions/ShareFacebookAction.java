/*
 * Shares content through FacebookShare, either from the UI with a progress dialog or in the
 * background without one. Both paths end in share, which passes the shareable's image prefix,
 * title, description and id, along with the callback, to FacebookShare.setData.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.actions;

import android.app.Activity;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.facebook.FacebookShare;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

public class ShareFacebookAction<T extends Activity> extends AbstractShareAction<T> {


    public ShareFacebookAction(IContentShareable shareable, IPostSubmit callback, T context) {
        super(shareable, callback, context);
    }

    @Override
    public void shareFromUI(String postText) {
        // The progress dialog is indeterminate and shows the sharing message. It is shown before
        // share is called.
        final ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(mContext.getString(R.string.sharing));
        mProgressDialog.show();
        share(postText, mProgressDialog, true);
    }

    /**
     * This path uses empty text and no progress dialog, so it can run without any visible UI.
     */
    public void shareInBackground(){
        share("", null, false);
    }

    private void share(String postText, ProgressDialog mProgressDialog, boolean showProgress) {
        FacebookShare.setData(mContext, mShareable.getPostImagePrefix(), mShareable.getPostTitle(), mShareable.getPostDescription(), mShareable.getPostId(), mCallback);
    }

}

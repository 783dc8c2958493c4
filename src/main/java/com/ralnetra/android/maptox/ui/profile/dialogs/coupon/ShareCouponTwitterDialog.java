/*
 * Coupon post dialog for Twitter. It supplies the Twitter title and icon, and on a tap it hands
 * the typed text to a new ShareTwitterAction built with the content, the callback and the
 * activity.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.coupon;

import android.app.Activity;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.AbstractShareAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.ShareTwitterAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.exceptions.ShareFailedException;

public class ShareCouponTwitterDialog<T extends Activity> extends AbstractShareCouponDialog<T> {

    public ShareCouponTwitterDialog(T context, IContentShareable dialogContent, IPostSubmit callback) {
        super(context, dialogContent, callback);
    }

    @Override
    protected int getDialogTitle() {
        return R.string.postPreCouponOnTwitter;
    }

    @Override
    protected int getPostButtonImage() {
        return R.drawable.icon_twitter;
    }

    @Override
    protected void executePostAction(String postText) throws ShareFailedException {
        AbstractShareAction<T> action = new ShareTwitterAction<T>(mDialogContent, mCallback, mContext);
        // When no Twitter client is installed, the ShareFailedException thrown here reaches the
        // base dialog's click handler, which dismisses the dialog and shows an alert.
        action.shareFromUI(postText);
    }

}

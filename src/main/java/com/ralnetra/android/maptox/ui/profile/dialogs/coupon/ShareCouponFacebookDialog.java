/*
 * Coupon post dialog for Facebook. It supplies the Facebook title and send icon, and on a tap it
 * hands the typed text to a new ShareFacebookAction built with the content, the callback and the
 * activity.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.coupon;

import android.app.Activity;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.AbstractShareAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.actions.ShareFacebookAction;
import com.ralnetra.android.maptox.ui.profile.dialogs.exceptions.ShareFailedException;

public class ShareCouponFacebookDialog<T extends Activity> extends AbstractShareCouponDialog<T> {


    public ShareCouponFacebookDialog(T context, IContentShareable dialogContent, IPostSubmit callback) {
        super(context, dialogContent, callback);
    }

    @Override
    protected int getDialogTitle() {
        return R.string.postPreCouponOnFacebook;
    }

    @Override
    protected int getPostButtonImage() {
        return R.drawable.icon_facebook_send;
    }

    @Override
    protected void executePostAction(String postText) throws ShareFailedException {
        // A new action is built for each tap, using the callback that the coupon base class stored
        // after construction.
        AbstractShareAction<T> action = new ShareFacebookAction<T>(mDialogContent, mCallback, mContext);
        action.shareFromUI(postText);
    }

}

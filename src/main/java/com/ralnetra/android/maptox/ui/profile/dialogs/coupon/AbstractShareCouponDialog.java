/*
 * Base for coupon share dialogs. It stores the IPostSubmit callback for the subclass post actions
 * and supplies the post image by decoding the TINY resource picked from the content's image
 * prefix.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.coupon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.pojos.ImageSizeType;
import com.ralnetra.android.maptox.ui.profile.dialogs.AbstractPostDialog;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.util.ImageUtils;

public abstract class AbstractShareCouponDialog<T extends Activity> extends AbstractPostDialog<T> {

    protected IPostSubmit mCallback;

    public AbstractShareCouponDialog(T context, IContentShareable dialogContent, IPostSubmit callback) {
        super(context, dialogContent);
        // The callback is assigned only after the superclass constructor has finished building the
        // dialog. It is read later, when executePostAction runs on a tap.
        this.mCallback = callback;
    }

    @Override
    protected Drawable getPostImage() {
        // ImageUtils maps the prefix and the TINY size to a drawable resource id, which is then
        // decoded as a bitmap using the activity's resources.
        int bitmapId = ImageUtils.getResourceImageId(mDialogContent.getPostImagePrefix(), ImageSizeType.TINY);
        Bitmap mIcon1 = BitmapFactory.decodeResource(mContext.getResources(), bitmapId);
        return new BitmapDrawable(mContext.getResources(), mIcon1);
    }


}

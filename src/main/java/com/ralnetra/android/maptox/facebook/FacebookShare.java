/*
 * Opens the Facebook share dialog either for a link post or for a local image file. Both entry
 * points keep their arguments in static fields. Each call creates a new CallbackManager and
 * ShareDialog and registers a callback that toasts a success message and only logs a cancel or an
 * error. The photo path decodes the file through bitmapFromUri, which reads mActivity, so that
 * field must be set before the decode.
 */
package com.ralnetra.android.maptox.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.configs.RequestConstants;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.util.MelonLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FacebookShare {
    private static CallbackManager mCallbackManager;
    private static ShareDialog mSharingDialog;
    private static String mImageName;
    private static String mTitle;
    private static String mFeedText;
    private static SharedPreferencesManager mPreferencesManager;
    private static Activity mActivity;
    private static Bitmap mImageBitmap;

    /**
     * Link share: title and feedText become the title and description of a link that always points
     * to MAPCASE_FACEBOOK_ACCOUNT_URL. If link content cannot be shown, nothing happens and no
     * message appears.
     */
    public static void setData(final Activity activity, String imageName,
                               String title, String feedText, long collectedPinId, IPostSubmit postSubmitListener){
        // Replaces any manager from an earlier call; the callback below is bound to this new one.
        mCallbackManager = CallbackManager.Factory.create();
        mActivity = activity;
        mImageName = imageName;
        mTitle = title;
        mFeedText = feedText;

        mSharingDialog = new ShareDialog(mActivity);
        mSharingDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                MelonLog.i("facebook", "Login onSuccess: " + result.toString());
                CharSequence text = activity.getString(R.string.facebookShareSuccess);
                Context context = activity.getApplicationContext();
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            @Override
            public void onCancel() {
                MelonLog.i("facebook", "Login onCancel");
            }
            @Override
            public void onError(FacebookException error) {
                MelonLog.i("facebook", "Login onError: " + error.toString());
            }

        });

        String imageUrl;
        // A null or empty name uses the default share image. For collectedPinId 13579 the URL
        // stored in preferences is used and then reset to the default, so a stored URL serves one
        // share. Otherwise the name itself is used as the URL.
        if(TextUtils.isEmpty(mImageName)){
            imageUrl = RequestConstants.SHARE_DEFAULT_IMAGE_URL();
        } else if(collectedPinId == 13579) {
            mPreferencesManager = new SharedPreferencesManager();
            imageUrl = mPreferencesManager.getMarkerShareFacebookUrl();
            mPreferencesManager.setMarkerShareFacebookUrl(RequestConstants.SHARE_DEFAULT_IMAGE_URL());
        } else {
            imageUrl = mImageName;
        }
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(RequestConstants.MAPCASE_FACEBOOK_ACCOUNT_URL()))
                .setContentDescription(mFeedText)
                .setContentTitle(mTitle)
                .setImageUrl(Uri.parse(imageUrl))
                .build();

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            mSharingDialog.show(linkContent);
        }
    }

    /**
     * Photo share of a file on disk: imageName is a file path, not a URL. Unlike setData, a device
     * that cannot show photo content gets a long toast.
     */
    public static void setPhotoData(final Activity activity, String imageName){
        mCallbackManager = CallbackManager.Factory.create();
        mActivity = activity;
        mImageName = imageName;

        mSharingDialog = new ShareDialog(mActivity);
        mSharingDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                MelonLog.i("facebook", "Login onSuccess: " + result.toString());
                CharSequence text = activity.getString(R.string.facebookShareSuccess);
                Context context = activity.getApplicationContext();
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }

            @Override
            public void onCancel() {
                MelonLog.i("facebook", "Login onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                MelonLog.i("facebook", "Login onError: " + error.toString());
            }
        });

        // Null when the file is missing or cannot be decoded; the photo is still built from it.
        mImageBitmap = bitmapFromUri(mImageName);

        //set Share Photo
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(mImageBitmap)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            mSharingDialog.show(content);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.facebook_share_no_facebook_app_alert), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the path into a file Uri and decodes it through the activity's content resolver. A
     * FileNotFoundException is printed and yields null, and the stream is closed in finally even
     * if decoding throws.
     */
    private static Bitmap bitmapFromUri(String filePath) {
        Bitmap convertedBitmap = null;
        try {
            Uri imageuri = Uri.fromFile(new File(filePath));
            InputStream imageStream = mActivity.getContentResolver().openInputStream(imageuri);
            try {
                convertedBitmap = BitmapFactory.decodeStream(imageStream);
            } finally {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return convertedBitmap;
    }
}

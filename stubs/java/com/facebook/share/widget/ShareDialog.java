// Stand-in for the Facebook SDK's ShareDialog: keeps the content it is shown (getLastShown) and
// reports success to its registered callback on the main looper; nothing is posted anywhere.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static ShareContent sLastShown;
    private static int sPostCount;

    private final Activity mActivity;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /** The content most recently shown by any ShareDialog, or null. */
    public static synchronized ShareContent getLastShown() {
        return sLastShown;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareContent content) {
        final String postId;
        synchronized (ShareDialog.class) {
            sLastShown = content;
            postId = "local-post-" + (++sPostCount);
        }
        final FacebookCallback<Sharer.Result> callback = mCallback;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new Sharer.Result(postId));
            }
        });
    }
}

/*
 * Shares content through an installed Twitter client via an app chooser. It finds activities that
 * accept an image ACTION_SEND and keeps those whose package starts with a known client prefix. It
 * then builds one explicit intent per match, carrying the composed text, the raw user text and the
 * image URI when one is present. If nothing matches, shareFromUI throws ShareFailedException,
 * which the post dialog turns into an alert.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.actions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.ui.profile.dialogs.exceptions.ShareFailedException;

import java.util.ArrayList;
import java.util.List;

public class ShareTwitterAction<T extends Activity> extends AbstractShareAction<T>{

    public static final String TWITTER_URL = "http://www.twitter.com";

    public static final String TWITTER_TARGET_CLASS = "com.twitter.applib.PostActivity";

    public static final String TWITTER_PACKAGE = "com.twitter.android";

    /**
     * These are package-name prefixes matched with startsWith, so a package that extends one of
     * these names also matches.
     */
    private final String[] TWITTER_APPS = new String[]{
            "com.twitter.android",
            "com.twidroid",
            "com.handmark.tweetcaster",
            "com.thedeck.android",
            "com.levelup.touiteur"};

    public ShareTwitterAction(IContentShareable shareable, IPostSubmit callback, T context) {
        super(shareable, callback, context);
    }

    @Override
    public void shareFromUI(String postText) throws ShareFailedException {
        try {
            List<Intent> targetedShareIntents = findTwitterClient(postText);
            // With no matching client there is nothing to offer in the chooser, so the caller is
            // told through the exception.
            if (targetedShareIntents.isEmpty()) {
                throw new ShareFailedException();
            }

            // The first intent becomes the chooser's target and the rest are added as extra
            // choices. With three matches, for example, the chooser gets one target and two
            // initial intents.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), mContext.getString(R.string.share_by));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            mContext.startActivity(chooserIntent);
            if (mCallback != null) {
                mCallback.onPostSubmit(true, mShareable.getPostId());
            }
        } catch (ActivityNotFoundException e) {
            if (mCallback != null) {
                mCallback.onPostSubmit(true, mShareable.getPostId());
            }
        }
    }

    private List<Intent> findTwitterClient(String postText) {
        final List<Intent> targetedShareIntents = new ArrayList<Intent>();

        final Intent targetedShareIntent = new Intent();
        targetedShareIntent.setAction(android.content.Intent.ACTION_SEND);
        targetedShareIntent.setType("image/*");
        // MATCH_DEFAULT_ONLY limits the results to activities that accept the default category,
        // which is what a startActivity launch requires.
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(targetedShareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : resInfo) {
            Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);

            String packageName = info.activityInfo.packageName;

            // The break after a match makes each resolved activity yield at most one intent. A
            // package with two matching activities still yields two.
            for (int i = 0; i < TWITTER_APPS.length; i++) {
                if (packageName != null && packageName.startsWith(TWITTER_APPS[i])) {

                    tweetIntent.setPackage(packageName);
                    tweetIntent.setAction(Intent.ACTION_SEND);
                    tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, getPostText(postText));
                    // The subject carries the raw user text, while EXTRA_TEXT carries the composed
                    // and possibly truncated text.
                    tweetIntent.putExtra(Intent.EXTRA_SUBJECT, postText);

                    Uri uri = mShareable.getPostImageURi();
                    if (uri != null) {
                        tweetIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    // The type is widened to any type after the extras are set, so the intent can
                    // carry text with or without a stream.
                    tweetIntent.setType("*/*");

                    targetedShareIntents.add(tweetIntent);
                    break;
                }
            }

        }
        return targetedShareIntents;
    }

    /**
     * The text is composed from the user's text, title and description. For example, "Hi", "T" and
     * "D" give "Hi\n\nT\n D", while empty user text gives "T\n D". A null title or description
     * appears as "null" through string concatenation.
     */
    private String getPostText(String userText) {
        String title = mShareable.getPostTitle();
        String desc = mShareable.getPostDescription();
        String txt = userText;
        if (TextUtils.isEmpty(txt)) {
            txt = title + "\n " + desc;
        } else {
            txt = txt + "\n\n" + title + "\n " + desc;
        }
        // Text longer than 140 characters keeps its first 140 and gains "...", so the result can
        // be 143 characters long.
        if (txt.length() > 140) {
            txt = txt.substring(0, 140) + "...";
        }
        return txt;
    }

}

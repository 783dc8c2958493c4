/*
 * Supplies share text, image and id for a tracked session: the title uses the given name, the
 * description comes from the tracker's statistics and the pin count, and the image is a fixed
 * default share URL.
 */
package com.ralnetra.android.maptox.ui.profile.dialogs.session;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.configs.RequestConstants;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.util.List;

public class SessionShare implements IContentShareable {
	private final Context mContext;
	private final String mName;
	private final int mPinCount;
	private final Tracker mTracker;

	public SessionShare(Context context, Tracker tracker, String name, int pinCount) {
		mContext = context;
		mTracker = tracker;
		mName = name;
		mPinCount = pinCount;
	}

	@Override
	public String getPostTitle() {
        String value;
		// A null or empty name falls back to the unknownResort string, so the title format always
		// gets an argument.
		if  (!TextUtils.isEmpty(mName)) {
			value =mContext.getString(R.string.postSessionTitle,mName);
		} else {
			value =mContext.getString(R.string.postSessionTitle, mContext.getString(R.string.unknownResort));
		}

		return value;
	}

	@Override
	public String getPostDescription() {
		List<TrackerStatistics> stats = mTracker.getRelatedModelByName("tracker_statistics");
		String value = "";
		// Text is produced only when exactly one statistics entry exists; a missing list, no
		// entries or several entries give an empty description.
		if (null != stats && stats.size() == 1) {
            TrackerStatistics s = stats.get(0);
            // The fully qualified name separates the core library helper from this class, which
            // has the same simple name.
            value=  com.lorvidor.android.corelibrary.share.SessionShare.getShareText(s,mPinCount,mContext);
		}
		return value;
	}

	@Override
	public String getPostImagePrefix() {
		return RequestConstants.SHARE_DEFAULT_IMAGE_URL();
	}

	@Override
	public Uri getPostImageURi() {
		return ImageUtils.getImageUri(ImageUtils.getImagePathByURL(RequestConstants.SHARE_DEFAULT_IMAGE_URL()), R.drawable.icon_launcher);
	}

	@Override
	public long getPostId() {
		return mTracker.getTrackerId();
	}
}

/*
 * Adapter for a feedback list of AdventureAction rows, each showing a title, a badge for status
 * code 2 and an icon loaded by URL. Icons come first from a URL-keyed LruCache, then from
 * ImageUtils at the measured icon size. Otherwise a placeholder is shown while a
 * DownloadImageManager task runs on a pool of three threads shared by every instance of this
 * class. updateDownloadedImage then posts notifyDataSetChanged so the rows are rebound and loading
 * is retried.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.models.AdventureAction;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdventureFeedbackListAdapter extends BaseAdapter implements IDownloadedImageUpdater {

	private final List<AdventureAction> mAdventureActions;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private ViewHolder mHolder;
	private final Handler mHandler;
	private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);
	private final ExecutorService mDownloadExecutor;
	private final LruCache<String, Bitmap> mBitmaps;
	private int mWidth, mHeight;

	private static final int NUMBER_OF_LAYOUTS = 2;
	private static final int DEFAULT_VIEW_TYPE = 0;
	private static final int EMAIL_VIEW_TYPE = 1;

	public AdventureFeedbackListAdapter(Context context, List<AdventureAction> data, int memory) {

		mContext = context;
		mAdventureActions = data;
		mInflater = LayoutInflater.from(mContext);
		// Bound to the looper of the thread that constructs the adapter; download notifications
		// are posted there.
		mHandler = new Handler();
		mDownloadExecutor = sDownloadExecutor;

		// Entries are sized by their bitmap bytes, so this caps the total bitmap memory. For example,
		// memory = 32 allows 4,194,304 bytes. memory must stay below 2048 to avoid int overflow.
		final int cacheSize = 1048576 * memory / 8;
		mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height is the bitmap's pixel memory, matching the byte unit of
				// the limit above.
				return value.getRowBytes() * value.getHeight();
			}
		};

	}

	public int getCount() {
		// A null list counts as empty, so the list view requests no rows from it.
		return mAdventureActions != null ? mAdventureActions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mAdventureActions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adventure_feedback_list_row, null);
			mHolder = new ViewHolder();
			mHolder.mActionTitle = (TextView) convertView.findViewById(R.id.adventure_feedback_action_title);
			mHolder.mBatchIcon = (ImageView) convertView.findViewById(R.id.adventure_feedback_batch_icon);
			mHolder.mActionIcon = (ImageView) convertView.findViewById(R.id.adventure_feedback_action_icon);
			mHolder.pinContainerRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.adventure_feedback_action_icon_layout);
			mHolder.emailContainerRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.adventure_feedback_email_rl);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final AdventureAction item = mAdventureActions.get(position);

		// Both branches run on each bind so a recycled row never keeps the previous item's badge.
		if (item.getStatusCode() == 2) {
			mHolder.mBatchIcon.setVisibility(View.VISIBLE);
		} else {
			mHolder.mBatchIcon.setVisibility(View.GONE);
		}

		// Measured once, on the first bound row, with UNSPECIFIED specs to get the icon's wanted
		// size for setImage.
		if (mHeight == 0 || mWidth == 0) {
			mHolder.mActionIcon.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec
					.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
			mHeight = mHolder.mActionIcon.getMeasuredHeight();
			mWidth = mHolder.mActionIcon.getMeasuredWidth();
		}

		final boolean hasIcon = item.getIconUrl() != null;

		if (hasIcon) {
			setImage(mHolder.mActionIcon, item.getIconUrl());
		} else {
			// Clearing the drawable stops a recycled row from showing another item's icon when
			// this item has no URL.
			mHolder.mActionIcon.setImageDrawable(null);
		}

		mHolder.mActionTitle.setText(item.getTitle());

		return convertView;
	}

	@Override
	public void updateDownloadedImage(String imagePath) {
		// Moves notifyDataSetChanged to the handler's thread; the path is not used, as all rows
		// are rebound.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();

			}
		});

	}

	/**
	 * This method is used for download the images for the icons of the quests
	 * and tasks.
	 *
	 * @param imageview
	 * @param url
	 */
	private void setImage(ImageView imageview, String url) {
		// Until a size is measured nothing is set, so the icon keeps its current drawable.
		if (mWidth != 0 && mHeight != 0) {
			final Bitmap imageBitmap = mBitmaps.get(url);
			if (imageBitmap != null) {
				imageview.setImageBitmap(imageBitmap);
				imageview.setVisibility(ImageView.VISIBLE);
			} else {
				// A memory miss falls back to ImageUtils at the measured size, and a bitmap found
				// there is cached under its URL.
				Bitmap cacheBitmap = ImageUtils.getBitamapByURL(url, mWidth, mHeight);
				if (cacheBitmap != null) {
					imageview.setImageBitmap(cacheBitmap);
					imageview.setVisibility(ImageView.VISIBLE);
					mBitmaps.put(url, cacheBitmap);
				} else {
					// Shows the placeholder and queues a download into the cache directory,
					// holding the adapter only weakly.
					imageview.setImageResource(R.drawable.adventure_mission_1_icon);
					mDownloadExecutor.submit(new DownloadImageManager(ImageUtils.getCacheDirPath(), url, new WeakReference<IDownloadedImageUpdater>(this)));
				}
			}
		}
	}

	/**
	 * This Class holds the different components to inflate later.
	 *
	 */
	class ViewHolder {

		private TextView mActionTitle;
		private ImageView mBatchIcon;
		private ImageView mActionIcon;
		private RelativeLayout pinContainerRelativeLayout;
		private RelativeLayout emailContainerRelativeLayout;
	}
}

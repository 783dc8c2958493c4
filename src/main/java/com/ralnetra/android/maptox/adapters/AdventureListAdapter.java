/*
 * Adapter for the list of Adventures, each row showing the title, a done-out-of-total counter for
 * its actions, and a logo. On every bind, the adventure's actions are fetched through
 * AdventureDatabaseProcessor, and those with status code 2 are counted as done. Logos come first
 * from a URL-keyed LruCache, then from ImageUtils at the measured image size. Otherwise the
 * default icon is shown while a DownloadImageManager task runs; updateDownloadedImage then posts
 * notifyDataSetChanged so rows are rebound.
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
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AdventureDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.models.Adventure;
import com.ralnetra.android.maptox.models.AdventureAction;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdventureListAdapter extends BaseAdapter implements IDownloadedImageUpdater {

	private final List<Adventure> mAdventures;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private ViewHolder mHolder;
	private final ExecutorService mDownloadExecutor;
	private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Package-private, created once in the constructor and queried on every getView call.
	 */
	AdventureDatabaseProcessor mAdventureDatabaseProcessor;
	private final Handler mHandler;
	private final LruCache<String, Bitmap> mBitmaps;
	private int mWidth, mHeight;

	public AdventureListAdapter(Context context, List<Adventure> data, int memory) {

		mContext = context;
		mAdventures = data;
		mInflater = LayoutInflater.from(mContext);
		// Up to three logo downloads run at the same time, in one pool shared by all adapters.
		mDownloadExecutor = sDownloadExecutor;
		// Bound to the looper of the constructing thread, where download notifications are posted.
		mHandler = new Handler();
		mAdventureDatabaseProcessor = new AdventureDatabaseProcessor();

		// LruCache counts bitmap bytes here, through sizeOf. For example, memory = 16
		// allows 2,097,152 bytes of logos. Values of 2048 or more overflow int.
		final int cacheSize = 1048576 * memory / 8;
		mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};

	}

	public int getCount() {
		return mAdventures.size();
	}

	public Object getItem(int position) {
		return mAdventures.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.quest_list_row, null);
			mHolder = new ViewHolder();
			mHolder.mAdventureImageView = (ImageView) convertView.findViewById(R.id.quest_imageview);
			mHolder.mAdventureTitleTextView = (TextView) convertView.findViewById(R.id.quest_title_textview);
			mHolder.mAdventureActionCounterTextView = (TextView) convertView.findViewById(R.id.task_counter_textview);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final Adventure adventureItem = mAdventures.get(position);
		// Fetched on each bind, so the counter follows the stored actions whenever a row is
		// redrawn.
		final List<AdventureAction> actions = mAdventureDatabaseProcessor.getActionsForAdventureId(adventureItem.getId());

		int actionCountOverall = 0;
		int actionCountDone = 0;

		// If Helper.isNotEmpty rejects the result, both counts stay 0 and the row reads "0 / 0";
		// for 5 actions with 2 at status 2, it reads "2 / 5".
		if (Helper.isNotEmpty(actions)) {
			actionCountOverall = actions.size();

			for (AdventureAction action : actions) {
				if (action.getStatusCode() == 2) {
					actionCountDone++;
				}
			}
		}

		mHolder.mAdventureActionCounterTextView.setText(actionCountDone + " / " + actionCountOverall);
		mHolder.mAdventureTitleTextView.setText(adventureItem.getTitle());

		// The image view is measured once with UNSPECIFIED specs; that size is reused for every
		// later logo.
		if (mHeight == 0 || mWidth == 0) {
			mHolder.mAdventureImageView.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec
					.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
			mHeight = mHolder.mAdventureImageView.getMeasuredHeight();
			mWidth = mHolder.mAdventureImageView.getMeasuredWidth();
		}

		final boolean hasIcon = adventureItem.getLogoUrl() != null;

		// Rows without a logo URL get the default icon, which also replaces a logo left on a
		// recycled row.
		if (hasIcon) {
			setImage(mHolder.mAdventureImageView, adventureItem.getLogoUrl());
		} else {
			mHolder.mAdventureImageView.setImageResource(R.drawable.adventure_icon);
		}
		return convertView;
	}

	@Override
	public void updateDownloadedImage(String imagePath) {
		// The path is unused; the post moves notifyDataSetChanged onto the handler's thread and
		// rebinds all rows.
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
		// While the size is unknown nothing is set, so a recycled row may keep its earlier logo.
		if (mWidth != 0 && mHeight != 0) {
			final Bitmap imageBitmap = mBitmaps.get(url);
			if (imageBitmap != null) {

				imageview.setImageBitmap(imageBitmap);
				imageview.setVisibility(ImageView.VISIBLE);
			} else {

				// After a memory miss, ImageUtils is asked for a bitmap at the measured size; a
				// bitmap found there is cached by URL for later binds.
				Bitmap cacheBitmap = ImageUtils.getBitamapByURL(url, mWidth, mHeight);
				if (cacheBitmap != null) {
					imageview.setImageBitmap(cacheBitmap);
					imageview.setVisibility(ImageView.VISIBLE);
					mBitmaps.put(url, cacheBitmap);
				} else {
					// Shows the default icon and queues a download into the cache directory, with
					// the adapter held only through a WeakReference.
					imageview.setImageResource(R.drawable.adventure_icon);
					mDownloadExecutor.submit(new DownloadImageManager(ImageUtils.getCacheDirPath(), url, new WeakReference<IDownloadedImageUpdater>(this)));
				}

			}
		}

	}

	/**
	 * This Class holds the different components to inflate later.
	 */
	class ViewHolder {

		private TextView mAdventureTitleTextView;
		private TextView mAdventureActionCounterTextView;
		private ImageView mAdventureImageView;
	}

}

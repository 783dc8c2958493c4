/*
 * List adapter for AdventureAction rows showing title, instructions and a divider, plus a finished
 * badge and a downloaded icon for actions with status code 2. Icons are looked up first in an
 * in-memory LruCache keyed by URL, then through ImageUtils.getBitamapByURL at the measured icon
 * size. Otherwise a placeholder is shown while a DownloadImageManager task runs on the shared
 * pool. updateDownloadedImage posts notifyDataSetChanged to the adapter's handler, which rebinds
 * the rows so setImage tries again.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class AdventureActionListAdapter extends BaseAdapter implements IDownloadedImageUpdater {

	/**
	 * Status code that earns a row the badge and its icon.
	 */
	private static final int ACTION_FINISHED_STATUSCODE = 2;

	private final List<AdventureAction> mAdventureActions;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private ViewHolder mHolder;
	/**
	 * Bound to the looper of the thread that constructs the adapter; download notifications are
	 * posted there.
	 */
	private final Handler mHandler;
	private final ExecutorService mDownloadExecutor;
	private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> mBitmaps;
	/**
	 * Icon size, measured once from the first finished row; while either value is zero, setImage
	 * does nothing.
	 */
	private int mWidth, mHeight;

	public AdventureActionListAdapter(Context context, List<AdventureAction> data, int memory) {

		mContext = context;
		mAdventureActions = data;
		mInflater = LayoutInflater.from(mContext);

		Log.i("Adventure", "List size: " + String.valueOf(getCount()));

		mHandler = new Handler();
		// At most three icon downloads run at once, in one pool shared by all adapters.
		mDownloadExecutor = sDownloadExecutor;

		// LruCache here measures each entry by its bitmap's byte count, so this limits bytes. For
		// example, memory = 64 gives 8,388,608 bytes. memory must stay below 2048, or
		// the int product overflows.
		final int cacheSize = 1048576 * memory / 8;
		mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};

	}

	public int getCount() {
		return mAdventureActions.size();
	}

	public Object getItem(int position) {
		return mAdventureActions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final AdventureAction actionItem = mAdventureActions.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adventure_action_list_row, null);
			mHolder = new ViewHolder();
			mHolder.mActionTitle = (TextView) convertView.findViewById(R.id.title);
			mHolder.mActionInstruction = (TextView) convertView.findViewById(R.id.subtitle);
			mHolder.mBatchIcon = (ImageView) convertView.findViewById(R.id.batch_icon);
			mHolder.mActionDivider = (ImageView) convertView.findViewById(R.id.action_divider);
			mHolder.mActionIcon = (ImageView) convertView.findViewById(R.id.action_icon);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.mActionTitle.setText(actionItem.getTitle());
		mHolder.mActionInstruction.setText(actionItem.getInstructions());

		// A recycled row that last showed a finished action is reset first: the badge is hidden
		// and the bullet drawable restored before the current item is applied.
		if (mHolder.mBatchIcon.getVisibility() == View.VISIBLE) {
			mHolder.mBatchIcon.setVisibility(View.GONE);
			mHolder.mActionIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icn_actionbullet));
		}

		if (actionItem.getStatusCode() == ACTION_FINISHED_STATUSCODE) {
			mHolder.mBatchIcon.setVisibility(View.VISIBLE);
			Log.i("test", "STATUS_CODE: " + actionItem.getStatusCode());

			// Measuring with UNSPECIFIED specs yields the icon's wanted size, which then serves
			// every later row.
			if (mHeight == 0 || mWidth == 0) {
				mHolder.mActionIcon.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec
						.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
				mHeight = mHolder.mActionIcon.getMeasuredHeight();
				mWidth = mHolder.mActionIcon.getMeasuredWidth();
			}

			final boolean hasIcon = actionItem.getIconUrl() != null;

			// A finished action without an icon URL keeps the bullet drawable.
			if (hasIcon) {
				setImage(mHolder.mActionIcon, actionItem.getIconUrl());
			}
		}

		// With 4 items, positions 0 to 2 show the divider and position 3 hides it.
		if ((position + 1) < mAdventureActions.size()) {
			mHolder.mActionDivider.setVisibility(View.VISIBLE);
		} else {
			mHolder.mActionDivider.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void updateDownloadedImage(String imagePath) {
		// The path is unused; posting moves notifyDataSetChanged from the caller's thread onto the
		// handler's thread, and every row is rebound.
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
		// Without a known size nothing is set, so the view keeps the drawable it already has.
		if (mWidth != 0 && mHeight != 0) {
			
			final Bitmap imageBitmap = mBitmaps.get(url);
			if (imageBitmap != null) {
				imageview.setImageBitmap(imageBitmap);
				imageview.setVisibility(ImageView.VISIBLE);
			} else {
				// On a memory miss, asks ImageUtils for a bitmap at the measured size; a non-null
				// result is cached under the URL so later binds hit memory.
				Bitmap cacheBitmap = ImageUtils.getBitamapByURL(url, mWidth, mHeight);
				if (cacheBitmap != null) {
					imageview.setImageBitmap(cacheBitmap);
					imageview.setVisibility(ImageView.VISIBLE);
					mBitmaps.put(url, cacheBitmap);
				} else {
					imageview.setImageResource(R.drawable.adventure_mission_1_icon);
					// The adapter is passed through a WeakReference, so the queued task does not
					// keep it reachable after the list is gone.
					mDownloadExecutor.submit(new DownloadImageManager(ImageUtils.getCacheDirPath(), url, new WeakReference<IDownloadedImageUpdater>(this)));
				}
			}
		}
	}

	/**
	 * This Class holds the different components to inflate later.
	 */
	class ViewHolder {

		private TextView mActionTitle;
		private TextView mActionInstruction;
		private ImageView mBatchIcon;
		private ImageView mActionDivider;
		private ImageView mActionIcon;
	}
}

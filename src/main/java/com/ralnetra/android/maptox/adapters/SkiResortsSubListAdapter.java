/*
 * Renders one group of resort rows and loads a premium icon for rows that carry a logo image.
 * getView recycles rows through a ViewHolder and fills name, region and country. For premium rows
 * it looks up the icon in an in-memory LRU cache, then decodes a file on disk, then starts a
 * download. When a download reports back, updateDownloadedImage posts notifyDataSetChanged through
 * the given Handler, so visible rows are bound again and retry the cache and file lookups. The
 * decode target size is measured once and kept in mHeight and mWidth.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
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
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SkiResortsSubListAdapter extends BaseAdapter implements IDownloadedImageUpdater {
	private List<AreaLocalizedStrings> mItems;
	/**
	 * Holder of the row bound most recently; it is meaningful only within a single getView call.
	 */
	private ViewHolder mHolder;
	private boolean mIsPremium;
	private LayoutInflater mInflater;
	private int mHeight;
	private int mWidth;
	/**
	 * Keyed by the file name derived from the image URL and measured in bytes through sizeOf.
	 */
	private LruCache<String, Bitmap> mBitmaps;
	private Handler mHandler;

	public SkiResortsSubListAdapter(Context context, List<AreaLocalizedStrings> itemsList, int memory, Handler handler) {
		mItems = itemsList;
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
		// LruCache counts bytes here because sizeOf returns each bitmap's byte size, so this is a
		// maximum number of bytes. For example, memory 48 gives 48 * 1024 * 1024 / 12 = 4194304. Because
		// the arithmetic is done in int, memory must stay below 2048.
		final int cacheSize = memory * 1024 * 1024 / 12;
		mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Crear Vista o reciclarla si existe
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.resort_listview_row, null);
			// Creo el ViewHolder
			mHolder = new ViewHolder();
			mHolder.mResortListViewRowLayout = (RelativeLayout) convertView.findViewById(R.id.resort_listview_row_margined);
			mHolder.mPremiumIconImageView = (ImageView) convertView.findViewById(R.id.premium_resort_icon_view);
			mHolder.mResortTitleTextView = (android.widget.TextView) convertView.findViewById(R.id.textResortTitle);
			mHolder.mResortRegionTextView = (android.widget.TextView) convertView.findViewById(R.id.textResortRegion);
			mHolder.mResortCountryTextView = (android.widget.TextView) convertView.findViewById(R.id.textResortCountry);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		final int totalCount = mItems.size()-1;
		if (position == 0) {
			mHolder.mResortListViewRowLayout.setBackgroundResource(R.drawable.list_element);
		} else if (position == totalCount) {
			mHolder.mResortListViewRowLayout.setBackgroundResource(R.drawable.list_element);
		} else {
			mHolder.mResortListViewRowLayout.setBackgroundResource(R.drawable.list_element);
		}
		
		// Measures the icon at exactly 40 by 40 pixels on the first bind. The result is the target
		// size for decodeBitmapFromFile, and later rows skip this step.
		if ((mHeight == 0) || (mWidth == 0)) {
			mHolder.mPremiumIconImageView.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
					40, View.MeasureSpec.EXACTLY));
			mHeight = mHolder.mPremiumIconImageView.getMeasuredHeight();
			mWidth = mHolder.mPremiumIconImageView.getMeasuredWidth();
		}

		AreaLocalizedStrings areaLocalizedStrings = (AreaLocalizedStrings) mItems.get(position);
		String resortName = areaLocalizedStrings.getString("area_localized_strings_name");
		String regionID = areaLocalizedStrings.getString("area_localized_strings_region");
		String countryID = areaLocalizedStrings.getString("area_localized_strings_country");

		mHolder.mResortTitleTextView.setText(resortName);

		// A null region or country skips setText, so a recycled row keeps the text it had.
		if (regionID != null) {
			mHolder.mResortRegionTextView.setText(regionID.toString());
		}

		if (countryID != null) {
			mHolder.mResortCountryTextView.setText(countryID.toString());
		}

		// Premium status comes from the logo image field, while the icon is loaded from the
		// premium image field.
		mIsPremium = !TextUtils.isEmpty(areaLocalizedStrings.getString("branded_info_resort_logo_image"));

		if (mIsPremium) {
			String imageURL = areaLocalizedStrings.getString("branded_info_premium_image");
			mHolder.mPremiumIconImageView.setVisibility(View.VISIBLE);
			// Overrides the background chosen above for every premium row.
			mHolder.mResortListViewRowLayout.setBackgroundResource(R.drawable.list_element_premium);
			// This default drawable stays until a cached, decoded or downloaded bitmap replaces
			// it; an empty URL keeps it.
			mHolder.mPremiumIconImageView.setImageResource(R.drawable.resort_premium);

			if (!TextUtils.isEmpty(imageURL)) {
				final String filename = ImageUtils.getImageFileNameByDirByName(imageURL);

				setPremiumIconImage(mHolder.mPremiumIconImageView, filename, imageURL);
			}
		} else {
			// Hiding the icon matters because rows are recycled; the background was already reset
			// above.
			mHolder.mPremiumIconImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void updateDownloadedImage(String url) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				SkiResortsSubListAdapter.this.notifyDataSetChanged();

			}
		});
	}

	class ViewHolder {
		RelativeLayout mResortListViewRowLayout;
		TextView mResortTitleTextView;
		TextView mResortRegionTextView;
		TextView mResortCountryTextView;
		ImageView mPremiumIconImageView;

	}

	/**
	 * A bitmap decoded from disk is cached under filename for later binds. If decoding returns
	 * null, a download starts and the current image is left in place, so every bind that misses
	 * both lookups starts its own download. The manager holds this adapter only through a
	 * WeakReference.
	 */
	private void setPremiumIconImage(ImageView imageView, String filename, String imageURL) {
		final Bitmap imageBitmap = mBitmaps.get(filename);
		if (imageBitmap != null) {
			imageView.setImageBitmap(imageBitmap);
		} else {
			final Bitmap bitmap = ImageUtils.decodeBitmapFromFile(ImageUtils.getImagePathNoExtension(filename), mWidth, mHeight);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				mBitmaps.put(filename, bitmap);
			} else {
				final DownloadImageManager mDownloadImageManager = new DownloadImageManager(ImageUtils.getCacheDirPath(), imageURL, new WeakReference<IDownloadedImageUpdater>(this),
						filename, true);
				mDownloadImageManager.start();
			}
		}
	}
}

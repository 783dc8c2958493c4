/*
 * Binds a list of pins to rows that show each pin's name and, for pins with a nonzero awarding id,
 * an icon. getView fills a row through a shared holder, then calculatePinLogoDimens measures the
 * logo view once and passes control to setImage. setImage tries the in-memory LRU cache, then
 * ImageUtils, and otherwise shows a placeholder and queues a DownloadImageManager task. When a
 * download reports back through updateDownloadedImage, the adapter tells the list its data
 * changed, so visible rows are rebound and the lookup runs again.
 */
package com.ralnetra.android.maptox.ui.adventure.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class PinGroupAdapter extends BaseAdapter implements IDownloadedImageUpdater {

	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
	private final List<Pin> mPinsList;
	/**
	 * Static, so every adapter instance shares these three download threads.
	 */
	private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);
	private final ExecutorService mDownloadExecutor;
	private final Handler mHandler;

	/**
	 * Measured size of the logo view, taken from the first row that needs an icon and reused for
	 * all later rows.
	 */
	private int mHeight;
	private int mWidth;

	/**
	 * Holder of the row most recently bound by getView; calculatePinLogoDimens reads it, so it
	 * must run after getView has set it.
	 */
	private ViewHolder mHolder;

	private final LruCache<String, Bitmap> mBitmaps;

	/**
	 * Constructor
	 * 
	 * @param aContext
	 * @param aPinsList
	 */
	public PinGroupAdapter(Context aContext, List<Pin> aPinsList) {
		this.mContext = aContext;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mPinsList = aPinsList;
		this.mDownloadExecutor = sDownloadExecutor;
		this.mHandler = new Handler();
		// The capacity from getCacheSize is in bytes, so each entry must be weighed in bytes as
		// well.
		mBitmaps = new LruCache<String, Bitmap>(getCacheSize(aContext)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Byte size of the bitmap's pixels: for example, 400 bytes per row and 100 rows
				// count as 40,000 toward the limit.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving 0 rows.
		return (mPinsList != null) ? mPinsList.size() : 0;
	}

	@Override
	public Object getItem(int aPosition) {
		return mPinsList.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return mPinsList.get(aPosition).getId();
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		Pin currentPin = mPinsList.get(aPosition);

		// holder pattern
		if (aConvertView == null) {
			aConvertView = mLayoutInflater.inflate(R.layout.adventure_pingroup_viewpager_layout, null);
			mHolder = new ViewHolder();
			mHolder.mPinTitleTextView = ((TextView) aConvertView
					.findViewById(R.id.adventure_viewpager_pin_descirption_tv));
			mHolder.mPinLogoImageView = ((ImageView) aConvertView
					.findViewById(R.id.adventure_viewpager_pin_logo_iv));
			// The holder is stored on the view so a recycled row can skip the findViewById
			// lookups.
			aConvertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) aConvertView.getTag();
		}
		// The title is set on every bind; a zero awarding id then clears the logo, so a recycled
		// row never keeps another pin's icon.
		mHolder.mPinTitleTextView.setText(currentPin.getName());

		// if has award
		if (currentPin.getAwardingId() != 0)
			calculatePinLogoDimens(currentPin.getIconUrl());
		else
			mHolder.mPinLogoImageView.setImageDrawable(null);

		return aConvertView;
	}

	@Override
	public void updateDownloadedImage(String imagePath) {
		// Rebinding the visible rows makes setImage look up each url again.
		notifyDataSetChanged();

	}

	/**
	 * Holder pattern
	 * 
	 */
	class ViewHolder {
		private TextView mPinTitleTextView;
		private ImageView mPinLogoImageView;
	}

	/**
	 * Calculating PinLogo ImageView dimensions
	 */
	private void calculatePinLogoDimens(final String url) {
		// Pin logo
		if (mHeight == 0 || mWidth == 0) {
			// Measured with UNSPECIFIED specs, so the view reports its own wanted size rather than
			// a size imposed by a parent.
			mHolder.mPinLogoImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mHeight = mHolder.mPinLogoImageView.getMeasuredHeight();
			mWidth = mHolder.mPinLogoImageView.getMeasuredWidth();
		}
		setImage(mHolder.mPinLogoImageView, url);
	}

	/**
	 * Shows the pin icon from the cache or from disk, otherwise shows a
	 * placeholder and starts downloading the icon
	 * 
	 * @param imageview
	 * @param url
	 */
	private void setImage(final ImageView imageview, final String url) {

		// If measuring gave zero for either side, the image view is left unchanged and nothing is
		// downloaded.
		if (mWidth != 0 && mHeight != 0) {
			// check cache
			Bitmap imageBitmap = mBitmaps.get(url);

			if (imageBitmap != null) {
				imageview.setImageBitmap(imageBitmap);
				imageview.setVisibility(View.VISIBLE);
			} else {
				// On a cache miss ImageUtils is asked for the image at the measured size, and a
				// hit is cached under its url.
				imageBitmap = ImageUtils.getBitamapByURL(url, mWidth, mHeight);
				if (imageBitmap != null) {
					imageview.setImageBitmap(imageBitmap);
					imageview.setVisibility(View.VISIBLE);
					mBitmaps.put(url, imageBitmap);
				} else {
					imageview.setImageResource(R.drawable.adventure_icon);
					Log.d("click", "url: " + url);
					// The adapter is handed over through a WeakReference, so the queued task does
					// not strongly reference it.
					mDownloadExecutor.submit(new DownloadImageManager(ImageUtils.getCacheDirPath(), url,
							new WeakReference<IDownloadedImageUpdater>(this)));
				}
			}

		}
	}

	/**
	 * Size of the bitmap cache: 1/8th of the device memory class, in bytes
	 * 
	 * @param aContext
	 * @return
	 */
	private int getCacheSize(Context aContext) {
		int memClass = ((ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// One eighth of the memory class converted to bytes: a memory class of 64 gives 1024 *
		// 1024 * 64 / 8 = 8,388,608 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		return cacheSize;

	}
}

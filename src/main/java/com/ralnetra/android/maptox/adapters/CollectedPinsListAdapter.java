/*
 * Shows the user's collected pins as list rows; when the list is null or empty it shows one
 * placeholder row instead. Each getView call sets the shared mHolder field first, and every
 * private helper then writes into that holder, so the helpers are only valid while getView is
 * running. A pin icon is looked up first in an in-memory LRU cache keyed by icon URL, then through
 * ImageUtils at the measured image size. Otherwise the row shows a fallback drawable and a
 * download is queued on a shared pool. When a download finishes, the data set change is posted
 * back to the handler thread, so rows redraw and look the image up again.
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

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.TextHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollectedPinsListAdapter extends BaseAdapter implements IDownloadedImageUpdater{
	private LayoutInflater mInflater;
	private List<IPinAwardingCompletedTask> mCollectedPins;
	private ViewHolder mHolder;
	/**
	 * Static, so every instance of this adapter shares these three threads; further downloads wait
	 * in the pool's queue.
	 */
	private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);
	private ExecutorService mDowmloadExecutor = sDownloadExecutor;
	/**
	 * The no-argument Handler binds to the Looper of the thread running the constructor, so the
	 * adapter must be built on a thread with a Looper, normally the UI thread.
	 */
	private Handler mHandler;
	/**
	 * Zero means the image area has not been measured yet; getView measures it once and reuses the
	 * result as the decode size.
	 */
	private int mHeight;
	private int mWidth;
	/**
	 * Keys are pin icon URLs; the capacity is counted in bytes through sizeOf.
	 */
	private LruCache<String, Bitmap> mBitmaps;
	
	public CollectedPinsListAdapter(Context context, List<IPinAwardingCompletedTask> collectedPins, int cacheSize){
		this(context, cacheSize);
		// The list is kept by reference, and updatePinsList later clears and refills this same
		// object, so the caller's list changes too.
		mCollectedPins = collectedPins;
	}
	
	public CollectedPinsListAdapter(Context context, int cacheSize){
		mHandler = new Handler();
		mInflater = LayoutInflater.from(context);
		// The argument is read as megabytes and one eighth of it is used, e.g. 16 gives
		// 16*1024*1024/8 = 2,097,152 bytes.
		cacheSize = cacheSize*1024*1024/8;
		mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes held by the bitmap, e.g. a 100x100 ARGB_8888 image has 400 row bytes * 100
				// = 40,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	/**
	 * The first call adopts the given list; later calls copy into the existing one, and a null
	 * argument leaves it empty. The method does not call notifyDataSetChanged.
	 */
	public void updatePinsList(List<IPinAwardingCompletedTask> collectedPins){
		if(mCollectedPins == null){
			mCollectedPins = collectedPins;
		} else{
			mCollectedPins.clear();
			if(collectedPins != null){
				mCollectedPins.addAll(collectedPins);
			}
		}
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so the placeholder row can be drawn.
		return mCollectedPins == null || mCollectedPins.isEmpty() ? 1 : mCollectedPins
				.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the placeholder position and for any position out of range.
		return mCollectedPins == null || mCollectedPins.size() <= position || position < 0 ? null : mCollectedPins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void updateDownloadedImage(final String url) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Opens a new database processor on each call and returns null when no area matches the pin's
	 * area id.
	 */
	private String getResortName(IPinAwardingCompletedTask pin){
		AreasDatabaseProcessor dbp = new AreasDatabaseProcessor();
		int resortId = pin.getAreaId();
		AreaBox resortBox = dbp.getResortById(resortId);
		
		return resortBox != null ? resortBox.getString(AreaLocalizedStrings.getAreaName()) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.pin_slider_content_row, null);
			initControls(convertView);
			convertView.setTag(mHolder);
		
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// An UNSPECIFIED measure gives the image area's natural size, and that size is then used
		// for every bitmap decode.
		if(mHeight == 0 || mWidth == 0) {
		    mHolder.mImageLayout.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));
		    mHeight = mHolder.mImageLayout.getMeasuredHeight();
		    mWidth = mHolder.mImageLayout.getMeasuredWidth();
		}
		
		//Check if the user has collected any pins.
		if(mCollectedPins == null || mCollectedPins.isEmpty()){
			setNotCollectesPins();
		} else {
			// Recycled rows may come from the placeholder, which hid these views, so they are
			// shown again here.
			mHolder.mPinMorDetailsImageView.setVisibility(View.VISIBLE);
			mHolder.mPointsTextView.setVisibility(View.VISIBLE);
			mHolder.mTimeTextView.setVisibility(View.VISIBLE);
			mHolder.mResortTextView.setVisibility(View.VISIBLE);
			mHolder.mPinDescriptionTextView.setVisibility(View.VISIBLE);
			IPinAwardingCompletedTask pin = mCollectedPins.get(position);
			if(pin != null){
				mHolder.mPinTitleTextView.setText(pin.getName());
				mHolder.mPinDescriptionTextView.setText(pin.getDescription());
				String appPackageName = MapsToSnowApplication.getAppPackageName();
				// The flag is true when a resort name was found; getResortName runs a second
				// database lookup below.
				boolean isResortContestNull = (getResortName(pin) != null) ? true : false;
				
				// The resort label is hidden when there is no name or when the package name
				// contains "maptosnow"; otherwise it stays visible from the step above and shows
				// the name without icons.
				if(!isResortContestNull || appPackageName.contains("maptosnow")){
					mHolder.mResortTextView.setVisibility(View.GONE);
				} else{
					mHolder.mResortTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					mHolder.mResortTextView.setText(getResortName(pin));	
				}
				setPinIconBackground(position, pin);
				mHolder.mPointsTextView.setText(String.valueOf(pin.getPoints()));
				mHolder.mTimeTextView.setText(TextHelper.getFormattedTime(pin.getCollectTime()));
				// Any value of isAwardingRead above zero counts as read and gives the row the read
				// color.
				setBackground(pin.isAwardingRead() > 0);
			}
		}
		return convertView;
	}

  /**
   * Fills the placeholder row: only the single image slot is shown, with the no-pin drawable, and
   * points, time and the other slots are hidden.
   */
  private void setNotCollectesPins() {
    mHolder.mPinTitleTextView.setText(R.string.no_pin_gathered_title);			
    mHolder.mPinDescriptionTextView.setText(R.string.no_pin_gathered_text);
    mHolder.mPinMoreDetailsSingleImageView.setImageResource(R.drawable.no_pin_gathered);
    mHolder.mPinMorDetailsImageView.setVisibility(View.GONE);
    mHolder.mPointsTextView.setVisibility(View.GONE);
    mHolder.mTimeTextView.setVisibility(View.GONE);
    mHolder.mImageSingleLayout.setVisibility(View.VISIBLE);
    mHolder.mImageTopLayout.setVisibility(View.GONE);
    mHolder.mImageMiddlelayout.setVisibility(View.GONE);
    mHolder.mImageBottomlayout.setVisibility(View.GONE);
    mHolder.mDividerFullImageView.setVisibility(View.GONE);
  }
	
	private void setPinIconBackground(int position, IPinAwardingCompletedTask pin){
		
	  boolean isQuestCompleted = false;
	  // isQuestCompleted is always false, so this is true exactly when the pin is a CompletedTask;
	  // the flag picks the scavenger hunt fallback image.
	  boolean isCompletedTask = pin != null && pin instanceof CompletedTask && !isQuestCompleted;
	  
		String url = pin != null ? pin.getIconUrl() : "";
		
		// Slot choice by position, e.g. with three pins: 0 uses top, 2 uses bottom, 1 uses middle;
		// a single pin uses the single slot. The middle slot is INVISIBLE rather than GONE when
		// unused, so it still keeps its space.
		if (mCollectedPins.size() == 1) {
      setImage(mHolder.mPinMoreDetailsSingleImageView, url, isCompletedTask);
      setCouponBadgeVisibility(pin, mHolder.mCouponBadgeSingleImageView);
      setImageLayoutsVisibility(View.VISIBLE, View.GONE, View.INVISIBLE, View.GONE);
		} else if (position == 0) {
      setImageLayoutsVisibility(View.GONE, View.VISIBLE, View.INVISIBLE, View.GONE);
      setImage(mHolder.mPinMoreDetailsTopImageView, url, isCompletedTask);
      setCouponBadgeVisibility(pin, mHolder.mCouponBadgeTopImageView);
		} else if (position == mCollectedPins.size() - 1) {
      setImageLayoutsVisibility(View.GONE, View.GONE, View.INVISIBLE, View.VISIBLE);
      setImage(mHolder.mPinMoreDetailsBottomImageView, url, isCompletedTask);
      setCouponBadgeVisibility(pin, mHolder.mCouponBadgeBottomImageView);
		} else {
      setImageLayoutsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
      setImage(mHolder.mPinMoreDetailsMiddleImageView, url, isCompletedTask);
      setCouponBadgeVisibility(pin, mHolder.mCouponBadgeMiddleImageView);
		}
	}
	
  /**
   * When the bottom slot is visible, the full-width divider replaces the divider layout, which
   * ends the list visually.
   */
  private void setImageLayoutsVisibility(int single, int top, int mid, int bot) {
    mHolder.mImageSingleLayout.setVisibility(single);
    mHolder.mImageTopLayout.setVisibility(top);
    mHolder.mImageMiddlelayout.setVisibility(mid);
    mHolder.mImageBottomlayout.setVisibility(bot);
    if (bot == View.VISIBLE) {
      mHolder.mDividerLayout.setVisibility(View.GONE);
      mHolder.mDividerFullImageView.setVisibility(View.VISIBLE);
    } else {
      mHolder.mDividerLayout.setVisibility(View.VISIBLE);
      mHolder.mDividerFullImageView.setVisibility(View.GONE);
    }
  }
	
	private void setCouponBadgeVisibility(IPinAwardingCompletedTask pin, ImageView imageview){
		// A badge is shown only for a coupon id above zero.
		boolean isCouponIdExist = pin != null && pin.getCouponId() > 0 ? true : false;
		if(isCouponIdExist){
			imageview.setVisibility(View.VISIBLE);
		} else{
			imageview.setVisibility(View.GONE); 
		}
	}
	
	/**
	 * Order: the memory cache, then ImageUtils at the measured size, then a fallback drawable plus
	 * a download.
	 */
	private void setImage(ImageView view, String pinUrl, boolean isADefaultTaskImage){
	    Bitmap b = mBitmaps.get(pinUrl);
		if(b != null) {
		    view.setImageBitmap(b);
		} else {
			b = ImageUtils.getBitamapByURL(pinUrl, mWidth, mHeight);
			if(b != null) {
				view.setImageBitmap(b);
				mBitmaps.put(pinUrl, b);
			} else {
				if(isADefaultTaskImage){
					view.setImageResource(R.drawable.pin_scavengerhunt_fallback);      	     
				} else {
					view.setImageResource(R.drawable.defaultmiddle);
				}
				// The adapter is passed through a WeakReference, so a queued download does not
				// keep it alive; after the refresh, getView tries ImageUtils again for this URL.
				mDowmloadExecutor.submit(new DownloadImageManager(ImageUtils.getCacheDirPath(), pinUrl, new WeakReference<IDownloadedImageUpdater>(this)));
			}
		}
	}
	
	private void setBackground(boolean isAwardingRead){
		if(isAwardingRead){
			// Colors are read through the application context, because the adapter keeps no
			// Context of its own.
			mHolder.mRow.setBackgroundColor(MapsToSnowApplication.getAppContext().getResources().getColor(R.color.pin_list_row_read));
		} else {
			mHolder.mRow.setBackgroundColor(MapsToSnowApplication.getAppContext().getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Initialize view's controls
	 * @param convertView View
	 */
	private void initControls(View convertView){
		// Replaces mHolder with a holder for the new view; getView then stores it as that view's
		// tag.
		mHolder = new ViewHolder();
		mHolder.mPinTitleTextView = (TextView) convertView.findViewById(R.id.pin_name);
		mHolder.mPointsTextView = (TextView) convertView.findViewById(R.id.points_text);
		mHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.time_text);
		mHolder.mPinDescriptionTextView = (TextView) convertView.findViewById(R.id.pin_description);
		mHolder.mPinMorDetailsImageView = (ImageView) convertView.findViewById(R.id.show_details_imageview);
		mHolder.mResortTextView = (TextView) convertView.findViewById(R.id.resort_text);
		//single image
		mHolder.mImageSingleLayout = (RelativeLayout) convertView.findViewById(R.id.pin_image_single_layout);
		mHolder.mPinMoreDetailsSingleImageView = (ImageView) convertView.findViewById(R.id.pin_image_single);
		mHolder.mCouponBadgeSingleImageView = (ImageView) convertView.findViewById(R.id.pin_image_single_coupon);
		//Top image
		mHolder.mImageTopLayout = (RelativeLayout) convertView.findViewById(R.id.pin_image_top_layout);
		mHolder.mPinMoreDetailsTopImageView = (ImageView) convertView.findViewById(R.id.pin_image_top);
		mHolder.mCouponBadgeTopImageView = (ImageView) convertView.findViewById(R.id.pin_image_top_coupon);
		//Middle image
		mHolder.mImageMiddlelayout = (RelativeLayout) convertView.findViewById(R.id.pin_image_middle_layout);
		mHolder.mPinMoreDetailsMiddleImageView = (ImageView) convertView.findViewById(R.id.pin_image_middle);
		mHolder.mCouponBadgeMiddleImageView = (ImageView) convertView.findViewById(R.id.pin_image_middle_coupon);
		//Bottom image
		mHolder.mImageBottomlayout = (RelativeLayout) convertView.findViewById(R.id.pin_image_bottom_layout);
		mHolder.mPinMoreDetailsBottomImageView = (ImageView) convertView.findViewById(R.id.pin_image_bottom);
		mHolder.mCouponBadgeBottomImageView = (ImageView) convertView.findViewById(R.id.pin_image_bottom_coupon);
		mHolder.mImageLayout = (RelativeLayout) convertView.findViewById(R.id.image_layouts);
		mHolder.mDividerLayout = (RelativeLayout) convertView.findViewById(R.id.divider_layout);
		mHolder.mDividerFullImageView = (ImageView) convertView.findViewById(R.id.pin_list_divider_full);
		mHolder.mRow = (RelativeLayout) convertView.findViewById(R.id.pin_slider_content_row);
		
		
	}
	
	/**
	 * Internal class for saving controls reference
	 * 
	 *
	 */
	class ViewHolder {
		TextView mPinTitleTextView;
		TextView mPointsTextView;
		TextView mTimeTextView;
		TextView mResortTextView;
		ImageView mPinMorDetailsImageView;
		TextView mPinDescriptionTextView;
		// single image
		RelativeLayout mImageSingleLayout;
		ImageView mPinMoreDetailsSingleImageView;
		ImageView mCouponBadgeSingleImageView;
		// top image
		RelativeLayout mImageTopLayout;
		ImageView mPinMoreDetailsTopImageView;
		ImageView mCouponBadgeTopImageView;
		// middle image
		RelativeLayout mImageMiddlelayout;
		ImageView mPinMoreDetailsMiddleImageView;
		ImageView mCouponBadgeMiddleImageView;
		// bottom image
		RelativeLayout mImageBottomlayout;
		ImageView mPinMoreDetailsBottomImageView;
		ImageView mCouponBadgeBottomImageView;
		/**
		 * The container of all four slots; its measured size sets mWidth and mHeight.
		 */
		RelativeLayout mImageLayout;
		/**
		 * This view and mDividerFullImageView are toggled as a pair, so exactly one of them is
		 * visible.
		 */
		RelativeLayout mDividerLayout;
		ImageView mDividerFullImageView;
		RelativeLayout mRow;
	}

}

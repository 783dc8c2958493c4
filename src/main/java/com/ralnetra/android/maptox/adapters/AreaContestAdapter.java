package com.ralnetra.android.maptox.adapters;

import android.app.ActivityManager;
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
import com.ralnetra.android.maptox.interfaces.IAreaLinks;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.LanguageHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter showing area links (contests and quests) with a title,
 * description and logo.
 * 
 */
public class AreaContestAdapter<T extends IAreaLinks> extends BaseAdapter implements IDownloadedImageUpdater{

	/**
	 * Shared holder, reassigned on every getView call; only valid for the row being bound.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private List<T> mItems;
	private ViewHolder mHolder;
	private int mIconWidth;
	private int mIconHeight;
	private LruCache<String, Bitmap> mBitmaps;
	private Handler mHandler;

	/**
	 * Constructor
	 * 
	 * @param items
	 *            The items shown by this Adapter
	 * @param context
	 *            The context of this Adapter
	 */
	public AreaContestAdapter(List<T> items, Context context) {
		mItems = items;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mHandler = new Handler();
		
		//Check the devices available memory to set the cache size
		ActivityManager am = ((ActivityManager)(context.getSystemService(Context.ACTIVITY_SERVICE)));
		int memoryClass = am.getMemoryClass();
		// Scales with the app's memory class: a class of 64 gives 1048576 * 64 / 32 = 2097152.
		int cacheSize = 1024*1024 * memoryClass / 32;
		mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// check if the view already exists
		// if so, no need for inflating and finding the ui components
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.area_property_link_layout,
					null);

			// save the ui components to the view holder
			mHolder = new ViewHolder();
			mHolder.viewLayout = (RelativeLayout) convertView
					.findViewById(R.id.area_property_layout);
			mHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.title);
			mHolder.descriptionTextView = (TextView) convertView
					.findViewById(R.id.description);
			mHolder.iconImageView = (ImageView) convertView
					.findViewById(R.id.icon);
			mHolder.mSectionTitle = (TextView) convertView.findViewById(R.id.livefeed_header_title);

			// put the holder (tag) in the view
			convertView.setTag(mHolder);
		} else {
			// if the view already exists just take the holder
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Measured once with unspecified specs and reused for every row; a zero result repeats the
		// measurement on the next call.
		if(mIconHeight == 0 || mIconWidth == 0) {
		    mHolder.iconImageView.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));
		    mIconHeight = mHolder.iconImageView.getMeasuredHeight();
		    mIconWidth = mHolder.iconImageView.getMeasuredWidth();
		}

		// getCount returns 0 for a null list, so this is only reached with a list present.
		IAreaLinks item = mItems.get(position);

		// if the item is null return the view without setting any data
		if (item == null) {
			return convertView;
		}
		

		if(item instanceof Quest) {
			mHolder.mSectionTitle.setText(R.string.scavenger_hunt_capital);
			mHolder.viewLayout.setBackgroundResource(R.drawable.bg_questteaser);
			mHolder.iconImageView.setImageResource(R.drawable.pin_scavengerhunt_fallback);
		} else {
			mHolder.mSectionTitle.setText(R.string.contest_capital);
			mHolder.viewLayout.setBackgroundResource(R.drawable.bg_resortcontest);
			mHolder.iconImageView.setImageResource(R.drawable.fallback);
		}
		
		// The section header shows only on the first row; with a single item its visibility is not
		// touched here.
		if(mItems.size() > 1){
			if(position > 0){
				mHolder.mSectionTitle.setVisibility(View.GONE);
			} else {
				mHolder.mSectionTitle.setVisibility(View.VISIBLE);
			}
		}

		// Name and description are looked up in the current locale on every bind.
		String langCode = LanguageHelper.getLocaleString(mContext);

		// add the data to the UI components
		mHolder.titleTextView.setText(item.getName(langCode)); // setters and
																// getters here
																// are the same
																// for all the
																// items
		mHolder.descriptionTextView.setText(item.getDescription(langCode));
		
		String url = item.getLogoUrl();
		setPremiumImage(mHolder.iconImageView, url, mIconWidth, mIconHeight);


		return convertView;
	}

	class ViewHolder {
		RelativeLayout viewLayout;
		TextView titleTextView, descriptionTextView, mSectionTitle;
		ImageView iconImageView;
	}
	
	/**
	 * Shows the logo from the memory cache, then from the file on disk, and otherwise starts a
	 * download and keeps the fallback icon set in getView. Empty or null URLs keep the fallback.
	 */
	private void setPremiumImage(ImageView view, String url, int iconWidth, int iconHeight){
		if(!TextUtils.isEmpty(url)){
			//Get the file name from the URL
			String fname = ImageUtils.getImageFileNameByDirByName(url);
			
			// The cache is keyed by file name, not by URL.
			Bitmap b = mBitmaps.get(fname);
            if(b != null) {
                view.setImageBitmap(b);
            } else {
	            String fpath = ImageUtils.getImagePathNoExtension(fname);
	            b = ImageUtils.decodeBitmapFromFile(fpath,iconWidth, iconHeight);
				if( b!= null){
					view.setImageBitmap(b);
					mBitmaps.put(fname, b);
				} else {
					// The weak reference keeps the running download from holding this adapter
					// alive. When the download finishes, updateDownloadedImage rebinds the rows
					// and this file is decoded from disk.
					DownloadImageManager mge = new DownloadImageManager(ImageUtils.getCacheDirPath(), url, new WeakReference<IDownloadedImageUpdater>(this), fname, true);
					mge.start();
				}
            }
		}
	}

	@Override
	public void updateDownloadedImage(final String resourceId) {
		// The handler belongs to the thread that built the adapter. Posting to it moves
		// notifyDataSetChanged off the download thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

}

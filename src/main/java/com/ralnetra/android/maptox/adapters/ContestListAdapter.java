/*
 * Fills a list with one row per contest, showing the title, a rider count, a friend count, the
 * user's place or a join prompt, and a logo. getView reuses row views through a tagged ViewHolder
 * and stores it in a field. The private set helpers write into that field, so they must run only
 * after getView has set it. Logos come from an in-memory LRU cache, then from
 * ImageUtils.getBitamapByURL, and otherwise from a background download. When a download reports
 * back, updateDownloadedImage redraws the rows so the lookup is tried again.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.LanguageHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContestListAdapter extends BaseAdapter implements
		IDownloadedImageUpdater {

	
	private LayoutInflater mInflater;
	private List<Contest>mData;
	private Context mContext;
	/**
	 * Holder for the row the latest getView call is binding; the setters read this field rather
	 * than taking the row as a parameter.
	 */
	private ViewHolder mHolder;
	/**
	 * Static, so every adapter instance shares one pool and at most three downloads run at a time
	 * across all of them.
	 */
	private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);
	private ExecutorService mDowmloadExecutor;
	private Handler mHandler;
	private String mLocaleString;
	private LruCache<String, Bitmap> mBitmaps;
	/**
	 * Natural icon size, measured once in getView; while either value is 0, setImage loads
	 * nothing.
	 */
	private int mWidth;
	private int mHeight;
	
	class ViewHolder {
		private TextView mTitleTextView;
		private TextView mPlaceTextView;
		private TextView mRidersTextView;
		private TextView mFriendsTextView;
		private ImageView mIconImageView;
	}
	
	public ContestListAdapter(Context context,List<Contest> correctData,int maxMemory){
		mContext = context;
		mData = correctData;
		mInflater = LayoutInflater.from(context);
		mDowmloadExecutor = sDownloadExecutor;
		// A Handler bound to the constructing thread's looper, so the adapter must be built on a
		// looper thread for posted redraws to run there.
		mHandler = new Handler();
		// maxMemory is taken as megabytes, and an eighth of it goes to the cache: 64 gives
		// 1024*1024*64/8 = 8,388,608 bytes.
		int cacheMemorySize = 1024 * 1024 * maxMemory/8;
		mBitmaps = new LruCache<String, Bitmap>(cacheMemorySize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed in bytes (row bytes times height), so the cache limit above
				// is a byte budget, not an entry count.
				return value.getRowBytes() * value.getHeight();
			}
		};
		mLocaleString =LanguageHelper.getLocaleString(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contest_list_row, null);
			mHolder = new ViewHolder();
			mHolder.mIconImageView = (ImageView) convertView.findViewById(R.id.image);
			mHolder.mTitleTextView = (TextView)convertView.findViewById(R.id.textTitle);
			mHolder.mPlaceTextView = (TextView)convertView.findViewById(R.id.placeNumber);
			mHolder.mRidersTextView = (TextView) convertView.findViewById(R.id.ridersNumber);
			mHolder.mFriendsTextView = (TextView) convertView.findViewById(R.id.friendsNumber);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
       // Measuring with UNSPECIFIED specs gives the image view's size from its layout alone; the
       // result is kept for every later row.
       if(mHeight == 0 || mWidth == 0)  {
        	mHolder.mIconImageView.measure(MeasureSpec.makeMeasureSpec(0,
        		    MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
        		    MeasureSpec.UNSPECIFIED));
        		mHeight = mHolder.mIconImageView.getMeasuredHeight();
        		mWidth = mHolder.mIconImageView.getMeasuredWidth();
        }
		Contest contest = mData.get(position);
		
		int place = 0 ;// Default 0 value indicates that user has not participated yet
		if(contest.getOwnParticipation()!=null){
			place =contest.getOwnParticipation().getRank();
		}
	    int riders = contest.getParticipationsCount();
	    int friends = 0;
	    
	    setRiders(riders);
	    setFriends(friends);
	    setPlace(place);
	    
		 String title = contest.getName(mLocaleString);
		 
		 setTitle(title);
		 
		 boolean hasIcon = false;
		 // Only a null URL falls back to the bundled drawable; an empty string still goes to
		 // setImage.
		 if(contest.getLogoUrl() != null){
		 hasIcon=true;
		 }
		 
		 if(hasIcon) {
		  setImage(mHolder.mIconImageView,contest.getLogoUrl());
		 } else {
		  mHolder.mIconImageView.setImageResource(R.drawable.fallback);
		 }
		return convertView;
	}


	private void setTitle(String title) {
		if(!TextUtils.isEmpty(title)){
			mHolder.mTitleTextView.setText(title);
		}else{
			mHolder.mTitleTextView.setText(mContext.getResources().getString(R.string.unknownResort));
		}
	}

	private void setPlace(int place) {
		
		// A place of 0 means no participation: try-out sessions hide the place view, and other
		// sessions show the highlighted join prompt.
		if(place==0){
			if(!SessionManager.isTryout()){
				setParticipate();	
			}
			else{
				mHolder.mPlaceTextView.setVisibility(View.GONE);
			}
			
		}else{
			StringBuilder sbuffer = new StringBuilder();
			// A place of 3 yields "3. " followed by the localized place word.
			sbuffer.append(place).append(". ").append(mContext.getResources().getString(R.string.place));
			mHolder.mPlaceTextView.setText(sbuffer.toString());
			// These two calls undo the join colour and the GONE state that a recycled row may
			// still carry.
			mHolder.mPlaceTextView.setBackgroundColor(Color.TRANSPARENT);
			mHolder.mPlaceTextView.setVisibility(View.VISIBLE);
		}
	}


	private void setRiders(int riders) {
		
		if(riders == 0){
			mHolder.mRidersTextView.setVisibility(View.GONE);
		}else{
			mHolder.mRidersTextView.setVisibility(View.VISIBLE);
			StringBuilder sbuffer = new StringBuilder();
			sbuffer.append(riders).append(" ");
			// The singular word is used only for exactly 1; for example, 5 yields "5 " followed by
			// the plural word.
			if(riders == 1){
			sbuffer.append(mContext.getResources().getString(R.string.rider));
			}else{
			sbuffer.append(mContext.getResources().getString(R.string.riders));
			}
			mHolder.mRidersTextView.setText(sbuffer.toString());
		}
	}
	
	private void setFriends(int friends) {
		
		if(friends == 0){
			mHolder.mFriendsTextView.setVisibility(View.GONE);
		}else{
			mHolder.mFriendsTextView.setVisibility(View.VISIBLE);
			StringBuilder sbuffer = new StringBuilder();
			sbuffer.append(friends).append(" ");
			if(friends ==1){
			sbuffer.append(mContext.getResources().getString(R.string.friend));
			}else{
			sbuffer.append(mContext.getResources().getString(R.string.friends));
			}
			mHolder.mFriendsTextView.setText(sbuffer.toString());
		}
	}
	
	private void setImage(ImageView imageview, String url) {
		// Before the size is known this returns without setting anything, so a recycled row keeps
		// its previous image.
		if(mWidth == 0 || mHeight == 0) {
		  return;
		} 
		Bitmap bitamp = mBitmaps.get(url);
		if(bitamp != null) {
			imageview.setImageBitmap(bitamp);
			imageview.setVisibility(View.VISIBLE);
		} else {
			bitamp = ImageUtils.getBitamapByURL(url,mWidth,mHeight);
			if (bitamp != null) {
				imageview.setImageBitmap(bitamp);
				imageview.setVisibility(View.VISIBLE);
				mBitmaps.put(url, bitamp);
			} else {		
				// The fallback stays on screen while the download runs. The adapter is passed
				// through a WeakReference, so the queued task holds no strong reference to it.
				imageview.setImageResource(R.drawable.fallback);
				mDowmloadExecutor.submit(new DownloadImageManager(
						ImageUtils.getCacheDirPath(), url,
						new WeakReference<IDownloadedImageUpdater>(this)));
			}
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than contest identity.
		return position;
	}

	@Override
	public void updateDownloadedImage(String imagePath) {
		// The callback may arrive on a pool thread, so the redraw is posted to the handler's
		// thread; the downloaded path itself is not used.
		mHandler.post(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	private void setParticipate(){
		
		mHolder.mPlaceTextView.setText(mContext.getString(R.string.contest_join));
		mHolder.mPlaceTextView.setBackgroundColor(mContext.getResources().getColor(R.color.join_contest));
		
	}	

}

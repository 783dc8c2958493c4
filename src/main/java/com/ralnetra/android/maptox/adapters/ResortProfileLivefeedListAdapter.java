/*
 * Binds a list of feed entries to rows that show an awarded pin or quest, the user who got it,
 * their rider-type icon and how long ago it happened. getView reuses a row's ViewHolder, stores it
 * in the shared mHolder field, and the setDate, setName and setPinData helpers then write into
 * that holder, so they must run only after getView has set it. Pin and quest names and icon URLs
 * are looked up in the local database once per id and kept in maps. Icons come from an in-memory
 * LRU cache, then from ImageUtils, and otherwise from a background download whose completion
 * triggers notifyDataSetChanged so the row is bound again.
 */
package com.ralnetra.android.maptox.adapters;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.lorvidor.android.corelibrary.servercommunication.model.RiderType;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.FeedEntry;
import com.ralnetra.android.maptox.servercommunication.dataobjects.LivefeedUser;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResortProfileLivefeedListAdapter extends BaseAdapter implements IDownloadedImageUpdater {

	private List<FeedEntry> mItems;

	private LayoutInflater mInflater;

	private ViewHolder mHolder;

	private boolean mIsVisible;

	private QuestDatabaseProcessor mQuestDatabaseProcessor;
	private PinDatabaseProcessor mPinDatabaseProcessor;

	/**
	 * Shared by every adapter instance, so all of them together run at most three downloads at
	 * once.
	 */
	private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);
	private ExecutorService mDowmloadExecutor;
	private Handler mHandler;
	private LruCache<String, Bitmap> mBitmaps;
	/**
	 * URLs already handed to the executor, so scrolling past the same row does not queue the same
	 * download twice.
	 */
	private List<String> mDownloadedImages;

	/**
	 * Target decode size for icons, measured once from the first bound row's ImageView.
	 */
	private int mImageHeight;
	private int mImageWidth;
	private Map<Integer, String> mQuestNames;
	/**
	 * Pins and quests use separate maps, so the same numeric id can hold a different name and URL
	 * for each kind.
	 */
	private Map<Integer, String> mPinURL;
	private Map<Integer, String> mQuestURL;
	private Map<Integer, String> mPinNames;

	@SuppressLint("UseSparseArrays")
	public ResortProfileLivefeedListAdapter( final Context context, List<FeedEntry> items ) {

		mItems = items;

		mDowmloadExecutor = sDownloadExecutor;
		mHandler = new Handler();

		mPinDatabaseProcessor = new PinDatabaseProcessor();
		mQuestDatabaseProcessor = new QuestDatabaseProcessor();
		mDownloadedImages = new ArrayList<String>();

		mInflater = LayoutInflater.from( context );
		// getMemoryClass is in megabytes, and the cache gets an eighth of it in bytes; with 64 the
		// limit is 1024*1024*64/8 = 8388608 bytes.
		int memory = ( ( ActivityManager )context.getSystemService( Context.ACTIVITY_SERVICE ) ).getMemoryClass();
		final int cacheSize = 1024 * 1024 * memory / 8;
		mBitmaps = new LruCache<String, Bitmap>( cacheSize ) {

			@Override
			protected int sizeOf( String key, Bitmap value ) {

				// Entries are weighed in bytes, the same unit as the limit, so eviction follows
				// actual bitmap memory rather than the number of entries.
				return value.getRowBytes() * value.getHeight();
			}
		};
		mPinNames = new HashMap<Integer, String>();
		mQuestNames = new HashMap<Integer, String>();
		mPinURL = new HashMap<Integer, String>();
		mQuestURL = new HashMap<Integer, String>();
	}

	public boolean isVisible() {

		return mIsVisible;
	}

	public void setEmptyItemsVisible( boolean isVisible ) {

		mIsVisible = isVisible;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		View vi;

		// An empty list still yields one row when visible (see getCount), so position 0 becomes a
		// "no feeds" placeholder instead of a data row.
		if ( mItems.isEmpty() ) {
			vi = mInflater.inflate( R.layout.partial_no_entry, null, false );
			vi.setVisibility( View.VISIBLE );
			TextView text = ( TextView )vi.findViewById( R.id.no_entry_text );
			text.setText( R.string.no_feeds_available );
		} else {
			// A recycled view without a tag is the placeholder layout, so it is inflated fresh
			// rather than cast to a ViewHolder.
			if ( convertView == null || convertView.getTag() == null ) {
				vi = mInflater.inflate( R.layout.resort_profile_livefeed_listview_row, null );
				mHolder = new ViewHolder();
				mHolder.mPinTitleTextView = ( TextView )vi.findViewById( R.id.pin_title );
				mHolder.mUserNameTextView = ( TextView )vi.findViewById( R.id.user_name );
				mHolder.mRiderType = ( TextView )vi.findViewById( R.id.rider_type );
				mHolder.mEventTime = ( TextView )vi.findViewById( R.id.time_text );
				mHolder.mPinImage = ( ImageView )vi.findViewById( R.id.pin_image );
				vi.setTag( mHolder );
			} else {
				vi = convertView;
				mHolder = ( ViewHolder )vi.getTag();
			}

			// Measured with UNSPECIFIED specs, so the size comes from the layout's own dimensions;
			// if it measures to zero, it is measured again on each bind.
			if ( mImageHeight == 0 || mImageWidth == 0 ) {

				mHolder.mPinImage.measure( View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ), View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
				mImageHeight = mHolder.mPinImage.getMeasuredHeight();
				mImageWidth = mHolder.mPinImage.getMeasuredWidth();
			}

			FeedEntry item = mItems.get( position );
			setDate( item );
			LivefeedUser livefeedUser = item.getUser();
			setName( livefeedUser );
			setPinData( item.getPinId(), item.isPin() );

		}
		return vi;
	}

	class ViewHolder {

		TextView mPinTitleTextView;
		TextView mUserNameTextView;
		TextView mRiderType;
		TextView mEventTime;
		ImageView mPinImage;

	}

	private void setDate( FeedEntry item ) {

		long thisEventCreationDateAsLong = DateHelper.convertStringDateToEpoch( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", item.getAwardedAt() );
		Date thisEventCreationDate = new Date();
		thisEventCreationDate.setTime( thisEventCreationDateAsLong );
		mHolder.mEventTime.setText( getTimeElapsedSinceDate( thisEventCreationDate ) );
	}

	/**
	 * A non-positive id clears the title and shows the default icon.
	 */
	private void setPinData( int awardableId, boolean isPin ) {

		if ( awardableId <= 0 ) {

			mHolder.mPinTitleTextView.setText( null );
			mHolder.mPinImage.setImageResource( R.drawable.defaultmiddle );
		} else {

			String pinUrl = isPin ? mPinURL.get( awardableId ) : mQuestURL.get( awardableId );
			String pinName;

			if ( isPin ) {

				pinName = mPinNames.get( awardableId );
			} else {

				pinName = mQuestNames.get( awardableId );
			}

			// The database is queried only when neither value is stored, so an id stored with both
			// values empty is queried again on each bind.
			if ( TextUtils.isEmpty( pinName ) && TextUtils.isEmpty( pinUrl ) ) {

				if ( isPin ) {

					Pin pin = mPinDatabaseProcessor.getGlobalPinDetail( awardableId );
					if ( pin != null ) {

						pinName = pin.getString( "pin_description_name" );
						pinUrl = pin.getString( "pins_URL" );
					}
				} else {

					Quest quest = mQuestDatabaseProcessor.getCompletedQuestById( awardableId );
					if ( quest != null ) {

						pinName = quest.getString( "quest_description_title" );
						pinUrl = quest.getString( "quest_icon_url" );
					}
				}
			}

			// Nulls become empty strings before caching, so the maps hold no null values and
			// setText gets a string.
			if(pinName == null){

				pinName = "";
			}
			
			if(pinUrl == null){

				pinUrl = "";
			}
			
			if (isPin) {

				mPinNames.put(awardableId, pinName);
			} else {

				mQuestNames.put(awardableId, pinName);
			}
			
			( isPin ? mPinURL : mQuestURL ).put(awardableId, pinUrl);
			mHolder.mPinTitleTextView.setText( pinName );
			
			// An empty URL falls back to the default icon without trying the cache or a download.
			if ( !TextUtils.isEmpty( pinUrl ) ) {

				setImage( mHolder.mPinImage, pinUrl );
			} else {

				mHolder.mPinImage.setImageResource( R.drawable.defaultmiddle );
			}
		}
	}

	private void setName( LivefeedUser livefeedUser ) {

		StringBuilder riderName = new StringBuilder();
		String type = null;
		if ( livefeedUser != null ) {

			String name = livefeedUser.getName();
			String surname = livefeedUser.getSurname();

			// With an empty first name only the surname is shown, and a null user leaves both the
			// name and the rider type empty.
			if ( !TextUtils.isEmpty( name ) ) {
				riderName.append( name + " " );
			} else {
				riderName.append( "" );
			}

			if ( !TextUtils.isEmpty( surname ) ) {
				riderName.append( surname );
			}

			type = livefeedUser.getRiderType();
		}

		if ( riderName != null ) {
			mHolder.mUserNameTextView.setText( riderName );
		}

		// The rider-type icon goes in the right-hand compound drawable slot. A null type is still
		// passed to RiderType, so the icon is replaced on each bind.
		mHolder.mRiderType.setCompoundDrawablesWithIntrinsicBounds( 0, 0, RiderType.getRiderTypeDrawable( type ), 0 );
	}

	@Override
	public int getCount() {

		// Hidden until setEmptyItemsVisible(true). When visible, an empty list reports one row,
		// the placeholder.
		return !mIsVisible ? 0 : ( mItems.isEmpty() ? 1 : mItems.size() );
	}

	@Override
	public Object getItem( int position ) {

		// Returns null for the placeholder position and for any index past the list end.
		return mItems == null || mItems.size() <= 0 || position >= mItems.size() ? null : mItems.get( position );
	}

	@Override
	public long getItemId( int position ) {

		return position;
	}

	// Builds a compact elapsed time label such as "2d5h" or "1y3M" (months counted as 30 days)
	private static String getTimeElapsedSinceDate( Date date ) {

		// Each unit is the whole elapsed time divided down, then wrapped to its parent unit. For
		// 190800 seconds: minutes 3180 becomes 0, hours 53 becomes 5, days 2, giving "2d5h".
		long seconds, minutes, hours, days, months, years;

		StringBuffer time = new StringBuffer();
		Date currentDate = Calendar.getInstance().getTime();
		int divisor = 60;

		seconds = ( currentDate.getTime() - date.getTime() ) / 1000;

		minutes = seconds / divisor;
		if ( minutes >= 60 ) {
			minutes = minutes % divisor;
		}

		hours = seconds / ( divisor * divisor );
		if ( hours >= 24 ) {
			hours = hours % 24;
		}

		days = seconds / ( divisor * divisor * 24 );
		if ( days >= 30 ) {
			days = days % 30;
		}

		months = seconds / ( divisor * divisor * 24 * 30 );
		if ( months >= 12 ) {
			months = months % 12;
		}

		years = seconds / ( divisor * divisor * 24 * 30 * 12 );

		// Only the two largest units appear, and the smaller one is dropped once the larger is
		// big: over 6 years, over 6 months, or over 3 days.
		if ( years > 0 ) {
			if ( years == 1 ) {
				time.append( "1" + "y" );
			} else {
				time.append( "" + years + "y" );
			}
			if ( years <= 6 && months > 0 ) {
				if ( months == 1 ) {
					time.append( "1" + "M" );
				} else {
					time.append( "" + months + "M" );
				}
			}
		} else {
			if ( months > 0 ) {
				if ( months == 1 ) {
					time.append( "1" + "M" );
				} else {
					time.append( "" + months + "M" );
				}
				if ( months <= 6 && days > 0 ) {
					if ( days == 1 ) {
						time.append( "1" + "d" );
					} else {
						time.append( "" + days + "d" );
					}
				}
			} else {
				if ( days > 0 ) {
					if ( days == 1 ) {
						time.append( "1" + "d" );
					} else {
						time.append( "" + days + "d" );
					}
					if ( days <= 3 && hours > 0 ) {
						if ( hours == 1 ) {
							time.append( "1" + "h" );
						} else {
							time.append( "" + hours + "h" );
						}
					}
				} else {
					if ( hours > 0 ) {
						if ( hours == 1 ) {
							time.append( "1" + "h" );
						} else {
							time.append( "" + hours + "h" );
						}
						// In the hours branch a single minute is left out, so 1h1m shows as "1h".
						if ( minutes > 1 ) {
							time.append( "" + minutes + "m" );
						}
					} else {
						// Under a minute, or a date in the future, gives an empty string.
						if ( minutes > 0 ) {
							if ( minutes == 1 ) {
								time.append( "1" + "m" );
							} else {
								time.append( "" + minutes + "m" );
							}
						}
					}
				}
			}
		}

		return time.toString();
	}

	@Override
	public void updateDownloadedImage( String response ) {

		// The download task may call back from a worker thread, so the refresh is posted to the
		// Handler created in the constructor. Rebinding calls setImage again for visible rows.
		mHandler.post( new Runnable() {

			@Override
			public void run() {

				notifyDataSetChanged();
			}
		} );
	}

	private void setImage( ImageView imageview, String url ) {

		Bitmap bitmap = mBitmaps.get( url );
		if ( bitmap != null ) {
			imageview.setImageBitmap( bitmap );
		} else {
			// Asked at the measured icon size; a null result means the bitmap is not available
			// yet.
			bitmap = ImageUtils.getBitamapByURL( url, mImageWidth, mImageHeight );
			if ( bitmap != null ) {
				imageview.setImageBitmap( bitmap );
				mBitmaps.put( url, bitmap );
			} else {
				imageview.setImageResource( R.drawable.defaultmiddle );
				if ( !mDownloadedImages.contains( url ) ) {

					mDownloadedImages.add( url );
					// The weak reference lets the queued task finish without keeping the adapter
					// from being garbage collected.
					mDowmloadExecutor.submit( new DownloadImageManager( ImageUtils.getCacheDirPath(), url, new WeakReference<IDownloadedImageUpdater>( this ) ) );
				}
			}
		}
	}
}

/*
 * Binds a list of tracker sessions to rows that show the point count, the pin-plus-task count, a
 * sync-pending badge and either a date-first or a resort-first title layout. Rows whose resort
 * logo URL is non-empty get the premium background and an icon. The icon is looked up in an
 * in-memory LruCache by file name, then decoded from local storage, and otherwise downloaded. When
 * a download finishes, the adapter's updateDownloadedImage callback posts notifyDataSetChanged,
 * and the rebind then finds the image on disk. getView must set the shared mHolder before the
 * set*Data helpers run, because they write through it.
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

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.MelonLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProfileSessionListAdapter extends BaseAdapter implements IDownloadedImageUpdater {
    /**
     * Fixed at construction: true titles every row with its date and uses the area name as
     * subtitle; false titles it with the area name and shows the date separately.
     */
    private boolean mIsDayCumulative;
    /**
     * Target size passed to the file decoder in setPremiumIconImage.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Bound to the looper of the thread that constructs the adapter; download callbacks are moved
     * onto that thread through it.
     */
    private Handler mHandler;
    /**
     * Premium icons keyed by image file name, capped and measured in bytes.
     */
    private LruCache<String, Bitmap> mBitmaps;

    private List<Tracker> mData;
    private LayoutInflater mInflater;
    /**
     * Holder of the row currently being bound; the helper methods read it instead of taking it as
     * a parameter, so they are only valid during getView.
     */
    private ViewHolder mHolder;
    /**
     * Start times at or below this value count as unset, so the date view is hidden for them in
     * setTrackerData.
     */
    private static long MIN_TIMESTAMP;

    static {
        // 86400000 = miliSec for 24h
        MIN_TIMESTAMP = 86400000;
    }

    public ProfileSessionListAdapter(Context context, List<Tracker> data, boolean isDayCumulative, int memory) {
        mIsDayCumulative = isDayCumulative;
        mData = data;
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler();
        // memory is in megabytes and an eighth of it becomes the byte cap, e.g. 64 gives 8,388,608
        // bytes; memory must stay below 2048 for the int product to fit.
        int cacheSize = 1024 * 1024 * memory / 8;
        mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in bytes to match the cap, e.g. a 100×100 ARGB_8888 bitmap has 400 row
                // bytes and counts as 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated and its children looked up only when the list has none to recycle;
        // the holder rides in the view's tag for later binds.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.profile_session_listview_row, null);
            mHolder = new ViewHolder();
            mHolder.mListElementLayout = (RelativeLayout) convertView.findViewById(R.id.profile_session_listview_row);
            mHolder.mPremImageView = (ImageView) convertView.findViewById(R.id.image);
            mHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.textTitle);
            mHolder.mSubtitleTextView = (TextView) convertView.findViewById(R.id.textSubTitle);
            mHolder.mPointsTextView = (TextView) convertView.findViewById(R.id.pointsNumber);
            mHolder.mPinsTextView = (TextView) convertView.findViewById(R.id.pinsNumber);
            mHolder.mDateTextView = (TextView) convertView.findViewById(R.id.textDate);
            mHolder.mNotUploadedTextView = (TextView) convertView.findViewById(R.id.sync_status_TextView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Tracker item = mData.get(position);

        int points = item.getInt("pointCount");
        int pins = item.getInt("pinCount");
        int tasks = item.getInt("custom_column_completed_task_count");
        mHolder.mPointsTextView.setText(String.valueOf(points));
        // The pins column adds completed tasks to pins, e.g. 3 pins and 2 tasks shows 5.
        mHolder.mPinsTextView.setText(String.valueOf(pins + tasks));


        String logoImageURL = item.getString("branded_info_resort_logo_image");
        boolean isPremium = false;

        // Premium status depends only on the logo URL; the logo itself is never drawn, the
        // separate premium image URL is.
        if (!TextUtils.isEmpty(logoImageURL)) {
            isPremium = true;
        }

        ImageView premiumImageView = mHolder.mPremImageView;

        if (isPremium) {
            mHolder.mListElementLayout.setBackgroundResource(R.drawable.list_element_premium);
            premiumImageView.setVisibility(View.VISIBLE);

            String premiumImageURL = item.getString("branded_info_premium_image");

            // The default icon is set first so a recycled row never keeps another row's bitmap
            // while this one is missing or still downloading.
            premiumImageView.setImageResource(R.drawable.resort_premium);
            if (!TextUtils.isEmpty(premiumImageURL)) {
                String imageName = ImageUtils.getImageFileNameByDirByName(premiumImageURL);
                setPremiumIconImage(premiumImageView, imageName, premiumImageURL);

            }
        } else {
            mHolder.mListElementLayout.setBackgroundResource(R.drawable.list_element);
            premiumImageView.setVisibility(View.GONE);
        }


        if (mIsDayCumulative) {
            setTrackerCumulativeData(item);
        } else {
            setTrackerData(item);
        }
        return convertView;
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
        return position;
    }

    @Override
    public void updateDownloadedImage(String imagePath) {
        // Callbacks can come from the download's thread; posting runs notifyDataSetChanged on the
        // handler's thread, where the rebind picks the new file up.
        mHandler.post(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    private void setTrackerData(Tracker item) {

        mHolder.mSubtitleTextView.setVisibility(View.GONE);

        long time = item.getLong("tracker_statistics_start_time");
        // E.g. a start time of 0 hides the date, while any time after the first day since the
        // epoch is formatted.
        if (time <= MIN_TIMESTAMP) {
            mHolder.mDateTextView.setVisibility(View.GONE);
        } else {
            mHolder.mDateTextView.setText(DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy", time));
            mHolder.mDateTextView.setVisibility(View.VISIBLE);
        }

        String name = item.getString("area_localized_strings_name");
        if (!TextUtils.isEmpty(name)) {
            mHolder.mTitleTextView.setText(name);
        } else {
            // Rows with no localized area name fall back to the localized unknown-resort text.
            mHolder.mTitleTextView.setText(MapsToSnowApplication.getAppContext().getResources().getString(R.string.unknownResort));
        }

        // The badge appears only when at least one item is still unsynced.
        if (item.getInt("tracker_not_synced_count") <= 0) {
            mHolder.mNotUploadedTextView.setVisibility(View.GONE);
        } else {
            mHolder.mNotUploadedTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setTrackerCumulativeData(Tracker item) {
        long time = item.getLong("tracker_statistics_start_time");

        // Unlike setTrackerData there is no MIN_TIMESTAMP check here, so a zero start time is
        // still formatted as a date.
        String date = DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy", time);
        mHolder.mTitleTextView.setText(date);

        String subtitle = item.getString("area_localized_strings_name");
        if (TextUtils.isEmpty(subtitle)) {
            mHolder.mSubtitleTextView.setText(R.string.unknownResort);
        } else {
            mHolder.mSubtitleTextView.setText(subtitle);

        }
        MelonLog.i("track", "counter " + item.getInt("tracker_not_synced_count"));
        if (item.getInt("tracker_not_synced_count") <= 0) {
            mHolder.mNotUploadedTextView.setVisibility(View.GONE);
        } else {
            mHolder.mNotUploadedTextView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Child views of one row, found once at inflation and reused on every rebind of that view.
     */
    class ViewHolder {
        private ImageView mPremImageView;
        private TextView mDateTextView;
        private TextView mTitleTextView;
        private TextView mSubtitleTextView;
        private TextView mPointsTextView;
        private TextView mPinsTextView;
        private TextView mNotUploadedTextView;
        private RelativeLayout mListElementLayout;

        public ViewHolder() {
        }
    }

    // Looks in the memory cache, then local storage, and downloads the image as a last resort.
    private void setPremiumIconImage(ImageView folderImageView, String imageName, String imageURL) {

        // A memory hit skips both disk and network.
        Bitmap imageBitmap = mBitmaps.get(imageName);
        if (imageBitmap != null) {
            folderImageView.setImageBitmap(imageBitmap);
        } else {
            imageBitmap = ImageUtils.decodeBitmapFromFile(ImageUtils.getImagePathNoExtension(imageName), mWidth,
                    mHeight);
            if (imageBitmap != null) {
                folderImageView.setImageBitmap(imageBitmap);
                // A decoded file is cached so the next bind of this icon skips decoding.
                mBitmaps.put(imageName, imageBitmap);
            } else {
                // With neither a cached nor a stored copy, a download is started into the cache
                // directory; the weak reference lets the adapter be collected while it runs, and
                // updateDownloadedImage rebinds rows on completion.
                new DownloadImageManager(ImageUtils.getCacheDirPath(), imageURL,
                        new WeakReference<IDownloadedImageUpdater>(ProfileSessionListAdapter.this), imageName, true).start();
            }
        }
    }
}

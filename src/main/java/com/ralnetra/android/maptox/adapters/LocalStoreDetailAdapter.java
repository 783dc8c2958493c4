/*
 * Lists Sponsorship entries, each row showing an HTML-styled title naming the pin or quest behind
 * it, a prize description and that pin's or quest's image, with a section header on the first row
 * only. An image is looked up in three steps: an in-memory LRU cache keyed by image file name,
 * then decoding the file from disk at the measured image view size, then an asynchronous
 * DownloadImageManager. When a download reports back, updateDownloadedImage posts
 * notifyDataSetChanged, and the rebind finds and decodes the file. Row views reuse a ViewHolder
 * kept in their tag, and the shared mHolder field is repointed on each bind.
 */
package com.ralnetra.android.maptox.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class LocalStoreDetailAdapter extends BaseAdapter implements IDownloadedImageUpdater {

    private final Context mContext;
    /**
     * The natural size of the pin image view, measured on the first bind and used as the decode
     * target for every bitmap.
     */
    private int mHeight;
    private int mWidth;
    private ViewHolder mHolder;
    private final LruCache<String, Bitmap> mBitmaps;
    private final List<Sponsorship> mSponsorships;
    private final LayoutInflater mInflater;
    private final Handler mHandler = new Handler();


    public LocalStoreDetailAdapter(Context context, List<Sponsorship> mSponsorships) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mSponsorships = mSponsorships;
        // getMemoryClass is in megabytes, so with a class of 64 the cache gets 64 × 1,048,576 / 32
        // = 2,097,152 bytes.
        final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/32th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 32;
        mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counting bytes rather than entries makes the limit above a byte budget.
                return value.getByteCount();
            }
        };
    }

    @Override
    public int getCount() {
        return (mSponsorships == null) ? 0 : mSponsorships.size();
    }

    @Override
    public Object getItem(int position) {
        return (mSponsorships != null && mSponsorships.size() > position && position >= 0) ? mSponsorships.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.local_store_sponsorship_row, null);
            initControls(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Measuring with UNSPECIFIED specs gives the size the layout asks for before the view is
        // attached; it runs only until both values are nonzero.
        if (mHeight == 0 || mWidth == 0) {
            mHolder.mPinImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mHeight = mHolder.mPinImageView.getMeasuredHeight();
            mWidth = mHolder.mPinImageView.getMeasuredWidth();
        }


        // The position is not range-checked here, and a null entry leaves the recycled row's
        // previous content in place.
        Sponsorship sponsorship = this.mSponsorships.get(position);
        if (sponsorship != null) {
            Spanned pinTitile = getColoredName(sponsorship);
            mHolder.mPinTitleTextView.setText(pinTitile);
            mHolder.mPrizeTextView.setText(sponsorship.getString("sponsorships_description_name"));
            String imageUrl = getImageUrl(sponsorship);
            setPremiumImage(mHolder.mPinImageView, imageUrl, mWidth, mHeight);
            mHolder.mCouponImageView.setVisibility(View.VISIBLE);

        }


        // Change header of first line from premium coupons
        if (mSponsorships.size() >= 1) {
            // Only row 0 shows the header with its margins zeroed; other rows hide it explicitly,
            // because a recycled view may come from row 0 with the header visible.
            if (position > 0) {
                mHolder.mSectionTitle.setVisibility(View.GONE);
            } else {
                mHolder.mSectionTitle.setVisibility(View.VISIBLE);
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHolder.mSectionTitle.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                mHolder.mSectionTitle.setLayoutParams(params);
            }
        }
        mHolder.mSectionTitle.setText(R.string.localStoresCatchThemHeader);


        return convertView;
    }


    /**
     * A positive pin id selects the pin's name and the pin format string; otherwise the completed
     * quest with the sponsorship's quest id supplies the name. A missing or empty name becomes
     * "error", and the formatted resource string is parsed as HTML so that markup in the resource
     * styles the result. Both database processors are created anew on every row bind.
     */
    private Spanned getColoredName(Sponsorship sponsorship) {
        QuestDatabaseProcessor questDB = new QuestDatabaseProcessor();
        PinDatabaseProcessor pinDB = new PinDatabaseProcessor();

        int pinId = sponsorship.getInt("sponsorships_pin_id");
        String pinName = null;
        int resourceId;
        if (pinId > 0) {
            // The pin lookup result is used directly, unlike the quest lookup below, which is
            // null-checked.
            pinName = pinDB.getPinDetailByPinId(pinId).getName();
            resourceId = R.string.localStorePinName;
        } else {
            int questId = sponsorship.getInt("sponsorships_quest_id");
            Quest quest = questDB.getCompletedQuestById(questId);
            if (quest != null) pinName = quest.getName();
            resourceId = R.string.localStoreQuestName;
        }

        pinName = (pinName == null || pinName.isEmpty()) ? "error" : pinName;

        String localString = mContext.getString(resourceId, pinName);
        return Html.fromHtml(localString);
    }


    /**
     * Uses the same positive-pin-id test as getColoredName, so a row's image and title always
     * describe the same pin or quest.
     */
    private String getImageUrl(Sponsorship sponsorship) {
        String imageUrl;
        int pinId = sponsorship.getInt("sponsorships_pin_id");
        if (pinId > 0) {
            imageUrl = sponsorship.getString("pins_URL");
        } else {
            imageUrl = sponsorship.getString("quest_icon_url");
        }

        return imageUrl;
    }


    /**
     * An empty URL leaves the view untouched. Otherwise the cached bitmap is used, or the file is
     * decoded and cached, or the view is cleared and a download is started.
     */
    private void setPremiumImage(ImageView imageView, String url, int width, int height) {
        if (!TextUtils.isEmpty(url)) {
            String imageName = ImageUtils.getImageFileNameByDirByName(url);
            Bitmap bm = mBitmaps.get(imageName);
            if (bm != null) {
                imageView.setImageBitmap(bm);
            } else {
                // The cache key is turned into the on-disk path without an extension, and the file
                // is decoded at roughly width by height.
                String fullname = ImageUtils.getImagePathNoExtension(imageName);
                bm = ImageUtils.decodeBitmapFromFile(fullname, width, height);
                if (bm != null) {
                    imageView.setImageBitmap(bm);
                    mBitmaps.put(imageName, bm);
                } else {
                    // Clearing the image stops a recycled row from showing another entry's bitmap
                    // while the download runs.
                    imageView.setImageDrawable(null);
                    // The weak reference lets the adapter be collected while a download is still
                    // running; a miss on a later bind starts another download.
                    new DownloadImageManager(ImageUtils.getCacheDirPath(), url, new WeakReference<IDownloadedImageUpdater>(this), imageName, true).start();
                }
            }
        }
    }

    @Override
    public void updateDownloadedImage(String imagePath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }


    class ViewHolder {
        ImageView mPinImageView;
        ImageView mCouponImageView;
        TextView mPinTitleTextView;
        TextView mPrizeTextView;
        TextView mSectionTitle;
        RelativeLayout viewLayout;
    }


    /**
     * Fills mHolder, so mHolder must already point at the new holder.
     */
    private void initControls(View convertView) {
        mHolder.mPinImageView = (ImageView) convertView.findViewById(R.id.pin_image_single);
        mHolder.mCouponImageView = (ImageView) convertView.findViewById(R.id.pin_image_single_coupon);
        mHolder.mPinTitleTextView = (TextView) convertView.findViewById(R.id.textDescription);
        mHolder.mPrizeTextView = (TextView) convertView.findViewById(R.id.textPrize);
        mHolder.viewLayout = (RelativeLayout) convertView.findViewById(R.id.local_store_sponsorship_layout);
        mHolder.mSectionTitle = (TextView) convertView.findViewById(R.id.livefeed_header_title);
    }

}

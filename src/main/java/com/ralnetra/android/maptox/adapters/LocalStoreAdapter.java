/*
 * Binds a list of LocalStore records to list rows, each showing the store name, category text, a
 * category icon and, when the adapter is built with sponsorship on, a sponsorship count with its
 * icon. A row view is inflated once and then reused, with its child views kept in a ViewHolder
 * stored as the view's tag, and getView refills those views on every call. updateLocalStoreList
 * swaps the data in place. updateDownloadedImage posts a full redraw to the handler's thread.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.models.LocalStore;
import com.ralnetra.android.maptox.util.LocationStoresUtils;

import java.util.List;

public class LocalStoreAdapter extends BaseAdapter implements IDownloadedImageUpdater {
    private LayoutInflater mInflater;
    private boolean mHasSponsorship;
    /**
     * Created when the adapter is constructed, so it is bound to that thread's looper, and
     * notifyDataSetChanged posted through it runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared scratch holder that each getView call points at the row currently being bound;
     * initControls writes into whatever it points at.
     */
    private ViewHolder mHolder;
    private List<LocalStore> mLocalStores;


    public LocalStoreAdapter(Context context, List<LocalStore> mLocalStores, boolean hasSpons) {
        mInflater = LayoutInflater.from(context);
        this.mHasSponsorship = hasSpons;
        this.mLocalStores = mLocalStores;
    }


    /**
     * With no list yet, the adapter adopts the caller's list object; otherwise it clears and
     * refills its existing list, so the list passed to the constructor is mutated. A null argument
     * simply empties it. The method does not notify observers, so the caller must trigger the
     * refresh.
     */
    public void updateLocalStoreList(List<LocalStore> localStores) {
        if (this.mLocalStores == null) {
            this.mLocalStores = localStores;
        } else {
            this.mLocalStores.clear();
            if (localStores != null) {
                this.mLocalStores.addAll(localStores);
            }
        }

    }


    @Override
    public int getCount() {
        return (mLocalStores == null) ? 0 : mLocalStores.size();
    }


    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing, e.g. position 3 in a 3-item
        // list.
        return (mLocalStores != null && mLocalStores.size() > position && position >= 0) ? mLocalStores.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not follow an item when the list changes.
        return position;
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


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.local_store_list_row, null);
            initControls(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        // The empty check guards the get below, but the position itself is used as given.
        if (mLocalStores != null && !mLocalStores.isEmpty()) {
            LocalStore local = mLocalStores.get(position);
            if (local != null) {
                // The flag is adapter-wide, so every row either shows or hides both sponsorship
                // views; they are set both ways because recycled rows keep the previous state.
                if (mHasSponsorship) {
                    mHolder.mIsSponsorshipTextView.setText(String.valueOf(local.getInt("sponsorshipCount")));
                    mHolder.mIsSponsorshipTextView.setVisibility(View.VISIBLE);
                    mHolder.mIsSponsorshipIconImageView.setVisibility(View.VISIBLE);
                } else {
                    mHolder.mIsSponsorshipTextView.setVisibility(View.GONE);
                    mHolder.mIsSponsorshipIconImageView.setVisibility(View.GONE);
                }

                mHolder.mNameTextView.setText(local.getString("local_store_name"));
                mHolder.mLocalStoreCategoryTextView.setText(local.getString("local_store_category_description"));
                String categoryString = local.getString("local_store_category");

                // LocationStoresUtils maps the category string to a drawable resource id.
                mHolder.mCategoryImage.setImageResource(LocationStoresUtils.getLocalStoreImageResource(categoryString));


            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView mNameTextView;
        TextView mIsSponsorshipTextView;
        ImageView mIsSponsorshipIconImageView;
        TextView mLocalStoreCategoryTextView;
        ImageView mCategoryImage;


    }


    /**
     * Fills mHolder, so it must be called only after mHolder has been set to a fresh ViewHolder.
     */
    private void initControls(View convertView) {
        mHolder.mNameTextView = (TextView) convertView.findViewById(R.id.textLocalStoreName);
        mHolder.mNameTextView = (TextView) convertView.findViewById(R.id.textLocalStoreName);
        mHolder.mLocalStoreCategoryTextView = (TextView) convertView.findViewById(R.id.textCategory);
        mHolder.mCategoryImage = (ImageView) convertView.findViewById(R.id.imageCategory);
        mHolder.mIsSponsorshipTextView = (TextView) convertView.findViewById(R.id.textCoupon);
        mHolder.mIsSponsorshipIconImageView = (ImageView) convertView.findViewById(R.id.gameHost);
    }

}

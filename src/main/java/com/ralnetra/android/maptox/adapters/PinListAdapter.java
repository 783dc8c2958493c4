/*
 * Shows collected pins and quest entries as rows of tiles: each list item is a CollectedPinRow,
 * and each child view of a row is one tile bound to that row's entry at the child's column index.
 * For a tile, the image comes from a URL-keyed bitmap map, or ImageUtils loads it at 170 by 170,
 * or a fallback drawable is shown while DownloadImageManager fetches it; the download callback
 * posts notifyDataSetChanged so the tile is rebound. Tapping a tile opens pin details or one of
 * several quest screens chosen from its ids. In global mode, every tile shows a fixed default
 * image.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.pojos.CollectedPinRow;
import com.ralnetra.android.maptox.pojos.PinAdapterHolder;
import com.ralnetra.android.maptox.ui.pins.PinDetailsActivity;
import com.ralnetra.android.maptox.ui.quests.DisclaimerActivity;
import com.ralnetra.android.maptox.ui.quests.QuestInfoActivity;
import com.ralnetra.android.maptox.ui.quests.SpecialQuestInfoActivity;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class PinListAdapter extends ArrayAdapter<CollectedPinRow> implements IDownloadedImageUpdater {

    /**
     * Static, so it is created once when the class is initialized, bound to that thread's looper
     * and shared by all instances.
     */
    private static Handler mHandler = new Handler();
    public static final int PINS_ON_ROW = 3;

    private final Context mContext;
    /**
     * Bitmaps keyed by icon URL; entries are only ever added, so decoded icons stay for the
     * adapter's lifetime.
     */
    private final HashMap<String, Bitmap> mImageMap;
    private final List<CollectedPinRow> mData;
    private final LayoutInflater mInflater;
    private final boolean mIsGlobal;


    /**
     * Pixel size used both as the decode target and as the fixed min and max bounds in
     * setImageResource.
     */
    private final int mWidth = 170;
    private final int mHeight = 170;


    public PinListAdapter(Context context, List<CollectedPinRow> data, boolean isGlobal) {
        super(context, 0, data);

        mContext = context;
        mIsGlobal = isGlobal;

        mData = data;

        mImageMap = new HashMap<String, Bitmap>();

        mInflater = LayoutInflater.from(context);

    }


    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewGroup row;
        if (convertView == null) {
            row = (ViewGroup) mInflater.inflate(R.layout.pin_list_row, null);
        } else {
            row = (ViewGroup) convertView;
        }

        // Chooses the border by position: a single row is fully bordered; otherwise, with 3 rows,
        // row 0 gets the top border, row 1 the sides and row 2 the bottom.
        if (mData.size() == 1) {
            row.setBackgroundResource(R.drawable.gray_border_around);
        } else if (pos == 0 && mData.size() > 1) {
            row.setBackgroundResource(R.drawable.gray_border_top);
        } else if (pos == mData.size() - 1) {
            row.setBackgroundResource(R.drawable.gray_border_bottom);
        } else {
            row.setBackgroundResource(R.drawable.gray_border_sides);
        }

        // Each child of the row is a tile whose holder is created once and cached in its tag, and
        // the child index is the column passed on.
        for (int i = 0; i < row.getChildCount(); i++) {
            View pinItem = row.getChildAt(i);
            PinAdapterHolder holder = (PinAdapterHolder) pinItem.getTag();
            if (holder == null) {
                holder = new PinAdapterHolder(pinItem);
                pinItem.setTag(holder);
            }
            displayGlobalImageTile(holder, pos, i);
        }
        return row;
    }


    /**
     * A null entry for the column disables the tile, e.g. the unused columns of a short last row.
     * Otherwise the tile is enabled, given an image by mode and ids, a click listener and a name.
     * The quest early return does the same last two steps itself.
     */
    public void displayGlobalImageTile(PinAdapterHolder holder, int rowId, int columnId) {
        CollectedPinRow currentRowList = getItem(rowId);
        final IPinAwardingCompletedTask item = currentRowList.getCollectedPin(columnId);

        if (item != null) {
            holder.enableView();
            // Global mode skips ids and downloads entirely, with no reward badge and one default
            // image.
            if (mIsGlobal) {
                holder.changeRewardVisibility(false);
                holder.getImageView().setImageResource(R.drawable.default_global_middle);
            } else {
                // The reward badge is shown only when the entry has a positive coupon id.
                holder.changeRewardVisibility((item.getCouponId() > 0) ? true : false);
                // An entry with no positive task, awarding or pin id gets the fallback image at
                // the fixed tile size and no download.
                if (item.getTaskId() <= 0 && item.getAwardingId() <= 0 && item.getPinId() <= 0) {
                    setImageResource(holder, R.drawable.pin_scavengerhunt_fallback);
                } else {
                    // quest entries without a task that are not saved show the fallback image only
                    if ((item.getTaskId() <= 0 && item.getQuestId() > 0) && (item.isAwardingSaved() <= 0)) {
                        holder.changeRewardVisibility(false);
                        holder.getImageView().setImageResource(R.drawable.pin_scavengerhunt_fallback);
                        // Sets the click listener and name here, because it returns early.
                        holder.getImageView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openDetails(item);
                            }
                        });
                        holder.setText(item.getName());
                        return;
                    }

                    String imageUrl = item.getIconUrl();

                    // A miss tries the file-backed loader; a hit reuses the cached bitmap
                    // directly.
                    if (mImageMap.get(imageUrl) == null) {
                        Bitmap bm = ImageUtils.getBitamapByURL(imageUrl, mWidth, mHeight);
                        if (bm != null) {
                            holder.getImageView().setImageBitmap(bm);
                            mImageMap.put(imageUrl, bm);
                        } else {
                            // While the download runs, task entries show the scavenger-hunt
                            // fallback and the others show the default image at the fixed tile
                            // size.
                            if (item.getTaskId() > 0) {
                                holder.getImageView().setImageResource(R.drawable.pin_scavengerhunt_fallback);
                            } else {
                                setImageResource(holder, R.drawable.defaultmiddle);
                            }
                            // The weak reference lets the adapter be collected during the
                            // download; the posted redraw rebinds the tile and retries the loader.
                            new DownloadImageManager(ImageUtils.getCacheDirPath(), imageUrl, new WeakReference<IDownloadedImageUpdater>(this)).start();
                        }

                    } else {
                        Bitmap bm = mImageMap.get(imageUrl);
                        holder.getImageView().setImageBitmap(bm);
                        mImageMap.put(imageUrl, bm);
                    }
                }
            }
            // Set on every bind so that a recycled tile never keeps a listener for another entry.
            holder.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetails(item);
                }
            });
            holder.setText(item.getName());

        } else {
            holder.disableView();
        }

    }

    private void setImageResource(PinAdapterHolder holder, int resId) {
        holder.getImageView().setAdjustViewBounds(true);
        holder.getImageView().setMaxHeight(mHeight);
        holder.getImageView().setMaxWidth(mWidth);
        holder.getImageView().setMinimumHeight(mHeight);
        holder.getImageView().setMinimumWidth(mWidth);
        holder.getImageView().setImageResource(resId);
    }

    /**
     * A positive pin id wins over a quest id; with neither positive, a tap does nothing.
     */
    private void openDetails(IPinAwardingCompletedTask item) {
        if (item.getPinId() > 0) {
            openPinDetails(item);
        } else if (item.getQuestId() > 0) {
            openQuestDetails(item);
        }
    }

    /**
     * Passes the area, user and pin ids plus the global flag, and logs the tap with the host
     * screen's class name.
     */
    private void openPinDetails(IPinAwardingCompletedTask pin) {
        Intent intent = new Intent(mContext, PinDetailsActivity.class);
        intent.putExtra("awarding_area_id", pin.getAreaId());
        intent.putExtra("awarding_user_id", pin.getUserId());
        intent.putExtra("id", pin.getPinId());
        intent.putExtra("global_coupon_intent", mIsGlobal);
        MixPanelManager.trackClickOpenPinDetailViewEvent(mContext.getClass().getSimpleName());
        mContext.startActivity(intent);
    }

    private void openQuestDetails(IPinAwardingCompletedTask pin) {
        Intent intent;
        // Quest 5 goes through the disclaimer: a tryout session always gets the disclaimer screen.
        if (pin.getQuestId() == 5) {
            if (SessionManager.isTryout()) {//check if logged in as tryout
                intent = new Intent(mContext, DisclaimerActivity.class);
                intent.putExtra("is_started_from_pin_list", true);
            } else {
                SharedPreferencesManager sp = new SharedPreferencesManager();
                long lastUserId = sp.getLastUserId(); // the last user's disclaimer state decides which screen opens
                int fsi_acceptDisclaimer = sp.getAcceptDisclaimer(lastUserId);
                // A stored value of 0 or 1 leads to the disclaimer screen; any other value opens
                // SpecialQuestInfoActivity for quest 5.
                if (fsi_acceptDisclaimer == 0 || fsi_acceptDisclaimer == 1) {
                    intent = new Intent(mContext, DisclaimerActivity.class);
                    intent.putExtra("is_started_from_pin_list", true);
                } else {
                    intent = new Intent(mContext, SpecialQuestInfoActivity.class);
                    intent.putExtra("is_started_from_pin_list", true);
                    intent.putExtra("quest_id", 5);
                }

            }
        } else {
            // Other quests open their info screen in saved-task mode, and the task event is logged
            // only when a task id is present.
            intent = new Intent(mContext, QuestInfoActivity.class);
            intent.putExtra("quest_id", pin.getQuestId());
            intent.putExtra("saved_task", true);
            if (pin.getTaskId() > 0) {
                MixPanelManager.trackClickOnTaskEvent(pin.getTaskId(), pin.getQuestId());
            }

        }

        mContext.startActivity(intent);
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
}

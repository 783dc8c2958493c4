/*
 * Binds quests to rows that show the localized name, a completed-over-total counter and a logo.
 * The counts are read through QuestDatabaseProcessor on every bind, and super quests count
 * sub-quests instead of tasks. A logo is found in an LruCache keyed by URL, then through
 * ImageUtils at the measured size, and otherwise queued for download on an executor shared by all
 * instances. A finished download calls updateDownloadedImage, which posts notifyDataSetChanged so
 * the rows rebind. Image work waits until the first bound row has measured its image view.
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
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.LanguageHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QuestListAdapter extends BaseAdapter implements IDownloadedImageUpdater {

    List<Quest> mOpenQuests;
    Context mContext;
    LayoutInflater mInflater;
    private ViewHolder mHolder;
    /**
     * Static, so every adapter shares one pool of three threads, which caps concurrent downloads
     * across all instances.
     */
    private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);
    private final ExecutorService mDownloadExecutor;
    /**
     * Read once in the constructor; names follow the locale that was current when the adapter was
     * built.
     */
    private final String mLocaleString;
    private final Handler mHandler;
    private final QuestDatabaseProcessor mQuestDatabaseProcessor;
    /**
     * Zero until getView measures the first image view; setImage does nothing while either is
     * zero.
     */
    private int mWidth;
    private int mHeight;
    private final LruCache<String, Bitmap> mBitmaps;

    /**
     * Creates a new quests list adapter.
     *
     * @param context
     * @param quests
     * @param memory memory class in MB; an eighth of it is used for the bitmap cache
     */
    public QuestListAdapter(final Context context, final List<Quest> quests, int memory) {
        mOpenQuests = quests;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLocaleString = LanguageHelper.getLocaleString(mContext);
        mDownloadExecutor = sDownloadExecutor;
        mHandler = new Handler();
        mQuestDatabaseProcessor = new QuestDatabaseProcessor();
        // An eighth of the memory class in bytes, e.g. 32 MB gives 4,194,304.
        int cacheSize = 1024 * 1024 * memory / 8;
        mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sized in bytes so it matches the byte cap above.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public int getCount() {
        return mOpenQuests.size();
    }

    @Override
    public Object getItem(int i) {
        return mOpenQuests.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.quest_list_row, null);
            mHolder = new ViewHolder();
            mHolder.mQuestImageView = (ImageView) convertView.findViewById(R.id.quest_imageview);
            mHolder.mQuestTitleTextView = (TextView) convertView.findViewById(R.id.quest_title_textview);
            mHolder.mQuestTaskCounterTextView = (TextView) convertView.findViewById(R.id.task_counter_textview);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Quest questItem = mOpenQuests.get(position);
        mHolder.mQuestTitleTextView.setText(questItem.getName(mLocaleString));
        setTaskCounts(questItem);
        // Measured once with unspecified specs, so the size comes from the view's own layout and
        // drawable and is reused for every later row.
        if (mHeight == 0 || mWidth == 0) {
            mHolder.mQuestImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mHeight = mHolder.mQuestImageView.getMeasuredHeight();
            mWidth = mHolder.mQuestImageView.getMeasuredWidth();
        }
        // Only null counts as no logo; an empty URL still goes to setImage.
        boolean hasIcon = (questItem.getLogoUrl() != null) ? true : false;
        if (hasIcon) {
            setImage(mHolder.mQuestImageView, questItem.getLogoUrl());
        } else {
            mHolder.mQuestImageView.setImageResource(R.drawable.fallback);
        }
        return convertView;
    }


    private int getCompletedItemsCount(Quest quest) {
        // Super quests count their completed sub-quests, and ordinary quests count their completed
        // tasks.
        return mQuestDatabaseProcessor.isSuperQuest(quest) ? mQuestDatabaseProcessor.getCompletedSubQuests(quest.getId()).size() :
                mQuestDatabaseProcessor.getCompletedTasksCount(quest);

    }

    private int getTotalItemsCount(Quest quest) {
        // The total mirrors the completed count: sub-quests for super quests, the quest's task
        // total otherwise.
        return mQuestDatabaseProcessor.isSuperQuest(quest) ? mQuestDatabaseProcessor.getSubQuests(quest.getId()).size() :
                quest.getNumberOfTotalTasks();

    }

    private void setTaskCounts(Quest questItem) {
        int completedTasksCount = getCompletedItemsCount(questItem);
        int totalTasksCount = getTotalItemsCount(questItem);
        String labelText = mContext.getResources().getString(R.string.quest_tasks);
        if (mQuestDatabaseProcessor.isSuperQuest(questItem)) {
            labelText = mContext.getResources().getString(R.string.quests);
        }
        // E.g. 2 done of 5 gives "2 / 5 " followed by the tasks or quests label.
        mHolder.mQuestTaskCounterTextView.setText(completedTasksCount + " / " + totalTasksCount + " " + labelText);
    }

    @Override
    public void updateDownloadedImage(String imagePath) {
        // The handler was created on the constructing thread, so the rebind runs there, not on a
        // download pool thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    private void setImage(ImageView imageview, String url) {
        // Before measurement the row keeps whatever image it already holds.
        if (mWidth == 0 || mHeight == 0) return;
        Bitmap imageBitmap = mBitmaps.get(url);
        if (imageBitmap != null) {
            imageview.setImageBitmap(imageBitmap);
            imageview.setVisibility(View.VISIBLE);
        } else {
            // On a cache miss the bitmap is fetched at the measured size, and a result is cached
            // under its URL.
            imageBitmap = ImageUtils.getBitamapByURL(url, mWidth, mHeight);
            if (imageBitmap != null) {
                imageview.setImageBitmap(imageBitmap);
                imageview.setVisibility(View.VISIBLE);
                mBitmaps.put(url, imageBitmap);
            } else {
                // The fallback shows while the download is queued; the weak reference keeps the
                // pending task from holding the adapter, and completion triggers
                // updateDownloadedImage.
                imageview.setImageResource(R.drawable.fallback);
                mDownloadExecutor.submit(new DownloadImageManager(ImageUtils.getCacheDirPath(), url,
                        new WeakReference<IDownloadedImageUpdater>(QuestListAdapter.this)));
            }
        }
    }


    /**
     * Child views of one quest row, stored in the row's tag.
     */
    class ViewHolder {
        private ImageView mQuestImageView;
        private TextView mQuestTitleTextView;
        private TextView mQuestTaskCounterTextView;
    }

}

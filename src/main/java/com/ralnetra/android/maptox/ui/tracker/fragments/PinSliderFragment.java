/*
 * Shows the day's collected pins, awardings and tasks in a list inside a sliding panel run by the
 * host activity, or a placeholder layout when no valid tracker exists. Database reads run off the
 * main thread (a new thread for the first load, a cached pool for broadcast refreshes) and their
 * results are posted back through a Handler, which drops them if the activity is gone or
 * finishing. Local broadcasts carrying tracker start, continue, stop or refresh keys drive the
 * list and tell the host how tall the first row is so it can reveal or hide it. A scroll flag set
 * by the host decides whether drags scroll the list or are left to move the panel.
 */
package com.ralnetra.android.maptox.ui.tracker.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.CollectedPinsListAdapter;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.interfaces.IPinSliderActivity;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.ui.fragment.BaseFragment;
import com.ralnetra.android.maptox.util.CalendarHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PinSliderFragment extends BaseFragment {

    /**
     * When false, the list's touch listener consumes ACTION_MOVE events so the list itself does
     * not scroll.
     */
    private boolean mIsPinsListScrollable;
    private ListView mPinsListView;
    private RelativeLayout mRowLayout;
    private LinearLayout mTopDivider;
    private RelativeLayout mNotStartedTrackerLayout;
    private CollectedPinsListAdapter mPinsAdapter;
    private PinDatabaseProcessor mPinProcessor;
    private QuestDatabaseProcessor mQuestProcessor;
    private IPinSliderActivity mPinSliderActivity;
    /**
     * Pixel height of the hidden sample row plus the top divider, measured once; zero means not
     * yet measured.
     */
    private int mPinsListRowHeight;
    private ExecutorService mExecutor;
    private Handler mHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IPinSliderActivity, otherwise this cast throws
        // ClassCastException.
        mPinSliderActivity = (IPinSliderActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pin_slider, container, false);
        // Order matters: initFields sets the adapter on the list and measures the row views found
        // by initControls, and setupInitialData posts to the Handler that initFields creates.
        initControls(view);
        initFields();
        setupInitialData();
        return view;
    }

    private void setupInitialData() {
        Runnable setupInitialDataRunnable = new Runnable() {
            @Override
            public void run() {
                // Read on a background thread; all view changes are posted to mHandler so they run
                // on the main thread.
                final boolean hasValidTrackers = SessionManager.hasValidTrackers();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the background thread ran, so
                        // the posted work is skipped if the activity is gone or finishing.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        if (hasValidTrackers) {
                            // The first row is revealed only for a non-zero timer status; the list
                            // is shown and filled either way.
                            if (SessionManager.getTrackerTimerStatus() != 0) {
                                showFirstListviewRow();
                            }
                            setContentPinListVisible();
                            // Here refreshPinsList runs on the main thread, so its database query
                            // runs there too.
                            refreshPinsList();
                            mPinSliderActivity.setHandleUpDrawable();
                        } else {
                            mPinSliderActivity.setDefaultHandleText();
                            mPinSliderActivity.setHandleUpDrawable();
                            setContentNotStartedTrackerVisible();
                        }
                    }
                });
            }
        };
        Thread setupInitialDataThread = new Thread(setupInitialDataRunnable);
        setupInitialDataThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initFields during onCreateView.
        unregisterLocalReceiver(onNotice);
    }

    /**
     * update timeline with pins
     */
    public void updatePinsTimeline() {
        mPinsAdapter.notifyDataSetChanged();
    }

    /**
     * Set true Pins list for scrolling pins list, set false for moving sliding panel if pins view is on the top
     */
    public void setPinListScroll(boolean scroll) {
        // Turning scrolling off also jumps the list back to its first item, so the panel moves
        // with the list at the top.
        if (!scroll) {
            mPinsListView.setSelection(0);
        }
        mPinsListView.setClickable(true);
        mPinsListView.setEnabled(true);
        mIsPinsListScrollable = scroll;
    }

    private void initControls(View view) {
        initInvisibleListviewRow(view);
        mTopDivider = (LinearLayout) view.findViewById(R.id.divider_layout);
        mNotStartedTrackerLayout = (RelativeLayout) view.findViewById(R.id.not_started_tracker_layout);
        mPinsListView = (ListView) view.findViewById(R.id.pins_listview);
        // The list starts non-scrollable and positioned at the top.
        setPinListScroll(false);
        mPinsListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll or slide on touch
                // event
                if (!mIsPinsListScrollable && event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Consuming only move events keeps taps reaching the list, so item clicks
                    // still work while scrolling is off.
                    return true;
                }
                return false;
            }
        });
        mPinsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPinItemClick(parent, view, position, id);
            }
        });


    }

    private void initFields() {
        // Created during onCreateView on the main thread, so posted runnables run on the main
        // looper.
        mHandler = new Handler();

        // Cached pool creates threads on demand for refreshes triggered by broadcasts.
        mExecutor = Executors.newCachedThreadPool();

        // ActivityManager.getMemoryClass gives the app's heap limit in megabytes, handed to the
        // adapter.
        final int memoryClass = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        mPinsAdapter = new CollectedPinsListAdapter(getActivity(), memoryClass);
        mPinsListView.setAdapter(mPinsAdapter);
        mPinProcessor = new PinDatabaseProcessor();
        mQuestProcessor = new QuestDatabaseProcessor();
        // Needs mRowLayout and mTopDivider, which initControls has already looked up.
        measureListviewRow();

        registerLocalReceiver(onNotice);
    }

    private void setContentNotStartedTrackerVisible() {
        mNotStartedTrackerLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's space in the layout, while the placeholder is hidden with
        // GONE in the other branch.
        mPinsListView.setVisibility(View.INVISIBLE);
    }

    private void setContentPinListVisible() {
        mNotStartedTrackerLayout.setVisibility(View.GONE);
        mPinsListView.setVisibility(View.VISIBLE);
    }

    private void refreshPinsListExecutor() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                refreshPinsList();
            }
        });
    }

    private void refreshPinsList() {
        final long millisForBegginingDay = CalendarHelper.getTimestampForbegginigOfTheDay();
        // The query runs on whichever thread calls this method: a pool thread from
        // refreshPinsListExecutor, otherwise the caller's thread.
        final List<IPinAwardingCompletedTask> collectedAwardingsAndTasks = mPinProcessor.getCollectedAwardingsAndTasksByDay(millisForBegginingDay, false, true);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // A null or empty result resets the handle to its default text; the adapter still
                // receives the result as it is, null included.
                if (collectedAwardingsAndTasks != null && !collectedAwardingsAndTasks.isEmpty()) {
                    mPinSliderActivity.setHandleCountText(collectedAwardingsAndTasks.size());
                } else {
                    mPinSliderActivity.setDefaultHandleText();
                }

                mPinsAdapter.updatePinsList(collectedAwardingsAndTasks);
                mPinsAdapter.notifyDataSetChanged();
            }
        });
    }

    private void measureListviewRow() {
        if (mPinsListRowHeight == 0) {
            // UNSPECIFIED specs let the row report its natural height without any parent limit.
            mRowLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mPinsListRowHeight = mRowLayout.getMeasuredHeight();

            //Add the top divider row
            ViewGroup.LayoutParams params = mTopDivider.getLayoutParams();
            int width = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
            mTopDivider.measure(width, height);
            // The divider height is added so the revealed area covers the divider and one row; for
            // example a 72 px row and a 2 px divider give 74.
            mPinsListRowHeight += mTopDivider.getMeasuredHeight();
        }
    }

    private void resetPinsList() {
        // A height of 0 passed to the host hides the first row again when tracking stops.
        showFirstListviewRowInTracker(0);
    }

    private void showFirstListviewRow() {
        // When the height is still zero this call only measures and reveals nothing; a later call
        // passes the stored height to the host.
        if (mPinsListRowHeight == 0) {
            measureListviewRow();
        } else {
            showFirstListviewRowInTracker(mPinsListRowHeight);
        }
    }

    private void showFirstListviewRowInTracker(int height) {
        mPinSliderActivity.showFirstListviewRow(height);
    }

    private void initInvisibleListviewRow(View view) {
        // The hidden sample row is filled with the no-pin title, text and image before
        // measureListviewRow measures it.
        mRowLayout = (RelativeLayout) view.findViewById(R.id.invisble_listview_row);
        TextView pinTitleTextView = (TextView) view.findViewById(R.id.pin_name);
        TextView pinDescriptionTextView = (TextView) view.findViewById(R.id.pin_description);
        ImageView pinImageView = (ImageView) view.findViewById(R.id.pin_image_top);

        pinTitleTextView.setText(R.string.no_pin_gathered_title);
        pinDescriptionTextView.setText(R.string.no_pin_gathered_text);
        pinImageView.setImageResource(R.drawable.no_pin_gathered);
    }

    protected BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each key is checked on its own, so one intent can trigger several actions in order.
            Bundle extras = intent.getExtras();

            if (extras.containsKey("event_tracker_refresh_pins")) {
                // Only this branch queries through the executor; the start and continue branches
                // query directly on the receiver's thread.
                refreshPinsListExecutor();
            }
            if (extras.containsKey("event_tracker_start")) {
                setContentPinListVisible();
                showFirstListviewRow();
                refreshPinsList();
            }
            if (extras.containsKey("event_tracker_continue")) {
                setContentPinListVisible();
                refreshPinsList();
            }
            if (extras.containsKey("event_tracker_stop")) {
                resetPinsList();
            }
        }
    };

    private void onPinItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter may return null for a position, in which case the click does nothing.
        final Object pinObject = mPinsAdapter.getItem(position);
        if (pinObject != null) {
            IPinAwardingCompletedTask item = (IPinAwardingCompletedTask) pinObject;
            int userId = item.getUserId();
            int resortId = item.getAreaId();

            final int pinId = item.getPinId();
            final int questId = item.getQuestId();
            final int taskId = item.getTaskId();

            // Details open before the item is marked read.
            mPinSliderActivity.openPinDetails(userId, resortId, pinId, questId);

            // A positive pin id wins; otherwise a positive quest id marks the task if the task id
            // is positive, else the quest. For example pin 0, quest 5, task 12 marks task 12 read
            // and tracks the click; items with neither id open but mark nothing.
            if (pinId > 0) {
                //Mark as read a normal pin
                mPinProcessor.setAwardingRead(pinId, resortId);
            } else if (questId > 0) {
                if (taskId > 0) {
                    //Mark as read the task
                    mQuestProcessor.setTaskRead(taskId, resortId);

                    MixPanelManager.trackClickOnTaskEvent(taskId, questId);
                } else {
                    //Mark as read the quest
                    mPinProcessor.setQuestAwardingRead(questId, resortId);
                }
            }
        }
    }
}

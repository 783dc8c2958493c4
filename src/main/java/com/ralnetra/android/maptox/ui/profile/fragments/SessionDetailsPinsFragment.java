/*
 * Shows pins, completed quests, started quests and completed tasks, either for one tracker session
 * or day, for the user overall, or grouped into logbook category sections. A progress dialog opens
 * in onCreateView and closes only once no sync is running. Loading starts at creation when no sync
 * is running, otherwise from the sync refresh broadcast or in onResume after the sync has ended.
 * populateData fills mPreparePinsList through getDataForSession or getDataForUser and copies it
 * into mPins. The logbook path queries on a worker thread and hands back through mHandler to
 * onDataQueryCompleted, which builds either one flat PinListAdapter or a MergeAdapter of
 * per-category sections.
 */
package com.ralnetra.android.maptox.ui.profile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.PinListAdapter;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.interfaces.IPinListActivity;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.pojos.CollectedPinRow;
import com.ralnetra.android.maptox.ui.fragment.BaseAllPinsFragment;
import com.ralnetra.android.maptox.ui.logbook.LogbookPinsActivity;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.LogbookPinCategoryHelper;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows Session details pins list
 */
public class SessionDetailsPinsFragment extends BaseAllPinsFragment {

    /**
     * When true the session covers a whole day, and queries use the mTrackerTimestampStartDay to
     * mTrackerTimestampEndDay window instead of mTrackerId.
     */
    private boolean mIsDayCumulative;
    /**
     * List the adapters are built from; populateData replaces it with a new list on each load.
     */
    private List<IPinAwardingCompletedTask> mPins;
    private long mTrackerTimestamp;
    /**
     * Staging list that the query methods fill, and sometimes sort, before its contents are copied
     * into mPins.
     */
    private List<IPinAwardingCompletedTask> mPreparePinsList;
    private boolean mShowGlobalPinsFooter;
    private RelativeLayout mGlobalPinList;
    private boolean mIsPinsFromSession;
    private IPinListActivity mIPinListActivity;
    private QuestDatabaseProcessor mQuestProcessor;
    private boolean mIsPinListFromIntent;
    private ProgressDialog mDialog;
    /**
     * Start of the day containing mTrackerTimestamp as computed by CalendarHelper; set only when
     * mIsDayCumulative is true.
     */
    private long mTrackerTimestampStartDay;
    private long mTrackerTimestampEndDay;
    private long mTrackerId;
    /**
     * Created on the thread running onCreateView so posted work returns to it; set to null in
     * onDestroy so worker threads stop posting.
     */
    private Handler mHandler;
    /**
     * Records that the post-sync load decision was made, so onResume does not repeat it.
     */
    private boolean mIsSyncFinished;
    /**
     * Cached set of all pin categories, loaded off the main thread and reused while it is
     * non-empty.
     */
    private Set<String> mPinCategoryList;
    /**
     * Category of the section being built; createLogbookHeaderAndFooter and its helpers read it
     * instead of taking a parameter, so it must be set before each call.
     */
    private String mCategory;
    private ImageView mLogbookHeaderCategoryImage;
    private LinearLayout mNotCollectedLogbookPinsView;
    private RelativeLayout mLogbookFooterView;
    /**
     * Per-section counts filled by createLogbookHeaderAndFooter and read by
     * setLogbookCategoryHeaderText for the collected-of-total subtitle.
     */
    private int mPinCountByCategory;
    private List<Pin> mCollectedPinsByCategory;

    // Registered local event which responsible for sync flow
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().containsKey("event_sync_resfresh")) {
                mIsSyncFinished = true;
                // Lists opened from an intent, and the logbook, reload now that synced data is in;
                // other modes only close the waiting dialog.
                if (mIsPinListFromIntent || mShowLogbook) {
                    populateData();
                } else {
                    dismissDialog();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Processors and the merge adapter are created before super.onCreateView, so they exist
        // for anything that runs while the base view is built.
        mPinProcessor = new PinDatabaseProcessor();
        mQuestProcessor = new QuestDatabaseProcessor();
        mMergeAdapter = new MergeAdapter();
        mIsSyncFinished = false;
        mHandler = new Handler();
        // The dialog is shown at once and stays until dismissDialog finds no sync running, or
        // until onDestroy.
        mDialog = new ProgressDialog(inflater.getContext());
        mDialog.setMessage(getString(R.string.logbook_dialog_description));
        mDialog.setTitle(getString(R.string.app_name));
        mDialog.setIcon(R.drawable.icon_launcher);
        mDialog.show();
        mPinCategoryList = new HashSet<String>();
        mCollectedPinsByCategory = new ArrayList<Pin>();

        // Arguments are read before the base view is created, so mode flags such as mShowLogbook
        // and mShowGlobalPinsFooter are already set for code running during super.onCreateView.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mIsPinListFromIntent = getArguments().getBoolean("is_from_intent_pin_list");
            mShowGlobalPinsFooter = getArguments().getBoolean("show_global_pin_footer");
            mIsPinsFromSession = getArguments().getBoolean("is_pins_from_session");
            mTrackerId = getArguments().getLong("tracker_id");
            mIsDayCumulative = getArguments().getBoolean("is_day_cumulative");
            mShowLogbook = getArguments().getBoolean("show_loogbook_header_box");
            if (mIsDayCumulative) {
                // A missing timestamp defaults to 0, which still produces a one-day window
                // starting at the day CalendarHelper derives from it.
                mTrackerTimestamp = getArguments().getLong("tracker_statistics_start_time", 0L);
                mTrackerTimestampStartDay = CalendarHelper.getTimestampForbegginigOfTheDay(false, mTrackerTimestamp);
                // 86,400,000 ms is 24 hours; a start of 1,000,000,000,000 gives an end of
                // 1,000,086,400,000.
                mTrackerTimestampEndDay = mTrackerTimestampStartDay + 86400000L;
            }
        }
        // Only an activity implementing IPinListActivity can open global pins from the footer;
        // otherwise footer clicks do nothing.
        if (getActivity() instanceof IPinListActivity) {
            mIPinListActivity = (IPinListActivity) getActivity();
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // While a sync runs, loading waits for the refresh broadcast or for onResume after the
        // sync ends.
        if (!SessionManager.isSyncInProgress()) {
            mIsSyncFinished = true;
            // Populate data if no sync is running
            if (mIsPinListFromIntent || mShowLogbook) {
                populateData();
            }
        }

        return view;
    }

    /**
     * Pin processor reads all data after data is read list is populated
     */
    @Override
    public void populateData() {
        // New lists on each call, so a reload never appends to the previous result.
        mPins = new ArrayList<IPinAwardingCompletedTask>();
        mPreparePinsList = new ArrayList<IPinAwardingCompletedTask>();

        // A list from an intent without the logbook queries nothing and mPins stays empty; the
        // logbook always takes the user path, even for a session.
        if (!mIsPinListFromIntent || mShowLogbook) {
            if (mIsPinsFromSession && !mShowLogbook) {
                getDataForSession();
            } else {
                getDataForUser();
            }
        }
        // In the logbook path mPreparePinsList is still empty at this point; its worker thread
        // fills it and copies it into mPins later.
        if (mPreparePinsList != null) {
            mPins.addAll(mPreparePinsList);
        }
        // Tracking sees only data loaded synchronously, so a logbook load is not tracked here.
        if (mPins != null && !mPins.isEmpty()) {
            MixPanelManager.trackOpenPinListEvent(mPins.size(), mIsPinsFromSession);
        }
    }

    /**
     * In logbook mode, queries collected logbook pins on a worker thread and finishes by calling
     * onDataQueryCompleted on the handler's thread. Otherwise it synchronously gathers pins from
     * finished sessions, completed quests, started quests and completed tasks, skipping any query
     * that returns null.
     */
    private void getDataForUser() {
        if (mShowLogbook) {

            // Captured locally so results land in this call's lists even if a later populateData
            // replaces the fields.
            final List<IPinAwardingCompletedTask> preparePins = mPreparePinsList;
            final List<IPinAwardingCompletedTask> targetPins = mPins;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final List<Pin> peakPinList = mPinProcessor.getAllCollectedLogbookPinList();

                    // mHandler is read once into a local; after onDestroy it is null and the
                    // results are dropped.
                    final Handler handler = mHandler;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                preparePins.addAll(peakPinList);
                                // Sorting with IPinAwardingCompletedTask.CustomComparator is
                                // skipped for zero or one item.
                                if (preparePins.size() > 1) {
                                    Collections.sort(preparePins, new IPinAwardingCompletedTask.CustomComparator());
                                }
                                // targetPins is the list this call assigned to mPins, so
                                // onDataQueryCompleted sees the loaded pins there.
                                targetPins.addAll(preparePins);
                                onDataQueryCompleted();
                            }
                        });
                    }
                }
            }).start();
        } else {
            final List<Pin> pins = mPinProcessor.getCollectedPinListForFinishedSessions();
            if (pins != null) {
                mPreparePinsList.addAll(pins);
            }
            final List<Awarding> quests = mQuestProcessor.getCompletedQuests();
            if (quests != null) {
                mPreparePinsList.addAll(quests);
            }
            final List<Quest> startedQuests = mQuestProcessor.getStartedQuestForUser();
            if (startedQuests != null) {
                mPreparePinsList.addAll(startedQuests);
            }
            final List<CompletedTask> tasks = mQuestProcessor.getCompletedTasksForUser();
            if (tasks != null) {
                mPreparePinsList.addAll(tasks);
            }
        }

        // In logbook mode the list is still empty here, so this sort only orders the synchronous
        // path's results.
        if (mPreparePinsList.size() > 1) {
            Collections.sort(mPreparePinsList, new IPinAwardingCompletedTask.CustomComparator());
        }
    }

    /**
     * Fills mPreparePinsList for one tracker session, or for the day window when mIsDayCumulative
     * is set. Pins are added first, then completed quests, then completed tasks, each skipped when
     * its query returns null; no sort is applied.
     */
    private void getDataForSession() {
        List<Pin> pins;
        if (!mIsDayCumulative) {
            pins = mPinProcessor.getCollectedPinListByTrackerId(mTrackerId);
        } else {
            pins = mPinProcessor.getCollectedPinListByDay(true, mTrackerTimestampStartDay, mTrackerTimestampEndDay);
        }
        if (pins != null) {
            mPreparePinsList.addAll(pins);
        }

        List<Awarding> sessionsQuests;
        List<CompletedTask> sessionTasks;
        if (!mIsDayCumulative) {
            sessionsQuests = mQuestProcessor.getCompletedQuestsBySessionId(mTrackerId);
            sessionTasks = mQuestProcessor.getCompletedTasksBySessionId(mTrackerId);
        } else {
            sessionsQuests = mQuestProcessor.getCompletedQuestsByDay(mTrackerTimestampStartDay,
                    mTrackerTimestampEndDay);
            sessionTasks = mQuestProcessor.getCompletedTasksByDay(mTrackerTimestampStartDay, mTrackerTimestampEndDay);
        }
        if (sessionsQuests != null) {
            mPreparePinsList.addAll(sessionsQuests);
        }
        if (sessionTasks != null) {
            mPreparePinsList.addAll(sessionTasks);
        }
    }

    @Override
    public void onDataQueryCompleted() {
        if (mPins != null && !mPins.isEmpty()) {
            // The total is shown before the worker thread starts, so it appears before the list
            // does.
            setTotalCollectedPins(mPins.size(), true, mIsPinsFromSession);
            final Set<String> collectedPinCategoryList = new HashSet<String>();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The full category set is loaded only when the cache is null or empty.
                    if (Helper.isNullOrEmptySet(mPinCategoryList)) {
                        mPinCategoryList = mPinProcessor.getPinCategorySet();
                    }

                    final Handler handler = mHandler;
                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A new merge adapter on each run keeps sections from an earlier
                                // run out of the list.
                                mMergeAdapter = new MergeAdapter();
                                if (mShowLogbook) {
                                    for (IPinAwardingCompletedTask pin : mPins) {
                                        mCategory = pin.getCategory();
                                        // Each category gets one section, built the first time a
                                        // pin of it appears; pins in categories A, A, B give
                                        // sections A then B.
                                        if (!collectedPinCategoryList.contains(mCategory)) {
                                            collectedPinCategoryList.add(mCategory);
                                            createLogbookHeaderAndFooter();
                                        }
                                    }
                                    // Skip categories that were already added from collected pins
                                    if (Helper.isNotEmptySet(collectedPinCategoryList)) {
                                        // This edits the cached set itself, leaving only
                                        // uncollected categories; with all categories {A, B, C}
                                        // and collected {A, B}, only C remains and gets a section
                                        // next.
                                        mPinCategoryList.removeAll(collectedPinCategoryList);
                                    }

                                    if (Helper.isNotEmptySet(mPinCategoryList)) {
                                        for (String category : mPinCategoryList) {
                                            mCategory = category;
                                            createLogbookHeaderAndFooter();
                                        }
                                    }
                                    mListPins.setAdapter(mMergeAdapter);
                                } else {
                                    final List<CollectedPinRow> data = generatePinListData(mPins);
                                    mListPins.setAdapter(new PinListAdapter(getActivity(), data, false));
                                }
                                // Closed only after the adapter is set, and only if no sync is
                                // running.
                                dismissDialog();
                            }
                        });
                    }
                }
            }).start();
        } else {
            // With no pins, the logbook still lists every category, each built through
            // createLogbookHeaderAndFooter.
            if (mShowLogbook) {
                mMergeAdapter = new MergeAdapter();

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (Helper.isNullOrEmptySet(mPinCategoryList)) {
                            mPinCategoryList = mPinProcessor.getPinCategorySet();
                        }

                        final Handler handler = mHandler;
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (Helper.isNotEmptySet(mPinCategoryList)) {
                                        for (String category : mPinCategoryList) {
                                            mCategory = category;
                                            createLogbookHeaderAndFooter();
                                        }
                                    }
                                    mListPins.setAdapter(mMergeAdapter);
                                    dismissDialog();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // Non-logbook modes just show a zero total.
                setTotalCollectedPins(0, true, mIsPinsFromSession);
                dismissDialog();
            }
        }
    }

    /**
     * Appends one section for mCategory to mMergeAdapter: a header, then either the category's
     * collected pins or the not-collected view, then the footer. The pins come from a per-category
     * database query, not from mPins. The header subtitle uses mCollectedPinsByCategory and
     * mPinCountByCategory, so both are set first; 3 collected of 10 shows 3 and 10.
     */
    private void createLogbookHeaderAndFooter() {
        mCollectedPinsByCategory = mPinProcessor.getCollectedLogbookPinListByCategory(mCategory);

        if (Helper.isNotEmpty(mCollectedPinsByCategory)) {
            mPinCountByCategory = mPinProcessor.getLogbookPinCountByCategory(mCategory);
            List<IPinAwardingCompletedTask> pinList = new ArrayList<IPinAwardingCompletedTask>();
            pinList.addAll(mCollectedPinsByCategory);
            List<CollectedPinRow> collectedPinList = generatePinListData(pinList);

            // A new header is inflated for each section because initLogbookCategoryHeader repoints
            // the shared header fields that setLogbookCategoryHeaderText fills.
            initLogbookCategoryHeader();
            setLogbookCategoryHeaderText();
            mMergeAdapter.addView(mLogbookHeadPinView);
            mMergeAdapter.addAdapter(new PinListAdapter(getActivity(), collectedPinList, false));
            createLogbookPinListFooter();
            mMergeAdapter.addView(mLogbookFooterView);

        } else {

            mPinCountByCategory = mPinProcessor.getLogbookPinCountByCategory(mCategory);
            initLogbookCategoryHeader();
            setLogbookCategoryHeaderText();
            mMergeAdapter.addView(mLogbookHeadPinView);
            // The not-collected view replaces the pin adapter and links to the category's
            // LogbookPinsActivity.
            createNotCollectedLogbookPinView();
            mMergeAdapter.addView(mNotCollectedLogbookPinsView);
            createLogbookPinListFooter();
            mMergeAdapter.addView(mLogbookFooterView);
        }

    }

    @Override
    public void resetListData() {

    }

    @Override
    protected void initControls(View view) {
        super.initControls(view);

        // In logbook mode, builds a starting header and calls createLogbookPinListFooter, which
        // builds nothing while mCategory is still null.
        if (mShowLogbook) {
            initLogbookCategoryHeader();
            createLogbookPinListFooter();
        } else {
            setNewIcon(R.drawable.basis_pins);
            if (mShowGlobalPinsFooter) {
                createGlobalPinListFooter();
            }
        }
    }

    /**
     * Creates footer global pins box, sets click listener for opening global pins
     */
    private void createGlobalPinListFooter() {
        // Inflated without a parent and added as a non-selectable footer; only the inner holder
        // reacts to clicks.
        final RelativeLayout footerGlobalView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                R.layout.partial_global_pin_box, null);
        mGlobalPinList = (RelativeLayout) footerGlobalView.findViewById(R.id.globalPinHolder);
        mGlobalPinList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIPinListActivity != null) {
                    mIPinListActivity.openGlobalPins();
                }
            }
        });

        mListPins.addFooterView(footerGlobalView, null, false);
    }

    /**
     * Builds a footer only when mCategory is set. The category is copied to a final local because
     * mCategory changes for each section, and the click must open the category this footer was
     * built for.
     */
    private void createLogbookPinListFooter() {
        if (mCategory != null) {
            final String category = mCategory;
            mLogbookFooterView = (RelativeLayout) mInflater.inflate(R.layout.logbook_footer_box, null);

            final TextView logbookFooterBoxText = (TextView) mLogbookFooterView
                    .findViewById(R.id.logbook_footer_box_sub);
            // The category name is HTML-escaped before insertion, so characters such as < or &
            // show as text while the resource's own markup still renders through Html.fromHtml.
            final String escapedStringResource = TextUtils.htmlEncode(getString(LogbookPinCategoryHelper
                    .getLogbookPinCaterogyText(mCategory)));
            final String stringText = getResources().getString(R.string.logbook_pins_hint, mPinCountByCategory,
                    escapedStringResource);
            Spanned coloredString = Html.fromHtml(stringText);
            logbookFooterBoxText.setText(coloredString);

            final RelativeLayout footerButton = (RelativeLayout) mLogbookFooterView.findViewById(R.id.logbook_footer_box);
            footerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LogbookPinsActivity.class);
                    intent.putExtra("category", category);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Inflates a fresh header and points the shared header fields at its views; later text setters
     * write into this latest header.
     */
    private void initLogbookCategoryHeader() {
        mLogbookHeadPinView = (RelativeLayout) mInflater.inflate(R.layout.logbook_header_box, null);
        mLogbookHeaderCategoryImage = (ImageView) mLogbookHeadPinView.findViewById(R.id.image_logbook_box_image);
        mLayoutMountainBox = (RelativeLayout) mLogbookHeadPinView.findViewById(R.id.layout_logbook_header_box);
        mTextMountainBoxDescription = (TextView) mLayoutMountainBox.findViewById(R.id.text_logook_box_description);
        mTextMountainBoxTitle = (TextView) mLayoutMountainBox.findViewById(R.id.text_logbook_box_title);
    }

    /**
     * Fills the header from mCategory and the per-section counts, with collected count then total
     * in the subtitle.
     */
    private void setLogbookCategoryHeaderText() {
        mLogbookHeaderCategoryImage.setImageResource(LogbookPinCategoryHelper.getLogbookPinCaterogyImageResource(mCategory));
        mTextMountainBoxTitle.setText(getResources().getString(R.string.logbook_pins,
                getString(LogbookPinCategoryHelper.getLogbookPinCaterogyText(mCategory))));
        final String escapedStringResource = TextUtils.htmlEncode(getString(LogbookPinCategoryHelper
                .getLogbookPinCaterogyText(mCategory)));
        final String stringText = getResources().getString(R.string.logbook_pin_description_subtitle,
                mCollectedPinsByCategory.size(), mPinCountByCategory, escapedStringResource);
        Spanned coloredString = Html.fromHtml(stringText);
        mTextMountainBoxDescription.setText(coloredString);
    }

    /**
     * Builds the view shown when a category has no collected pins; as with the footer, the
     * category is captured so the button opens the right one.
     */
    private void createNotCollectedLogbookPinView() {
        final String category = mCategory;
        mNotCollectedLogbookPinsView = (LinearLayout) mInflater.inflate(R.layout.logbook_not_collected_pins_view, null);

        final TextView noPinsText = (TextView) mNotCollectedLogbookPinsView.findViewById(R.id.logbook_no_pins_text);
        final String escapedStringResource = TextUtils.htmlEncode(getString(LogbookPinCategoryHelper
                .getLogbookPinCaterogyText(mCategory)));
        final String stringText = getResources().getString(R.string.logbook_no_pins_gathered, escapedStringResource);
        noPinsText.setText(Html.fromHtml(stringText));

        final RelativeLayout button = (RelativeLayout) mNotCollectedLogbookPinsView
                .findViewById(R.id.logbook_not_collected_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LogbookPinsActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Setting the handler to null makes pending worker threads skip posting into a destroyed
        // fragment.
        mHandler = null;
        // Unlike dismissDialog, this closes the dialog even while a sync runs.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    public void dismissDialog() {
        // The dialog stays open during a sync; the receiver or onResume calls this again once it
        // ends.
        if (mDialog != null && mDialog.isShowing() && !SessionManager.isSyncInProgress()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sync events are received only while resumed. A load skipped for a sync that finished
        // while paused runs here.
        registerLocalReceiver(mMessageReceiver);
        // mIsSyncFinished stops a load that already ran from repeating on every resume.
        if (!mIsSyncFinished && !SessionManager.isSyncInProgress()) {
            mIsSyncFinished = true;
            if (mIsPinListFromIntent || mShowLogbook) {
                populateData();
            } else {
                dismissDialog();
            }
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume.
        unregisterLocalReceiver(mMessageReceiver);
        super.onPause();
    }

}

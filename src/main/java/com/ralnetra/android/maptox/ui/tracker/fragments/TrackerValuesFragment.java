/*
 * Runs the ski tracker screen: it shows start, pause/continue and finish controls, the elapsed
 * time and the current resort's name and images, and it starts and stops TrackingService. The
 * tracker's state is an integer timer status kept in SessionManager (0 stopped, 1 or 3 running, 2
 * paused), and changeTimerStatus stores it and switches the buttons, colours and clock to match.
 * Resort changes come in from GPSLocationManager through onResortFound and from local broadcasts
 * through onNotice, and both are posted to mHanler before the views are touched. Finishing opens a
 * survey activity whose result saves, deletes or resumes the session. Pausing and saving write the
 * collected data on background threads.
 */
package com.ralnetra.android.maptox.ui.tracker.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.jalmeria.instantfeedback.activity.InstantFeedbackMainActivity;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.configs.Constants;
import com.ralnetra.android.maptox.core.listeners.ResortFoundListener;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.core.statemachine.CurrentState;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IAnimationFragment;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.interfaces.IPostSyncExecutor;
import com.ralnetra.android.maptox.interfaces.ITrackerActivity;
import com.ralnetra.android.maptox.manager.GPSLocationManager;
import com.ralnetra.android.maptox.manager.PinsManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.ui.fragment.BaseTrackerFragment;
import com.ralnetra.android.maptox.ui.tracker.BlurImageController;
import com.ralnetra.android.maptox.ui.tracker.UserdaySurveyDialogActivity;
import com.ralnetra.android.maptox.util.AnimationHelper;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.ResortFinderPool;
import com.ralnetra.android.maptox.util.TrackerStatisticsHelper;
import com.ralnetra.android.maptox.util.ViewHelper;
import com.ralnetra.android.maptox.util.ViewSize;
import com.ralnetra.android.maptox.widgets.CustomFragmentDialog;
import com.ralnetra.android.maptox.widgets.CustomFragmentDialogValues;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements ResortFoundListener for GPSLocationManager, IDownloadedImageUpdater for
 * BlurImageController and IAnimationFragment for expand and collapse animations; the first two are
 * handed over only as weak references.
 */
public class TrackerValuesFragment extends BaseTrackerFragment implements ResortFoundListener, IDownloadedImageUpdater, IAnimationFragment {
    private RelativeLayout mFragmentLayout;
    private RelativeLayout mImageLayout;
    private RelativeLayout mTrackerValuesLayout;

    private ImageView mResortImageView;
    private ImageView mPremiumImageView;
    private ImageView mResortNameShadow;
    private ImageView mResortImagedarkCover;
    private TextView mResortName;

    private ImageButton mRefreshResortImageButton;
    private ImageButton mOpenInstantFeedbackImageButton;

    private RelativeLayout mStartButtonLayout;

    private LinearLayout mPauseButtonLayout;
    private TextView mPauseButtonTextView;

    private RelativeLayout mPauseStopLayout;
    private ImageButton mFinishImageButton;

    private TextView mTimerTextView;

    private GPSLocationManager mLocationManager;

    private SharedPreferencesManager mPreferencesManager;
    private TrackerDatabaseProcessor mTrackerProcessor;
    private BlurImageController mBlurImageController;

    /**
     * Guards openGPSTurnOnDialog so the missing-GPS alert shows at most once; start, continue and
     * the continue broadcast set it back to false so the alert can appear again.
     */
    private boolean isCheckedGPSProvider = false;

    private int mMoveUpHeight;

    /**
     * Created in initFields during onCreateView, so it posts to the main thread; onDestroy sets it
     * to null, and each poster checks for null so late callbacks are dropped.
     */
    private Handler mHanler;
    private int mWindowsWidth;
    private int mWindowsHeight;
    private int mWidth;
    private int mHeight;
    /**
     * Animation length in milliseconds for slideImageDown and slideImageUp; IMAGE_HEIGHT and
     * slideTrackerOffY below are in dp and are turned into pixels by convertDpToPx.
     */
    private final int mAnimationSpeed = 500;
    private final int IMAGE_HEIGHT = 200;
    private final int slideTrackerOffY = 110;
    /**
     * Read from preferences in onCreateView. While true, Start first shows the GPS delay dialog;
     * it is cleared in memory and in preferences once that dialog is confirmed.
     */
    private boolean mIsFirstTrackerStart;
    /**
     * Set to true only by the forced-update broadcast in onNotice and never set back to false for
     * the life of this fragment.
     */
    private boolean mAnUpdateWasForced = false;

    List<Integer> mAreaIds;

    /**
     * Last text put into mResortName, so setResortName touches the TextView only when the name
     * changes; it starts as the unknown-resort label.
     */
    private String mLastSetResortName;
    private String mResortDefaultName;
    private RelativeLayout mNameTrackerLayout;
    /**
     * Set once onCreateView has built the views and is never cleared; isTrackerFragmentCreated
     * exposes it.
     */
    private boolean mIsTrackerFragmentCreated;

    // region Fragment Life
    public TrackerValuesFragment() {
    }

    /**
     * The order matters: initControls must find the views before initFields hands them to
     * BlurImageController and calls changeTimerStatus, and mPreferencesManager exists only after
     * initFields, so the first-start flag is read afterwards.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tracker_fragment_layout, container, false);
        initControls(view);
        initTrackerAdapterByHeight(view);
        initFields();
        mIsTrackerFragmentCreated = true;
        mIsFirstTrackerStart = mPreferencesManager.isFirstTrackerStart();
        clearAdapterValues();
        return view;
    }

    public boolean isTrackerFragmentCreated() {
        return mIsTrackerFragmentCreated;
    }

    /**
     * Undoes what initFields set up: it unregisters the receiver, stops the location search and
     * drops pending handler posts. Setting mHanler to null makes later onResortFound and
     * updateDownloadedImage calls do nothing.
     */
    public void onDestroy() {
        unregisterLocalReceiver(onNotice);
        if (mLocationManager != null) {
            mLocationManager.stopLocationFinder();
            mLocationManager.removeResortFoundListener();
        }
        mBlurImageController.onDestroy();
        mHanler.removeCallbacksAndMessages(null);
        mHanler = null;
        super.onDestroy();
    }

    /**
     * Request code 1 is the CustomFragmentDialog, which showCustomDialog targets at this fragment;
     * its result codes 1223, 1224 and 1225 map to save, delete and close.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 1223) {
                saveTracker();
            } else if (resultCode == 1224) {
                discardSession();
            } else if (resultCode == 1225) {
                closeDialog();
            }
        }
        // This flag is only ever set to true here. Once a forced update has been seen, every later
        // result stores this notice again. The screen is not resumed yet, so its receiver is not
        // registered; BaseSlidingActivity.onResume sends the stored notice.
        if (mAnUpdateWasForced) {
            new SharedPreferencesManager().setStartNotice("forced_update_tracker_stopped");
        }

        // Request code 9999 is the survey started by showStopTrackerDialog, which has already
        // paused the tracker. OK saves and 9998 deletes. Cancel calls buttonClickPauseContinue,
        // which sees status 2 and resumes tracking.
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {
                //save
                saveTracker();
            } else if (resultCode == 9998) {
                //delete session
                discardSession();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                //continue
                buttonClickPauseContinue();
            }
        }
    }

    // endregion

    @Override
    protected int getTrackerRows() {
        return -1;
    }

    @Override
    protected RelativeLayout getLayoutForInvisibleRow() {
        return mFragmentLayout;
    }

    @Override
    protected Tracker getTracker() {
        return SessionManager.getTrackerForUI();
    }

    /**
     * Called when BlurImageController has an image. The work is posted to the main-thread handler
     * and the resort is read again from state, so the name and images are redrawn together.
     */
    @Override
    public void updateDownloadedImage(String image) {
        if (mHanler != null) {
            mHanler.post(new Runnable() {
                @Override
                public void run() {
                    setResortData();
                }
            });
        }
    }

    /**
     * Each frame sets the image layout's bottom margin through setCorrectMarginWhenAnimate. The
     * end listener applies `to` once more, so the final margin is exact even if the last frame
     * fell short. The caller must start the animator. For example, from 0 to 100 at density 2 ends
     * with bottomMargin -140.
     */
    public ValueAnimator getTrackerAnimation(int from, final int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setCorrectMarginWhenAnimate(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setCorrectMarginWhenAnimate(to);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        return animator;
    }

    /**
     * bottomMargin is the negated value minus a fixed 20 dp; with value 60 and density 1.5 it
     * becomes -60 - 30 = -90. Both layouts request layout so both are measured again.
     */
    private void setCorrectMarginWhenAnimate(int value) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mImageLayout.getLayoutParams();
        mlp.bottomMargin = (int) (-value - (20 * ViewHelper.getDensity()));
        mImageLayout.requestLayout();
        mTrackerValuesLayout.requestLayout();
    }

    @Override
    public void onAnimationStart(boolean isExpandableAnimation) {
        if (isExpandableAnimation) {
            animateView(mImageLayout, 2500, isExpandableAnimation);
        } else {
            animateView(mImageLayout, 2500, isExpandableAnimation);
        }
    }

    @Override
    public void onAnimationEnd(boolean isExpandableAnimation) {

    }

    @Override
    protected void updateUISize(int sizeChange) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageLayout.getLayoutParams();
        RelativeLayout.LayoutParams lpmResortNameShadow = (RelativeLayout.LayoutParams) mResortNameShadow.getLayoutParams();
        int newSize = lp.bottomMargin - sizeChange;
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, newSize);
        lpmResortNameShadow.height = newSize;
        mImageLayout.requestLayout();
        mResortNameShadow.requestLayout();
    }

    // region Initiation
    private void initControls(View view) {
        // Each cast must match the view type in tracker_fragment_layout, or a ClassCastException
        // is thrown here.
        initTrackerValueslayout(view);

        mFragmentLayout = (RelativeLayout) view.findViewById(R.id.tracker_fragment_layout);
        mImageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
        mTrackerValuesLayout = (RelativeLayout) view.findViewById(R.id.tracker_values_layout_tracker);
        mResortImageView = (ImageView) view.findViewById(R.id.resort_image);
        mPremiumImageView = (ImageView) view.findViewById(R.id.premium_resort_image);
        mResortNameShadow = (ImageView) view.findViewById(R.id.resort_name_shadow);
        mResortImagedarkCover = (ImageView) view.findViewById(R.id.resort_image_grey_cover);
        mResortName = (TextView) view.findViewById(R.id.resort_name_textview);

        mRefreshResortImageButton = (ImageButton) view.findViewById(R.id.refresh_resort_button);

        mStartButtonLayout = (RelativeLayout) view.findViewById(R.id.start_button_layout);

        mPauseButtonLayout = (LinearLayout) view.findViewById(R.id.pause_button_layout);
        mPauseButtonTextView = (TextView) view.findViewById(R.id.pause_textview);

        mPauseStopLayout = (RelativeLayout) view.findViewById(R.id.running_tracker_button_layout);
        mFinishImageButton = (ImageButton) view.findViewById(R.id.tracker_finish_button);

        mTimerTextView = (TextView) view.findViewById(R.id.elapsed_time_textview);

        mNameTrackerLayout = (RelativeLayout) view.findViewById(R.id.name_tracker_layout);

        mOpenInstantFeedbackImageButton = (ImageButton) view.findViewById(R.id.tracker_fragment_mif_ib);

        //region Listeners
        mRefreshResortImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mLocationManager is assigned in initFields after this listener is set, but
                // clicks can only arrive after onCreateView has returned.
                mLocationManager.checkIfLastKnownLocationInResort();
            }

        });

        mStartButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MixPanelManager.trackStartButtonClickEvent();
                buttonClickStart();
            }
        });

        mPauseButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonClickPauseContinue();
            }
        });

        mFinishImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showStopTrackerDialog();
            }
        });

        mOpenInstantFeedbackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InstantFeedbackMainActivity.class));
            }
        });
        // endregion
    }

    /**
     * mBlurImageController, mLocationManager and mTrackerProcessor must exist before
     * changeTimerStatus runs: status 0 uses the first two and status 2 uses the processor.
     * createLocationAvailableListener also starts the location search straight away.
     */
    private void initFields() {
        mHanler = new Handler();
        mPreferencesManager = new SharedPreferencesManager();
        mBlurImageController = new BlurImageController(getActivity(), new WeakReference<>((IDownloadedImageUpdater) this), mResortImageView, mResortImagedarkCover, mPremiumImageView);
        createLocationAvailableListener();
        mTrackerProcessor = new TrackerDatabaseProcessor();

        int timerStatus = SessionManager.getTrackerTimerStatus();
        // A stored running status (1 or 3) means a session was already in progress when this view
        // was built, so the service is started again to keep collecting.
        if (timerStatus == 1 || timerStatus == 3) {
            startTrackingService();
        }

        // Writes back the stored status and draws the matching buttons; a value outside 0 to 3
        // only gets stored.
        changeTimerStatus(timerStatus);

        registerLocalReceiver(onNotice); // Registering receiver

        // Resort data is first drawn from the measurement callback, not here, because
        // BlurImageController needs the view sizes first.
        calculateWindowSize();

        mResortDefaultName = getString(R.string.unknownResort);
        mLastSetResortName = mResortDefaultName;
    }

    /**
     * Returns true and shows the name and three images saved in preferences only while the tracker
     * runs (status 1 or 3) and the current session id is 0 or less. For any other status or a
     * positive session id it returns false and changes nothing.
     */
    private boolean checkForLastRememberedResortBrandedInfo() {
        boolean isLastRemebered = true;
        if (SessionManager.getTrackerTimerStatus() == 1 || SessionManager.getTrackerTimerStatus() == 3) {
            // Tracker is running, so the resort can be set to the last found
            // RememberedBrandedInfo
            if (SessionManager.getCurrentSessionId() <= 0) {
                setResortName(mPreferencesManager.getLastFoundResortBrandedInfoName());
                mBlurImageController.setResortImages(mPreferencesManager.getLastFoundResortBrandedInfoPremiumTitleImage(), mPreferencesManager.getLastFoundResortBrandedInfoPremiumImage(), mPreferencesManager.getLastFoundResortBrandedInfoPremiumLogo());

            } else {
                isLastRemebered = false;
            }
        } else {
            isLastRemebered = false;
        }
        return isLastRemebered;
    }

    /**
     * Called when the tracker stops or pauses. It clears the saved branding if there is no current
     * state or the state has no resort, so a later run cannot show an old resort.
     */
    private void checkResetSavedBrandedInfo() {
        CurrentState state = SessionManager.getCurrentState();
        if (state == null) {
            resetSavedBrandedInfo();
        } else {
            if (state.getResort() == null) {
                resetSavedBrandedInfo();
            }
        }
    }

    /**
     * Clears all four saved values together. When the name comes back empty, setResortName shows
     * the unknown-resort label instead.
     */
    private void resetSavedBrandedInfo() {
        // Reset Remembered Branded Info values
        mPreferencesManager.setLastFoundResortBrandedInfoName(null);
        mPreferencesManager.setLastFoundResortBrandedInfoPremiumTitleImage(null);
        mPreferencesManager.setLastFoundResortBrandedInfoPremiumImage(null);
        mPreferencesManager.setLastFoundResortBrandedInfoPremiumLogo(null);
    }

    private void onPauseSaveDiscardTracker() {
    }

    /**
     * The manager gets only a weak reference to this listener and starts its search at once;
     * onDestroy stops the search and removes the listener.
     */
    private void createLocationAvailableListener() {
        mLocationManager = new GPSLocationManager(getContext(), new WeakReference<>((ResortFoundListener) this));
        mLocationManager.findLocation();
    }
    // endregion

    // region Change Tracker Status
    private void clearAdapterValues() {
        // Skipped when the base class has built no adapter. Otherwise the values are cleared
        // through the library helper and the list is told to redraw.
        if (mTrackerAdapter != null) {
            com.lorvidor.android.corelibrary.tracker.ui.ViewHelper.clearAdapterValuesData(mTrackerAdapter);
            mTrackerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the status first, so SessionManager already holds the new status while the UI
     * updates. getColor returns colour values, not resource ids. Status 3 looks like status 1 but
     * does not call onStartTracker. Status 0 also checks the last known location and clears stale
     * branding, and status 2 refreshes the running tracker in the background.
     */
    protected void changeTimerStatus(int statusOrdinal) {
        SessionManager.setTrackerTimerStatus(statusOrdinal);
        int yellowColorId = getResources().getColor(R.color.yellow_tracker_button_bg);
        int blueColorId = getResources().getColor(R.color.tracker_button_bg);
        switch (statusOrdinal) {
            case 0: {
                mStartButtonLayout.setVisibility(View.VISIBLE);
                mPauseStopLayout.setVisibility(View.GONE);
                mBlurImageController.onStopTracker();
                mLocationManager.checkIfLastKnownLocationInResort();
                refreshTrackerCurrentTime();
                checkResetSavedBrandedInfo();
                break;
            }
            case 1: {
                mStartButtonLayout.setVisibility(View.GONE);
                mPauseStopLayout.setVisibility(View.VISIBLE);
                refreshTrackerCurrentTime();
                mBlurImageController.onStartTracker();

                mPauseButtonLayout.setBackgroundResource(R.drawable.btn_pause);
                mTimerTextView.setTextColor(yellowColorId);
                mTimerTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.yellow_clock, 0);
                mPauseButtonTextView.setText(R.string.pause);

                break;
            }
            case 2: {
                mStartButtonLayout.setVisibility(View.GONE);
                mPauseStopLayout.setVisibility(View.VISIBLE);

                mPauseButtonLayout.setBackgroundResource(R.drawable.button_bg);
                mTimerTextView.setTextColor(blueColorId);
                mTimerTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_clock, 0);
                mPauseButtonTextView.setText(R.string.continue_word);

                populateRunningTracker();
                refreshTrackerCurrentTime();
                checkResetSavedBrandedInfo();
                break;
            }
            case 3: {
                mStartButtonLayout.setVisibility(View.GONE);
                mPauseStopLayout.setVisibility(View.VISIBLE);

                mPauseButtonLayout.setBackgroundResource(R.drawable.btn_pause);
                mTimerTextView.setTextColor(yellowColorId);
                mTimerTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.yellow_clock, 0);
                mPauseButtonTextView.setText(R.string.pause);

                refreshTrackerCurrentTime();
                break;
            }
        }
    }

    /**
     * Starts a new thread on each call and returns at once; nothing waits for it, so code after a
     * call may run before the processor has finished.
     */
    private void populateRunningTracker() {
        Runnable r = new Runnable() {
            public void run() {
                mTrackerProcessor.populateRunningTracker();
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Reads the total tracked time from the statistics helper and shows it through setCurrentTime.
     */
    private void refreshTrackerCurrentTime() {
        TrackerStatisticsHelper tracker = new TrackerStatisticsHelper(true);
        long timeElapsed = tracker.getTotalTime();
        setCurrentTime(timeElapsed);
    }

    /**
     * Zero or a negative value skips the formatter and shows 00:00:00. A positive value is
     * formatted as HH:mm:ss in UTC, so the milliseconds count as an offset from the epoch; 3723000
     * ms shows 01:02:03 followed by the short hour unit.
     */
    private void setCurrentTime(long milis) {
        String time;
        if (milis > 0) {
            time = DateHelper.convertEpochToHumanDateUTC("HH:mm:ss", milis);
        } else {
            time = "00:00:00";
        }

        mTimerTextView.setText(time + " " + getResources().getString(R.string.shortUnitHour));
    }
    // endregion

    // region Resort methods
    @Override
    public void onResortFound(final boolean isChange) {
        // Posted to the main thread; isAdded is checked again inside because the fragment may have
        // detached by then. A change reloads everything. Without a change, branding is reset only
        // when the current resort id is -1 or -2, and resetTrackerBrandedInfo leaves a running
        // tracker alone.
        if (mHanler != null) {
            mHanler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (isChange) {
                            setResortData();
                        } else {
                            if (SessionManager.getCurrentResortId() == -1
                                    || SessionManager.getCurrentResortId() == -2) {
                                resetTrackerBrandedInfo();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the current state's branded info first. Without it, it falls back to the branding saved
     * in preferences, which applies only while the tracker runs, and otherwise to the
     * unknown-resort defaults.
     */
    private void setResortData() {
        CurrentState state = SessionManager.getCurrentState();

        if (state == null || state.getCurrentFullBrandedInfo() == null) {
            if (!checkForLastRememberedResortBrandedInfo()) {
                // Neither a current nor a last remembered resort
                resetTrackerBrandedInfo();
            }
        } else {
            setResortName(state.getCurrentFullBrandedInfo().getName());
            mBlurImageController.setResortImages(state);
        }
    }

    /**
     * A null or empty name becomes the default label. The comparison uses the requested name, so
     * asking for "" again while the default is shown rewrites the same text.
     */
    private void setResortName(String resortName) {
        if (mLastSetResortName == null || !mLastSetResortName.equals(resortName)) {
            mLastSetResortName = resortName;
            if (TextUtils.isEmpty(resortName)) {
                mLastSetResortName = mResortDefaultName;
            }
            mResortName.setText(mLastSetResortName);
        }
    }
    // endregion

    // region Button Actions
    private void buttonClickStart() {
        // Session values are reset before anything starts. On the very first start, tracking waits
        // for the user to confirm the GPS delay dialog.
        SessionManager.resetTrackerValues();
        isCheckedGPSProvider = false;
        if (mIsFirstTrackerStart) {
            openGPSDelayDialog();
        } else {
            startTracking();
        }
    }

    /**
     * Status 1 is stored before the service starts, so the service and the broadcast listeners see
     * a running tracker. The adapter is filled last, from the fresh values.
     */
    private void startTracking() {
        changeTimerStatus(1);
        startTrackingService();
        startNewTrackerData();
        ViewHelper.setAdapterValues(mTrackerAdapter, SessionManager.getTrackerForUI());
    }

    /**
     * The start time is taken now, after the views were cleared to zero, and is read later by
     * refreshTrackerCurrentTime through the statistics helper.
     */
    private void startNewTrackerData() {
        BroadcastHelper.sendLocalBroadcst(getActivity(), "event_tracker_start", null);
        clearAdapterValues();
        setCurrentTime(0);
        TrackerStatisticsHelper tracker = new TrackerStatisticsHelper();
        tracker.setStartTime(System.currentTimeMillis());
        populateRunningTracker();
    }

    /**
     * Toggles on the stored status: 1 pauses and 2 continues; 0 and 3 do nothing. Pausing stores
     * the pause entry time, stops the service and refreshes the running tracker without saving
     * (stop=false), then clears the resort finder pool.
     */
    private void buttonClickPauseContinue() {
        int timerStatus = SessionManager.getTrackerTimerStatus();
        if (timerStatus == 1) {    // Tracker PAUSE btn pressed
            TrackerStatisticsHelper helper = new TrackerStatisticsHelper();
            try {
                helper.setPauseEnterTime(System.currentTimeMillis());
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }
            stopTrackingService();
            recordCollectedTrackerData(false, null);
            changeTimerStatus(2);
            ResortFinderPool.clearData();
            onPauseSaveDiscardTracker();
        } else {    // Tracker CONTINUE btn pressed
            if (timerStatus == 2) {
                long pauseEnterTime = SessionManager.getTrackerStatistics(false).getLong("tracker_statistics_pause_enter_time");
                long pauseTime;
                // A stored entry time of 0 means no pause was recorded, so it counts as 0 seconds;
                // otherwise the gap is in whole seconds, so a pause that began 90500 ms ago counts
                // as 90.
                if (pauseEnterTime == 0) {
                    pauseTime = 0;
                } else {
                    pauseTime = (System.currentTimeMillis() - pauseEnterTime) / 1000;
                }

                PinsManager pinsMng = new PinsManager();
                int sessionId = SessionManager.getCurrentSessionId();
                // Pause-time pins are checked before the entry time is cleared, because clearing
                // it sets the stored value back to 0.
                pinsMng.checkPauseTimePins(SessionManager.getTracker(sessionId).getTrackerId(), sessionId, pauseTime, SessionManager.getTrackerStatistics(sessionId, false));

                TrackerStatisticsHelper helper = new TrackerStatisticsHelper();
                try {
                    helper.setPauseEnterTime(0L);
                } catch (ColumnNotFoundException e) {
                    e.printStackTrace();
                }
                // Cleared so a missing GPS provider after resuming can show the alert again.
                isCheckedGPSProvider = false;
                startTrackingService();
                changeTimerStatus(1);
                ViewHelper.setAdapterValues(mTrackerAdapter, SessionManager.getTrackerForUI());
                BroadcastHelper.sendLocalBroadcst(getActivity(), "event_tracker_continue", null);
            }
        }
    }
    // endregion

    // region Dialog
    private void showCustomDialog(CustomFragmentDialogValues values) {
        // Any dialog with the same tag is removed first, so only one is shown. Request code 1
        // sends the dialog's result to onActivityResult. Every exception is caught and printed,
        // including the one thrown when the fragment has no activity.
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment previuosFragment = getActivity().getSupportFragmentManager().findFragmentByTag("custom_dialog_tag");
            if (previuosFragment != null) {
                ft.remove(previuosFragment);
            }
            CustomFragmentDialog stopFragmentDialog = CustomFragmentDialog.newInstance(values);
            stopFragmentDialog.setTargetFragment(TrackerValuesFragment.this, 1);
            stopFragmentDialog.show(getFragmentManager(), "custom_dialog_tag");
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private CustomFragmentDialogValues getStopDialogData() {
        CustomFragmentDialogValues values = new CustomFragmentDialogValues();
        values.setTitleId(R.string.finish_session_title);
        values.setTextId(R.string.finish_session_text);
        values.setPositiveTextId(R.string.save);
        values.setNegativeTextId(R.string.delete);
        values.setNeutralTextId(R.string.cancel);
        return values;
    }

    /**
     * Confirmation after saving; it has only the neutral OK button, and getDeleteDialogData below
     * follows the same pattern for deletion.
     */
    private CustomFragmentDialogValues getSaveDialogData() {
        CustomFragmentDialogValues values = new CustomFragmentDialogValues();
        values.setImageId(R.drawable.icn_saved);
        values.setTitleId(R.string.save_notification_title);
        values.setTextId(R.string.save_notification_text);
        values.setNeutralTextId(R.string.ok);
        return values;
    }

    private CustomFragmentDialogValues getDeleteDialogData() {
        CustomFragmentDialogValues values = new CustomFragmentDialogValues();
        values.setImageId(R.drawable.icn_deleted);
        values.setTitleId(R.string.delete_notification_title);
        values.setTextId(R.string.delete_notification_text);
        values.setNeutralTextId(R.string.ok);
        return values;
    }
    // endregion

    //region Private Methods
    private void startTrackingService() {
        // getActivity must not be null here. Starting an already running service does not create a
        // second instance; Android only delivers a new start command to it.
        getActivity().startService(new Intent(getActivity(), TrackingService.class));
    }

    private void stopTrackingService() {
        getActivity().stopService(new Intent(getActivity(), TrackingService.class));
    }

    /**
     * Restores the layout offset, stops the service and switches to the stopped UI before telling
     * listeners through the stop broadcast.
     */
    private void stopTracking() {
        resetTrackerPosition();
        stopTrackingService();
        changeTimerStatus(0);
        BroadcastHelper.sendLocalBroadcst(getActivity(), "event_tracker_stop", null);
    }

    /**
     * Saves and always shows the save confirmation.
     */
    private void saveTracker() {
        saveTracker(true);
    }

    /**
     * Session values are reset only in the post-sync callback, so the background save and sync
     * still read the finished session; discardSession, by contrast, resets at once.
     */
    private void saveTracker(boolean showDialog) {
        stopTracking();
        closeDialog();
        SessionManager.getTrackerForUI();
        // With stop=true, the background thread checks pins, saves the records and runs a fast
        // sync before the callback runs.
        recordCollectedTrackerData(true, new IPostSyncExecutor() {
            @Override
            public void postSyncExecute(boolean isInternetConnectiom) {
                SessionManager.resetTrackerValues();
            }
        });
        if (showDialog) {
            showCustomDialog(getSaveDialogData());
        }

        ResortFinderPool.clearData();
        onPauseSaveDiscardTracker();
    }

    /**
     * Values are reset right after stopping. The running tracker rows are deleted on the calling
     * thread, the adapter is refilled with the reset values and a broadcast asks listeners to
     * refresh pins.
     */
    private void discardSession() {
        stopTracking();
        SessionManager.resetTrackerValues();

        closeDialog();
        showCustomDialog(getDeleteDialogData());
        mTrackerProcessor.deleteRunningTrackers(false);
        ViewHelper.setAdapterValues(mTrackerAdapter, SessionManager.getTrackerForUI());
        BroadcastHelper.sendLocalBroadcst(getActivity(), "event_tracker_refresh_pins", null);

        ResortFinderPool.clearData();
        onPauseSaveDiscardTracker();
    }

    /**
     * Removes the tagged dialog. commitAllowingStateLoss lets the removal go through even after
     * the activity has saved its state. Only IllegalStateException is caught here, unlike in
     * showCustomDialog.
     */
    private void closeDialog() {
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("custom_dialog_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stop time is written on the calling thread, so it records the moment of the click rather
     * than when the thread runs. The thread is named recordCollectedTrackerData so it can be told
     * apart in thread dumps.
     */
    private void recordCollectedTrackerData(final boolean stop, final IPostSyncExecutor postSyncExecuter) {
        TrackerStatisticsHelper helper = new TrackerStatisticsHelper();
        helper.setStopTime(System.currentTimeMillis());
        Runnable r = new Runnable() {
            public void run() {
                mTrackerProcessor.populateRunningTracker();
                if (stop) {
                    PinsManager pinsMng = new PinsManager();
                    int sessionId = SessionManager.getCurrentSessionId();
                    Tracker tracker = SessionManager.getTracker(sessionId);
                    TrackerStatistics statistics = SessionManager.getTrackerStatistics(sessionId, false);

                    // Pins are checked twice with the same statistics, once with the third flag
                    // false and once with it true, before the records are saved.
                    pinsMng.checkPinsNonThread(tracker.getTrackerId(), sessionId, false, true, statistics);
                    pinsMng.checkPinsNonThread(tracker.getTrackerId(), sessionId, true, true, statistics);

                    mTrackerProcessor.saveTrackerRecords(true);

                    UnifiedSynchronizationManager unifiedSynchronizationManager = new UnifiedSynchronizationManager();
                    // The sync runs last, after the records are saved; postSyncExecuter may be
                    // null, as it is for a pause, but pausing never reaches this branch.
                    unifiedSynchronizationManager.fastSync(getActivity(), postSyncExecuter, false);
                }
            }
        };
        Thread t = new Thread(r);
        t.setName("recordCollectedTrackerData");
        t.start();
    }
    //endregion

    // region Broadcast receiver
    protected BroadcastReceiver onNotice = new BroadcastReceiver() {
        // Registered in initFields and unregistered in onDestroy; broadcasts are ignored once the
        // activity is finishing or the fragment is detached. The keys are checked one by one, so a
        // single intent can trigger several branches in the order written.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                Bundle b = intent.getExtras();
                if (b.containsKey("event_tracker_refresh_values")) {
                    ViewHelper.setAdapterValues(mTrackerAdapter, SessionManager.getTrackerForUI());
                }

                if (b.containsKey("event_tracker_refresh_branded_info")) {
                    onResortFound(b.getBoolean("event_tracker_refresh_branded_info"));
                }
                // Skipped when Constants.TESTING_ON is set. This goes straight to the paused UI
                // without storing a pause entry time, so a later continue counts the pause as 0
                // seconds unless an earlier entry time is still stored.
                if (b.containsKey("event_location_provider_not_found") && !Constants.TESTING_ON) {
                    stopTrackingService();
                    changeTimerStatus(2);
                    openGPSTurnOnDialog();
                }
                if (b.containsKey("event_tracker_refresh_time")) {
                    refreshTrackerCurrentTime();
                    double avgSpeed = SessionManager.getTrackerAvgSpeedForUI();
                    com.lorvidor.android.corelibrary.tracker.ui.ViewHelper.setAdapterAvgSpeedData(mTrackerAdapter, avgSpeed);
                }
                // Restarts the running state from a broadcast. Unlike the Continue button, it does
                // not check pause-time pins or clear the stored pause entry time.
                if (b.containsKey("event_tracker_continue")) {
                    isCheckedGPSProvider = false;
                    startTrackingService();
                    changeTimerStatus(1);
                    resetTrackerPosition();
                }

                // A forced update opens the survey with the back button turned off. The flag makes
                // onActivityResult store "forced_update_tracker_stopped".
                if (b.containsKey("forced_update_stop_tracker")) {
                    mAnUpdateWasForced = true;
                    showStopTrackerDialog(false);
                }
            }
        }
    };
    // endregion

    // region GPS
    private void openGPSTurnOnDialog() {
        // The flag is set before the dialog is built, so repeated provider-missing broadcasts show
        // one alert. If the activity is gone, the flag is cleared so the next broadcast can try
        // again.
        if (!isCheckedGPSProvider) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                isCheckedGPSProvider = true;

                AlertDialog.Builder dialog = DialogHelper.getTwoButtonAlert(getActivity(), R.string.gpsNotFoundDialogTitle, R.string.gpsNotFoundDialogMessage, R.string.change, R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // open GPS settings
                        if (getActivity() instanceof ITrackerActivity) {
                            ((ITrackerActivity) getActivity()).openGPSSettings();
                        }
                    }

                }, null);
                try {
                    dialog.create().show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                isCheckedGPSProvider = false;
            }
        }
    }

    /**
     * Not cancelable, so the user has to press the button. Tracking starts and the first-start
     * flag is cleared only when the activity implements ITrackerActivity; otherwise the press does
     * nothing and the dialog appears again on the next Start.
     */
    private void openGPSDelayDialog() {
        String title = getActivity().getResources().getString(R.string.gps_delay_dialog_title);
        String message = getActivity().getResources().getString(R.string.gps_delay_dialog_text);
        AlertDialog.Builder dialog = DialogHelper.getAlert(getActivity(), title, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof ITrackerActivity) {
                            startTracking();
                            mIsFirstTrackerStart = false;
                            mPreferencesManager.setIsFirstTrackerStart(false);
                        }
                    }
                });
        dialog.setCancelable(false);
        try {
            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // endregion

    // region UI Actions
    private void resetTrackerPosition() {
        // A value of 0 means no shift was recorded. Otherwise moveTrackerPosition is called with
        // the negated height, undoing an earlier move by that height.
        if (mMoveUpHeight != 0) { // Position was changed
            moveTrackerPosition(mMoveUpHeight * -1);
        }
    }

    /**
     * A positive moveHeight lowers the bottom margin. For example, margin 0 moved by 30 becomes
     * -30, and moving by -30 brings it back to 0.
     */
    private void moveTrackerPosition(int moveHeight) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mImageLayout.getLayoutParams();
        mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin - moveHeight);
        mImageLayout.requestLayout();
        mTrackerValuesLayout.requestLayout();
    }

    /**
     * Waits for the resort image view to be measured. The callback gives height before width, and
     * mWidth and mHeight come from the premium image view instead. The sizes must reach
     * BlurImageController before the first setResortData call.
     */
    private void calculateWindowSize() {
        ViewSize.calculateViewSizes(mResortImageView, new ViewSize.OnViewSize() {
            @Override
            public void onOnViewSizeMeasured(int height, int width) {
                mWidth = mPremiumImageView.getMeasuredWidth();
                mHeight = mPremiumImageView.getMeasuredHeight();
                mWindowsWidth = width;
                mWindowsHeight = height;
                mBlurImageController.setCalculateSize(mWindowsWidth, mWindowsHeight, mWidth, mHeight);
                setResortData();
            }
        });
    }

    /**
     * Does nothing while the tracker runs (status 1 or 3), so an active session keeps its
     * branding; otherwise it shows the unknown-resort label and default images.
     */
    private void resetTrackerBrandedInfo() {
        int timerStatus = SessionManager.getTrackerTimerStatus();

        if (timerStatus != 1 && timerStatus != 3) {
            setResortName(getString(R.string.unknownResort));
            mBlurImageController.resetResortImages();
        }
    }

    /**
     * Moves the image layout down by IMAGE_HEIGHT and, only when the tracker is stopped, the
     * name-and-tracker layout up by slideTrackerOffY, both over 500 ms. At density 2 that is 400
     * px down and 220 px up.
     */
    public void slideImageDown(boolean isTrackerStopped) {
        int translationOfTracker = -convertDpToPx(0);
        if (isTrackerStopped) {
            translationOfTracker = -convertDpToPx(slideTrackerOffY);
        }

        ObjectAnimator slideImageDownAnimation = AnimationHelper.createTranslateAnimation(mImageLayout, convertDpToPx(IMAGE_HEIGHT), mAnimationSpeed);
        ObjectAnimator mTrackerDownAnimation = AnimationHelper.createTranslateAnimation(mNameTrackerLayout, translationOfTracker, mAnimationSpeed);
        AnimationHelper.playTogether(slideImageDownAnimation, mTrackerDownAnimation);
    }

    /**
     * Animates the same two offsets as slideImageDown back to 0, so calling it after
     * slideImageDown with the same flag returns both layouts to their resting place.
     */
    public void slideImageUp(boolean isTrackerStopped) {
        int translationOfTracker = -convertDpToPx(0);
        if (isTrackerStopped) {
            translationOfTracker = -convertDpToPx(slideTrackerOffY);
        }

        ObjectAnimator slideImageDownAnimation = AnimationHelper.createTranslateAnimation(mImageLayout, convertDpToPx(IMAGE_HEIGHT), 0.0F, mAnimationSpeed);
        ObjectAnimator mTrackerDownAnimation = AnimationHelper.createTranslateAnimation(mNameTrackerLayout, translationOfTracker, 0.0F, mAnimationSpeed);
        AnimationHelper.playTogether(slideImageDownAnimation, mTrackerDownAnimation);
    }

    /**
     * Converts dp to pixels with the screen density, dropping the fraction; 110 dp at density 1.5
     * gives 165 px, and 200 dp at 2.625 gives 525 px.
     */
    private int convertDpToPx(int height) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, displayMetrics);
    }
    // endregion

    // region Show stop tracker dialog

    private void showStopTrackerDialog() {
        // Opens the finish survey with the back button left working.
        showStopTrackerDialog(true);
    }

    /**
     * The survey always opens with the tracker paused, so its result can save, delete or resume
     * it. When status 0 or 3 is stored, the pause call below does nothing.
     */
    private void showStopTrackerDialog(boolean allowToGoBackWithHardButton) {
        int timerStatus = SessionManager.getTrackerTimerStatus();

        // Setting status 1 first makes buttonClickPauseContinue take its pause branch even when
        // already paused, so the pause entry time restarts from now and the data is refreshed once
        // more.
        if (timerStatus == 2) {
            SessionManager.setTrackerTimerStatus(1);
        }

        buttonClickPauseContinue();

        Intent intent = new Intent(getActivity(), UserdaySurveyDialogActivity.class);
        if (!allowToGoBackWithHardButton) {
            intent.putExtra("intent_back_button_on_off", false);
        }

        // The result comes back to onActivityResult under 9999; the extra above turns the survey's
        // back button off for a forced update.
        startActivityForResult(intent, 9999);
    }
    // endregion
}

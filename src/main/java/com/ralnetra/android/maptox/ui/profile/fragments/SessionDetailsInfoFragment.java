/*
 * Shows the details of one recorded tracker session, or of all sessions of one calendar day when
 * the arguments mark it as day-cumulative. onCreateView reads the arguments and loads the Tracker
 * from the database, finds and configures the views, then fills in the resort name, times and the
 * pin, point and coupon totals, and finally wires the Facebook and Twitter share icons. Share
 * results come back through onPostSubmit, which switches the icons to their posted state. A
 * background thread counts unsynced sessions and posts the count to the UI thread to show or hide
 * the sync button, and a local broadcast receiver reruns that check when sync events arrive.
 */
package com.ralnetra.android.maptox.ui.profile.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.android.corelibrary.tracker.ui.ViewHelper;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.database.CouponsDatabaseProcessor;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.facebook.FacebookShare;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.interfaces.IPostSyncExecutor;
import com.ralnetra.android.maptox.interfaces.ISessionDetailsActivity;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.ui.fragment.BaseTrackerFragment;
import com.ralnetra.android.maptox.ui.profile.dialogs.IContentShareable;
import com.ralnetra.android.maptox.ui.profile.dialogs.session.SessionShare;
import com.ralnetra.android.maptox.ui.profile.dialogs.session.ShareSessionTwitterDialog;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.widgets.YScrollDetector;

import java.util.List;

/**
 * Implements IPostSubmit so the Facebook and Twitter share flows can report a finished post back
 * to this fragment.
 */
public class SessionDetailsInfoFragment extends BaseTrackerFragment implements IPostSubmit {

    private TextView mPointsTextView;
    private TextView mPinsTextView;
    private TextView mCouponsTextView;
    private TextView mViewAllPinsTextView;
    private TextView mTextStartTime;
    private TextView mTextEndTime;
    private TextView mTextTotalTime;
    private TextView mResortDescriptionTextView;
    private TextView mNotUploadedTextView;
    private TextView mResortNameTextView;

    private RelativeLayout mSyncButton;
    private RelativeLayout mSessionResultHeaderLayout;
    private RelativeLayout mSessionDetailsLayout;
    private LinearLayout mUserResultsHeaderLayout;

    /**
     * Area name text taken from the arguments in day-cumulative mode only; it is shown as the
     * description there and handed to SessionShare in both modes.
     */
    private String mResortNames;
    private ImageView mTwitterShareButton;
    private ImageView mFacebookShareButton;

    private ProfileDatabaseProcessor mProfileDatabaseProcessor;
    private PinDatabaseProcessor mPinProcessor;
    private AreasDatabaseProcessor mAreasDatabaseProcessor;
    private SharedPreferencesManager mSharedPreferences;
    private ISessionDetailsActivity mISessionDetailsActivity;
    /**
     * Created in initControls on the thread that runs onCreateView, and used to bring background
     * results and sync callbacks back to that thread.
     */
    private Handler mHandler;
    private TrackerDatabaseProcessor mTrackerDatabaseProcessor;
    private GestureDetector mGestureDetector;
    private ViewPager mHorizontalPager;

    /**
     * Null when no matching tracker is found; the show methods then fall back to an unknown-resort
     * name or a hidden title.
     */
    private Tracker mTracker;

    private long mTrackerId;
    /**
     * Together with mTrackerTimestampEndDay, a one-day window starting at the beginning of the day
     * of mTrackerTimestamp, used for all day-cumulative queries.
     */
    private long mTrackerTimestampStartDay;
    private long mTrackerTimestampEndDay;
    private long mTrackerTimestamp;

    /**
     * Set from the arguments only in day-cumulative mode; for a single session it stays false, so
     * the sync button and not-uploaded text are always hidden there.
     */
    private boolean mNotUploaded;
    private boolean mIsDayCumulative;
    private boolean mIsFacebookShared;
    private boolean mIsTwitterShared;
    /**
     * True while the last started share went to Facebook, false after a Twitter share was started;
     * onPostSubmit uses it to know which icon to mark as posted.
     */
    private boolean mPendingFacebookShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.session_detail_layout, container, false);

        // Must run first: it reads the arguments and loads mTracker, which initControls (via
        // mNotUploaded) and showData depend on.
        initFields();
        initControls(v);
        initTrackerAdapterByHeight(v);
        registerLocalReceiver(onNoticeSyncButton);
        // Runs after initControls because it writes into the views found there, including the
        // share icons assigned at its very end.
        showData();

        return v;
    }

    /**
     * Overrides of BaseTrackerFragment: three tracker rows, with the session details layout given
     * as the layout for the invisible row.
     */
    @Override
    protected int getTrackerRows() {
        return 3;
    }

    @Override
    protected RelativeLayout getLayoutForInvisibleRow() {
        return mSessionDetailsLayout;
    }

    @Override
    protected Tracker getTracker() {
        return mTracker;
    }

    @Override
    protected void setTilesVisibility() {
        ViewHelper.setVisibleTilesUserProfile(mTrackerAdapter);
    }

    /**
     * Both parameters are ignored; the pending flag picks the service. Marking an icon as shared
     * also removes its click listener, so a posted service cannot be shared again from this
     * screen.
     */
    @Override
    public void onPostSubmit(boolean needRefresh, long pinId) {
        if (mPendingFacebookShare) {
            mIsFacebookShared = true;
        } else {
            mIsTwitterShared = true;
        }
        setTwitterIcon(mIsTwitterShared);
        setFacebookIcon(mIsFacebookShared);
    }

    /**
     * Finds and configures all views; mHandler and mTrackerDatabaseProcessor are created before
     * setSyncButtonThread runs at the end, since that thread uses both.
     */
    private void initControls(View view) {
        setGoneViewsVisibility(view);
        setViewAllPins(view);
        initTrackerValueslayout(view);

        mHandler = new Handler();

        mTrackerDatabaseProcessor = new TrackerDatabaseProcessor();

        mNotUploadedTextView = (TextView) view.findViewById(R.id.sync_status_profile_header_TextView);

        mUserResultsHeaderLayout = (LinearLayout) view.findViewById(R.id.results_header_layout);
        // The generic user-results header is replaced by the session-specific "your result"
        // header.
        mUserResultsHeaderLayout.setVisibility(View.GONE);

        mSessionResultHeaderLayout = (RelativeLayout) view.findViewById(R.id.session_your_result_layour);
        mSessionResultHeaderLayout.setVisibility(View.VISIBLE);

        mResortNameTextView = (TextView) view.findViewById(R.id.user_name);
        mResortDescriptionTextView = (TextView) view.findViewById(R.id.user_description);

        mPointsTextView = (TextView) view.findViewById(R.id.points_result_value);
        mPinsTextView = (TextView) view.findViewById(R.id.pins_result_value);
        mCouponsTextView = (TextView) view.findViewById(R.id.coupons_result_value);

        TextView tacker_result_type = (TextView) view.findViewById(R.id.your_results);
        tacker_result_type.setText(R.string.your_result);

        mSessionDetailsLayout = (RelativeLayout) view.findViewById(R.id.session_details_layout);
        mTextTotalTime = (TextView) view.findViewById(R.id.tracker_length);
        mTextStartTime = (TextView) view.findViewById(R.id.start_value_textview);
        mTextEndTime = (TextView) view.findViewById(R.id.stop_value_textview);

        mHorizontalPager = (ViewPager) view.findViewById(R.id.horizontalPager);
        // The touch listener uses mGestureDetector, which initFields has already created.
        setPagerScroll();

        mSyncButton = (RelativeLayout) view.findViewById(R.id.sync_button);
        mSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncSessions();
            }
        });
        setSyncButtonState();

        // Initial visibility from the arguments alone; in tryout mode the not-uploaded text is
        // still shown but the sync button is not. setSyncButtonThread below refines this with the
        // live database count.
        if (mNotUploaded) {
            if (!SessionManager.isTryout()) {
                mSyncButton.setVisibility(View.VISIBLE);
            }
            mNotUploadedTextView.setVisibility(View.VISIBLE);
        } else {
            mSyncButton.setVisibility(View.GONE);
            mNotUploadedTextView.setVisibility(View.GONE);
        }

        setSyncButtonThread();

        // Assigned here so they exist before showData reaches setShareOptions.
        mFacebookShareButton = (ImageView) view.findViewById(R.id.share_facebook);
        mTwitterShareButton = (ImageView) view.findViewById(R.id.share_twitter);

    }

    /**
     * Icon is set before its action: for a shared service setXIcon clears the listener, then
     * setXIconAction installs one that does nothing because isShared is true.
     */
    private void setShareOptions(int amountOfPinsCollectedInSession) {
        final SessionShare sessionShare = new SessionShare(getActivity(), mTracker, mResortNames, amountOfPinsCollectedInSession);
        setTwitterIcon(mIsTwitterShared);
        setTwitterIconAction(sessionShare, mIsTwitterShared);
        setFacebookIcon(mIsFacebookShared);
        setFacebookIconAction(sessionShare, mIsFacebookShared);
    }

    /**
     * Unlike the Twitter icon, the Facebook icon is made visible here. The posted state gets a
     * boxed background with 10 px horizontal and 5 px vertical padding.
     */
    private void setFacebookIcon(boolean isShared) {
        mFacebookShareButton.setVisibility(View.VISIBLE);

        if (!isShared) {
            mFacebookShareButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_facebook_send));
            mFacebookShareButton.setPadding(0, 0, 0, 0);
        } else {
            mFacebookShareButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_facebook_posted));
            mFacebookShareButton.setBackgroundResource(R.drawable.bg_box);
            mFacebookShareButton.setPadding(10, 5, 10, 5);
            mFacebookShareButton.setOnClickListener(null);
        }
    }

    /**
     * isShared is captured when the listener is set, so later changes to the shared flags only
     * take effect through setFacebookIcon clearing the listener.
     */
    private void setFacebookIconAction(final SessionShare sessionShare, final boolean isShared) {
        mFacebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShared) {
                    showFacebookShareDialog(sessionShare);
                    MixPanelManager.trackShareRecordEvent("fb");
                }
            }
        });
    }

    private void showFacebookShareDialog(IContentShareable content) {
        if (ConnectionHelper.isInternetConnectionAvailable()) {
            // Set before starting the share so the later onPostSubmit callback is attributed to
            // Facebook; with no connection an error alert is shown instead and the flag is left as
            // it was.
            mPendingFacebookShare = true;

            FacebookShare.setData(getActivity(), content.getPostImagePrefix(), content.getPostTitle(), content.getPostDescription(), content.getPostId(), this);
        } else {
            DialogHelper.getAlert(getActivity(), getActivity().getResources()
                    .getString(R.string.error), getResources().getString(R.string.noInternetConnection)).show();
        }

    }

    private void setTwitterIcon(boolean isShared) {
        if (!isShared) {
            mTwitterShareButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_twitter));
            mTwitterShareButton.setPadding(0, 0, 0, 0);
        } else {
            mTwitterShareButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_twitter_posted));
            mTwitterShareButton.setBackgroundResource(R.drawable.bg_box);
            mTwitterShareButton.setPadding(10, 5, 10, 5);
            mTwitterShareButton.setOnClickListener(null);
        }
    }

    /**
     * Same pattern as the Facebook action; the analytics event is only sent when a share dialog is
     * actually attempted.
     */
    private void setTwitterIconAction(final SessionShare sessionShare, final boolean isShared) {
        mTwitterShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShared) {
                    showTwitterShareDialog(sessionShare);
                    MixPanelManager.trackShareRecordEvent("twitter");
                }
            }
        });
    }

    private void showTwitterShareDialog(IContentShareable content) {
        if (ConnectionHelper.isInternetConnectionAvailable()) {
            // Cleared so onPostSubmit marks the Twitter icon; the dialog receives this fragment as
            // its IPostSubmit.
            mPendingFacebookShare = false;
            ShareSessionTwitterDialog<Activity> dialog = new ShareSessionTwitterDialog<>(getActivity(), content, this);
            dialog.show();
        } else {
            DialogHelper.getAlert(getActivity(), getActivity().getResources()
                    .getString(R.string.error), getActivity().getResources().getString(R.string.noInternetConnection)).show();
        }
    }

    private void setPagerScroll() {
        mHorizontalPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector reports the gesture (returns true) the parent may intercept
                // it; otherwise the pager keeps the touch. Returning false lets the ViewPager
                // still handle the event itself.
                if (mGestureDetector.onTouchEvent(event))
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                else
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Any page selection, scroll or state change keeps the parent from intercepting, so a
        // horizontal swipe in progress stays with the pager.
        mHorizontalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mHorizontalPager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                mHorizontalPager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                mHorizontalPager.getParent().requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    /**
     * getArguments must be non-null; "tracker_id" and "is_day_cumulative" are always read, the
     * remaining keys only in day-cumulative mode.
     */
    private void initFields() {
        mGestureDetector = new GestureDetector(getActivity(), new YScrollDetector());
        mISessionDetailsActivity = (ISessionDetailsActivity) getActivity();

        mSharedPreferences = new SharedPreferencesManager();
        Bundle bundle = getArguments();
        mTrackerId = bundle.getLong("tracker_id");
        mIsDayCumulative = bundle.getBoolean("is_day_cumulative");

        if (mIsDayCumulative) {
            mTrackerTimestamp = bundle.getLong("tracker_statistics_start_time", 0);
            mTrackerTimestampStartDay = CalendarHelper.getTimestampForbegginigOfTheDay(false, mTrackerTimestamp);
            // 86400000 ms is 24 hours, so the window ends exactly one day after the start of the
            // day.
            mTrackerTimestampEndDay = mTrackerTimestampStartDay + 86400000L;
            mResortNames = bundle.getString("area_localized_strings_name");
            // Any positive count of unsynced trackers for the day marks the screen as not
            // uploaded, e.g. 2 gives true and 0 gives false.
            mNotUploaded = bundle.getInt("tracker_not_synced_count") > 0;
        }

        mProfileDatabaseProcessor = new ProfileDatabaseProcessor();
        mPinProcessor = new PinDatabaseProcessor();
        mAreasDatabaseProcessor = new AreasDatabaseProcessor();

        // A single session is loaded by id; a day is loaded as one cumulative tracker built from
        // the date window.
        if (!mIsDayCumulative) {
            mTracker = mProfileDatabaseProcessor.getTrackerById(mTrackerId);
        } else {
            mTracker = mProfileDatabaseProcessor.getCumulativeTrackerByDate(mTrackerTimestampStartDay, mTrackerTimestampEndDay);
        }
    }

    /**
     * The detail part differs by mode, but the totals and share options are filled the same way
     * for both.
     */
    private void showData() {
        if (!mIsDayCumulative) {
            showTrackerDetails();
        } else {
            showTrackerCummulativeDetails();
        }
        setSessionOverview();
    }

    private void showTrackerDetails() {
        if (mTracker == null) {
            setResortName(null);
        } else {
            // The area is looked up by the tracker's "tracker_session_id" value; a null result
            // shows the unknown-resort text and leaves the description untouched.
            AreaBox resort = mAreasDatabaseProcessor.getResortById(mTracker.getInt("tracker_session_id"));
            setResortName(resort);
            setResortDescription(resort);

            long startTime = mTracker.getLong("tracker_statistics_start_time");
            long endTime = mTracker.getLong("tracker_statistics_end_time");
            setTotalTime(mTracker.getLong("tracker_statistics_total_time"));
            setStartTime(startTime);
            setEndTime(endTime);
        }
    }

    /**
     * In this mode the name view shows the date instead of a resort name; a null tracker hides it
     * via setTitle(0).
     */
    private void showTrackerCummulativeDetails() {
        if (mTracker == null) {
            setTitle(0);
        } else {
            List<TrackerStatistics> trackerStatistics = mTracker
                    .getRelatedModelByName("tracker_statistics");

            // Times, title and description are only filled when exactly one statistics entry is
            // attached; with none or several, the views keep their layout defaults.
            if (trackerStatistics != null && trackerStatistics.size() == 1) {
                TrackerStatistics stats = trackerStatistics.get(0);
                long startTime = stats.getLong("tracker_statistics_start_time");
                long endTime = stats.getLong("tracker_statistics_end_time");
                long totalTime = stats.getLong("tracker_statistics_total_time");

                setTimes(startTime, endTime, totalTime);
                setTitle(startTime);
                setResortDescription();
            }
        }
    }

    private void setTimes(long startTime, long endTime, long totalTime) {
        setTotalTime(totalTime);
        setStartTime(startTime);
        setEndTime(endTime);
    }

    private void setViewAllPins(View v) {
        mViewAllPinsTextView = (TextView) v.findViewById(R.id.view_all_pins);
        mViewAllPinsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only works when the host activity implements ISessionDetailsActivity, which the
                // cast in initFields requires.
                if (mISessionDetailsActivity != null)
                    mISessionDetailsActivity.openPinTab();
            }
        });
    }

    /**
     * Hides the profile image, separator and the second and third result rows, which this screen
     * does not use.
     */
    private void setGoneViewsVisibility(View v) {
        ImageView resortNameImage = (ImageView) v.findViewById(R.id.profile_image);
        resortNameImage.setVisibility(View.GONE);
        ImageView separator = (ImageView) v.findViewById(R.id.separator);
        separator.setVisibility(View.GONE);
        LinearLayout secondRowResult = (LinearLayout) v.findViewById(R.id.second_row);
        secondRowResult.setVisibility(View.GONE);
        LinearLayout thirdRowResult = (LinearLayout) v.findViewById(R.id.third_row);
        thirdRowResult.setVisibility(View.GONE);
    }

    /**
     * Pins, completed tasks and coupons are counted per tracker id for a single session and per
     * day window in cumulative mode.
     */
    private void setSessionOverview() {

        CouponsDatabaseProcessor couponsProcessor = new CouponsDatabaseProcessor();

        Awarding pinModel;
        CompletedTask mslTaskModel;

        int couponCount = 0;
        if (!mIsDayCumulative) {
            pinModel = mPinProcessor.getPinAndPointsCountByTrackerId(mTrackerId);
            mslTaskModel = mPinProcessor.getCompletedTaskCountByTrackerId(mTrackerId);

            couponCount = couponsProcessor.getCouponCountByTracker(mTrackerId);
            setTotalCoupons(couponCount);
        } else {

            pinModel = mPinProcessor.getPinAndPointsCountByDate(mTrackerTimestampStartDay, mTrackerTimestampEndDay);
            mslTaskModel = mPinProcessor.getCompletedTaskCountByDate(mTrackerTimestampStartDay, mTrackerTimestampEndDay);

            couponCount = couponsProcessor.getCouponCountByDate(mTrackerTimestampStartDay, mTrackerTimestampEndDay);
            setTotalCoupons(couponCount);
        }

        int totalPins = 0;
        int mslTaskCount = 0;
        // A null model counts as zero tasks.
        if (mslTaskModel != null)
            mslTaskCount = mslTaskModel.getInt("custom_column_completed_task_count");

        int pinCount = 0;
        int pointCount = 0;
        // Pins and points are only written when the pin model exists; otherwise those views keep
        // their layout text. Example: 4 pins and 2 completed tasks show 6 pins.
        if (pinModel != null) {
            pinCount = pinModel.getInt("pinCount");
            pointCount = pinModel.getInt("pointCount");

            // pin + msl_task = total completed pins in session
            totalPins = pinCount + mslTaskCount;
            setTotalPins(totalPins);
            setTotalPoints(pointCount);
        }

        // Analytics always receive the combined count, zeros included when a model was null.
        MixPanelManager.trackOpenRecordDetailsEvent(pinCount + mslTaskCount, pointCount, couponCount);

        // The share text is given pinCount alone, without the completed tasks added for the
        // displayed total.
        setShareOptions(pinCount);
    }

    private void setResortName(AreaBox resort) {
        if (resort == null) {
            mResortNameTextView.setText(R.string.unknownResort);
        } else {
            mResortNameTextView.setText(resort.getString("area_localized_strings_name"));
        }
    }

    /**
     * A time of zero or less hides the name view; otherwise it shows the date as dd.MM.yyyy in
     * local time.
     */
    private void setTitle(long time) {
        if (time <= 0) {
            mResortNameTextView.setVisibility(View.GONE);
        } else {
            mResortNameTextView.setText(DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy", time));
        }
    }

    /**
     * The date is taken from the tracker's end time, so this is only reached with a non-null
     * mTracker.
     */
    private void setResortDescription(AreaBox resort) {
        if (resort != null) {
            String country = resort.getString("area_localized_strings_country");
            String region = resort.getString("area_localized_strings_region");
            long endTime = mTracker.getLong("tracker_statistics_end_time");
            String date = DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy", endTime);

            // Separators only appear between non-empty parts: region and country give "region,
            // country - date", only country gives "country - date", and with both empty only the
            // date remains.
            StringBuilder sb = new StringBuilder(region);

            if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(country))
                sb.append(", ");

            sb.append(country);

            if (!TextUtils.isEmpty(region) || !TextUtils.isEmpty(country))
                sb.append(" - ");

            sb.append(date);
            mResortDescriptionTextView.setText(sb);
        }
    }

    /**
     * Hidden rather than left blank when no names were passed in the arguments.
     */
    private void setResortDescription() {
        if (TextUtils.isEmpty(mResortNames)) {
            mResortDescriptionTextView.setVisibility(View.GONE);
        } else {
            mResortDescriptionTextView.setText(mResortNames);
        }
    }

    /**
     * Formats a duration in UTC so no time zone offset is added; e.g. 3725000 ms becomes
     * "01:02:05". Zero or negative input yields "00:00:00".
     */
    private String getFormatterTime(long time, String formatter) {
        String result = "00:00:00";

        if (time > 0) {
            result = DateHelper.convertEpochToHumanDateUTC(formatter, time);
        }

        return result;
    }

    /**
     * Clock times are rounded to the whole minute by DateHelper and shown in local time; zero or
     * negative input yields "00:00".
     */
    private String getFormatterTimeShort(long time, String formatter) {
        String result = "00:00";

        if (time > 0) {
            result = DateHelper.convertEpochToLocalHumanDate(formatter, DateHelper.toNearestWholeMinute(time));
        }

        return result;
    }

    private void setTotalPoints(int points) {
        mPointsTextView.setText(String.valueOf(points));
    }

    private void setTotalPins(int pins) {
        mPinsTextView.setText(String.valueOf(pins));
    }

    private void setTotalCoupons(int coupons) {
        mCouponsTextView.setText(String.valueOf(coupons));
    }

    /**
     * Appends the localized short hour unit after the formatted duration.
     */
    private void setTotalTime(long time) {
        String totalTime = getFormatterTime(time, "HH:mm:ss");
        mTextTotalTime.setText(totalTime + " " + getResources().getString(R.string.shortUnitHour));
    }

    private void setStartTime(long time) {
        String startTime = getFormatterTimeShort(time, "HH:mm");
        mTextStartTime.setText(startTime);
    }

    private void setEndTime(long time) {
        String endtime = getFormatterTimeShort(time, "HH:mm");
        mTextEndTime.setText(endtime);
    }

    /**
     * The sync button state is refreshed before super.onResume, and the unsynced count is
     * rechecked so a sync finished while paused hides the button.
     */
    @Override
    public void onResume() {
        setSyncButtonState();
        super.onResume();
        registerLocalReceiver(onNoticeSyncButton);
        setSyncButtonThread();
    }

    /**
     * Unregisters the receiver registered in onCreateView and onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver(onNoticeSyncButton);
    }

    /**
     * Needs both the argument flag and a live count above zero; e.g. the arguments reported 2
     * unsynced trackers but the database now returns 0, so both controls are hidden.
     */
    private void setSyncButton(final int count) {
        if (mNotUploaded && count > 0) {
            if (!SessionManager.isTryout()) {
                mSyncButton.setVisibility(View.VISIBLE);
            }
            mNotUploadedTextView.setVisibility(View.VISIBLE);
        } else {
            mSyncButton.setVisibility(View.GONE);
            mNotUploadedTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Both sync event keys trigger the same refresh; an intent carrying both runs it twice.
     */
    private final BroadcastReceiver onNoticeSyncButton = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data.containsKey("event_tracker_refresh_sessions")) {
                updateSyncUI();
                setSyncButtonThread();
            }
            if (data.containsKey("event_sync_resfresh")) {
                updateSyncUI();
                setSyncButtonThread();
            }

        }
    };

    /**
     * Starts a new thread on every call so the database count is read off the UI thread.
     */
    private void setSyncButtonThread() {
        Runnable getData = new Runnable() {
            public void run() {
                final int count = mTrackerDatabaseProcessor.getNotSyncedSessionsCount();
                mHandler.post(new Runnable() {
                    public void run() {
                        // The result is applied on mHandler's thread, and skipped when the
                        // fragment has no activity or it is finishing, since the views may be
                        // gone.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            setSyncButton(count);
                        }
                    }
                });
            }
        };

        Thread th = new Thread(getData);
        th.setName("syncButtonThread");
        th.start();
    }

    // ----------------------------------------------------------------------------------------
    // UNIFIED SYNC
    // ----------------------------------------------------------------------------------------
    private void syncSessions() {

        if (!SessionManager.isSyncInProgress()) {
            int timerStatus = SessionManager.getTrackerTimerStatus();
            // no sync while the tracker timer is in status 1 or 3
            if (timerStatus != 1 && timerStatus != 3) {

                // Disabled before the sync starts; it is enabled again only through
                // setSyncButtonState, from onResume or a sync broadcast.
                mSyncButton.setEnabled(false);
                UnifiedSynchronizationManager usm = new UnifiedSynchronizationManager();
                // The callback only reacts to a missing connection; it goes through
                // showNoInternetConnectionDialog, which posts to mHandler and so can be called
                // from any thread.
                usm.fastSync(getActivity(), new IPostSyncExecutor() {
                    @Override
                    public void postSyncExecute(boolean isInternetConnection) {
                        if (!isInternetConnection)
                            showNoInternetConnectionDialog();
                    }
                }, true, true);
            }
        }
    }

    private void updateSyncUI() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            setSyncButtonState();
        }
    }

    /**
     * Mirrors the global sync flag, so a sync started elsewhere also disables this button.
     */
    private void setSyncButtonState() {
        if (SessionManager.isSyncInProgress()) {
            mSyncButton.setEnabled(false);
        } else {
            mSyncButton.setEnabled(true);
        }
    }

    /**
     * Shows a short toast, not a dialog, and only while the activity exists and is not finishing.
     */
    private void showNoInternetConnectionDialog() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}

/*
 * Shows the signed-in user's profile: their name, rider type and home country, totals for
 * collected pins, points and coupons, tracker statistics, a badge for unsynced sessions, and the
 * most recently collected pin. initActivityContent creates the database processors and registers a
 * local receiver. It then binds the buttons and last-pin views and starts setOverview, which reads
 * everything on a background thread and posts the results to mHandler for display. A broadcast
 * carrying the "event_sync_resfresh" extra reruns setOverview, and a finished image download
 * reruns showLastPin. Navigation-drawer callbacks start other screens, and several of them also
 * finish this one.
 */
package com.ralnetra.android.maptox.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.android.corelibrary.servercommunication.model.RiderType;
import com.lorvidor.android.corelibrary.tracker.ui.UserProfileUiHelper;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.database.CouponsDatabaseProcessor;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.manager.CountriesManager;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.pins.PinDetailsActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.MelonLog;

import java.lang.ref.WeakReference;

public class UserProfileActivity extends BaseSlidingActivity implements IDownloadedImageUpdater, INavigationActivity {

    /**
     * Cached measured width of the last-pin image, passed to ImageUtils.getBitamapByURL. Zero
     * means not yet measured, so setLastPinIcon measures again.
     */
    private int mWidth;

    private int mHeight;

    private RelativeLayout mPinsButton;
    private RelativeLayout mSessionsButton;

    /**
     * Both are null until the first background load finishes; each refresh replaces them. The UI
     * code treats null as "no user" or "no pin gathered".
     */
    private User mUser;
    private Pin mPin;

    private ImageView mPinImageView;
    private ImageView mPinCouponImageView;
    private TextView mPinNameTextView;
    private TextView mPinDescriptionTextView;
    private TextView mPinPointsTextView;
    private TextView mPinResortNameTextView;
    private LinearLayout mLatsPinLayout;
    private TextView mViewAllPinsTextView;

    private TextView mSessionsBadgeTextView;

    private PinDatabaseProcessor mPinProcessor;
    private CouponsDatabaseProcessor mCouponsProcessor;
    private TrackerDatabaseProcessor mTrackerProcessor;
    private AreasDatabaseProcessor mResortProcessor;

    /**
     * Registered in initFieds and unregistered in onDestroy.
     */
    private final BroadcastReceiver onNotice = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the presence of the key triggers a reload; its value is not read.
            if (intent.getExtras().containsKey("event_sync_resfresh")) {
                MelonLog.i("Notice", "EVENT_SYNC_RESFRESH");
                setOverview();
            }

        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.user_profile_layout;
    }


    @Override
    protected int getTitelBarText() {
        return R.string.your_profile;
    }


    @Override
    protected boolean showNavigationDrawer() {
        return true;
    }

    @Override
    protected int getBehindContentViewId() {
        return R.layout.drawer;
    }

    @Override
    protected int getBehindContentId() {
        return R.id.drawer_layout;
    }


    /**
     * initFieds has to run first, because setOverview, called from initControls, starts a thread
     * that uses the processors it creates.
     */
    @Override
    protected void initActivityContent() {
        initFieds();
        initControls();
        setCorrectStatsLabels();
    }

    @Override
    public void onDestroy() {
        unregisterLocalReceiver(onNotice);
        super.onDestroy();
    }

    /**
     * Request code 1522 comes from openSettings, the only launcher here that does not finish this
     * screen and also uses that code. Every other request code goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from settings: pass the result on and close this screen
        if (requestCode == 1522) {
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void updateDownloadedImage(String path) {
        // The download may call back off the main thread, so the refresh is posted to mHandler.
        // isFinishing skips it once the screen is closing. showLastPin looks up the image by its
        // URL again, so the downloaded image can now be shown.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {

                    showLastPin();
                }

            }
        });

    }

    /**
     * Opens nothing new; it only closes this screen with the exit transition.
     */
    @Override
    public void openTracker() {
        finish();
        overridePendingExitTransition();

    }

    @Override
    public void openResorts(Intent intent, int intentID) {
        // The caller supplies both the intent and the request code, and this screen finishes right
        // after launching it.
        startActivityForResult(intent, intentID);
        finish();
    }

    @Override
    public void openContests() {

        Intent intent = new Intent(this, ContestOverviewActivity.class);
        startActivityForResult(intent, 1523);
        finish();
    }

    /**
     * This screen already is the profile, so the drawer is just toggled.
     */
    @Override
    public void openUserProfile() {
        toggleMenu();

    }

    @Override
    public void openQuest() {

        Intent intent = new Intent(this, QuestOverviewActivity.class);
        startActivityForResult(intent, 1525);
        finish();
    }

    /**
     * Not finished here, so that onActivityResult can receive 1522, forward the result and then
     * close.
     */
    @Override
    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 1522);

    }

    /**
     * setOverview starts its thread first, but its UI runnable is posted to the main thread and
     * cannot run until this method returns. By then setLastPinlayoutsVisibility has assigned the
     * pin view fields that showLastPin uses.
     */
    private void initControls() {
        setOverview();
        setPinsAndSessionsButtons();
        setPinsHeader();
        setLastPinlayoutsVisibility();
        setViewAllPins();
    }

    private void initFieds() {
        mPinProcessor = new PinDatabaseProcessor();
        mCouponsProcessor = new CouponsDatabaseProcessor();
        mTrackerProcessor = new TrackerDatabaseProcessor();
        mResortProcessor = new AreasDatabaseProcessor();
        registerLocalReceiver(onNotice);
    }

    private void setPinsHeader() {
        TextView yourPinsTextView = (TextView) findViewById(com.ralnetra.android.maptox.R.id.pins_slider_handle_textview);
        yourPinsTextView.setText(R.string.last_pin);
        yourPinsTextView.setTextColor(getResources().getColor(R.color.user_profile_results));
    }

    /**
     * The two calls before the thread draw with the current mUser. On first open that is null, so
     * placeholders show. The posted runnable then repeats both calls with the freshly loaded user.
     */
    private void setOverview() {
        setUserDescription();
        initRiderType();

        Runnable getData = new Runnable() {
            public void run() {
                // Runs off the main thread, so every view update below is posted back through
                // mHandler. mUser and mPin are replaced here on each refresh.
                mUser = mProfileDatabaseProcessor.getUserById(SessionManager.getUserToken().getId());
                final int pinCount = mPinProcessor.getTotalCollectedPinCount();
                final int completedTaskCount = mPinProcessor.getTotalCompletedTaskCount();
                final int pinPointSum = mPinProcessor.getTotalCollectedPinPointsSum();
                final int couponCount = mCouponsProcessor.getTotalCollectedCouponCount();
                final TrackerStatistics trackerSummary = mTrackerProcessor.getTrackerSummary();
                final int notSyncedSessionsCount = mTrackerProcessor.getNotSyncedSessionsCount();
                mPin = mPinProcessor.getLastPin();

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing()) {

                            setUserDescription();
                            initRiderType();
                            // With no tracker summary, the analytics event gets a duration of
                            // zero.
                            long durationMixPanelProperty = 0L;
                            if (trackerSummary != null) {
                                durationMixPanelProperty = trackerSummary.getLong("tracker_statistics_total_time");
                            }
                            // Pins and completed tasks are counted together. For example, 5
                            // collected pins and 2 completed tasks are sent, and shown, as 7.
                            MixPanelManager.trackOpenProfileEvent(pinCount + completedTaskCount, pinPointSum,
                                    couponCount, durationMixPanelProperty);
                            setSessionOverviewOnUI(pinCount + completedTaskCount, pinPointSum, couponCount,
                                    trackerSummary, notSyncedSessionsCount);
                        }

                    }
                });

            }
        };
        Thread getDataThread = new Thread(getData);
        getDataThread.setName("getDataThread");
        getDataThread.start();
    }

    /**
     * Runs on the main thread. The four counters are written directly, the five tracker fields are
     * filled by UserProfileUiHelper from the summary (which may be null), and the last pin is
     * drawn last.
     */
    private void setSessionOverviewOnUI(int pinCount, int pinPointSum, int couponCount, TrackerStatistics trackerSummary, int notSyncedSessionsCount) {
        setTotalPins(pinCount);
        setTotalPoints(pinPointSum);
        setTotalCoupons(couponCount);
        setNotSyncedSessionsBadge(notSyncedSessionsCount);
        TextView viewLeftUp = (TextView) findViewById(R.id.slope_result_value);
        TextView viewMiddleUp = (TextView) findViewById(R.id.top_speed_result_value);
        TextView viewRightUp = (TextView) findViewById(R.id.ski_hours_result_value);
        TextView viewLeftDown = (TextView) findViewById(R.id.altitude_result_value);
        TextView viewMiddleDown = (TextView) findViewById(R.id.peak_result_value);
        UserProfileUiHelper.setOverViewData(trackerSummary, viewLeftUp, viewMiddleUp, viewRightUp, viewLeftDown, viewMiddleDown, MapsToSnowApplication.getAppContext());
        showLastPin();
    }
    /**
     * Labels are set once during initialisation. Their matching values arrive later from
     * setSessionOverviewOnUI.
     */
    private void setCorrectStatsLabels() {
        TextView totalPiste = (TextView) findViewById(R.id.slope_result_text);
        TextView topSpeed = (TextView) findViewById(R.id.top_speed_result_text);
        TextView skiHours = (TextView) findViewById(R.id.ski_hours_result_text);
        TextView altitude = (TextView) findViewById(R.id.altituderesult_text);
        TextView peak = (TextView) findViewById(R.id.peak_result_text);
        UserProfileUiHelper.setSessionOverViewLabels(totalPiste, topSpeed, skiHours, altitude, peak);
    }


    /**
     * A null rider type is passed when the user is not loaded yet, so RiderType chooses the
     * drawable for that case.
     */
    private void initRiderType() {
        ImageView ridersTypeImageView = (ImageView) findViewById(R.id.profile_image);
        if (mUser != null) {
            ridersTypeImageView.setImageResource(RiderType.getRiderTypeProfileDrawable(mUser.getString("user_rider_type")));
        } else {
            ridersTypeImageView.setImageResource(RiderType.getRiderTypeProfileDrawable(null));
        }
    }

    /**
     * The name shows first name and surname joined by a space when both are present, otherwise
     * whichever one is non-empty. For example, "Ana" with an empty surname shows "Ana". If both
     * are empty, the second branch sets the empty surname and the name is blank.
     */
    private void setUserDescription() {
        CountriesManager countriesManager = new CountriesManager();
        TextView userNameTextView = (TextView) findViewById(R.id.user_name);
        TextView userDescriptionTextView = (TextView) findViewById(R.id.user_description);
        if (mUser == null) {
            userNameTextView.setText(R.string.testUser);
            userDescriptionTextView.setText(RiderType.getDefaultRiderType());
        } else {
            String userName = mUser.getString("user_first_name");
            String userSurname = mUser.getString("user_surname");
            String riderType = mUser.getString("user_rider_type");
            String homeCountry = countriesManager.getSelectedCountryName(mUser.getString("user_home_country"));
            // A null or empty part falls through to a single name.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userSurname)) {
                userNameTextView.setText(userName + " " + userSurname);
            } else if (TextUtils.isEmpty(userName)) {
                userNameTextView.setText(userSurname);
            } else if (TextUtils.isEmpty(userSurname)) {
                userNameTextView.setText(userName);
            }
            // Without a country only the rider-type string resource is shown. With one, the result
            // reads "<rider type name>, <country>".
            if (TextUtils.isEmpty(homeCountry)) {
                userDescriptionTextView.setText(RiderType.getRiderTypeNameResource(riderType));
            } else {
                userDescriptionTextView.setText(getString(RiderType.getRiderTypeNameResource(riderType)) + ", " + homeCountry);
            }

        }
    }

    private void setTotalPoints(int value) {
        TextView totalPoints = (TextView) findViewById(R.id.points_result_value);
        totalPoints.setText(String.valueOf(value));
    }

    private void setTotalPins(int value) {
        TextView totalPins = (TextView) findViewById(R.id.pins_result_value);
        totalPins.setText(String.valueOf(value));
    }

    private void setTotalCoupons(int value) {
        TextView totalCoupons = (TextView) findViewById(R.id.coupons_result_value);
        totalCoupons.setText(String.valueOf(value));
    }

    /**
     * Caches the last-pin view references that showLastPin and setNotgatheredPin depend on, so it
     * must run before either of them. It hides the other image layouts and the time text, and
     * styles the row as a single top box.
     */
    private void setLastPinlayoutsVisibility() {
        RelativeLayout imageSingleLayout = (RelativeLayout) findViewById(R.id.pin_image_single_layout);
        RelativeLayout imageBottomlayout = (RelativeLayout) findViewById(R.id.pin_image_bottom_layout);
        RelativeLayout imageMiddlelayout = (RelativeLayout) findViewById(R.id.pin_image_middle_layout);
        RelativeLayout lastPinLayout = (RelativeLayout) findViewById(R.id.pin_row);
        LinearLayout lastPinTextLayout = (LinearLayout) findViewById(R.id.pin_slider_handle);
        TextView timeTextView = (TextView) findViewById(R.id.time_text);
        mPinNameTextView = (TextView) findViewById(R.id.pin_name);
        mPinDescriptionTextView = (TextView) findViewById(R.id.pin_description);
        mPinPointsTextView = (TextView) findViewById(R.id.points_text);
        mPinResortNameTextView = (TextView) findViewById(R.id.resort_text);
        mLatsPinLayout = (LinearLayout) findViewById(R.id.user_profile_pin_layout);
        mPinImageView = (ImageView) findViewById(R.id.pin_image_top);
        mPinCouponImageView = (ImageView) findViewById(R.id.pin_image_top_coupon);
        imageSingleLayout.setVisibility(View.GONE);
        imageMiddlelayout.setVisibility(View.GONE);
        imageBottomlayout.setVisibility(View.GONE);
        lastPinLayout.setBackgroundResource(R.drawable.box_result_top);
        lastPinTextLayout.setBackgroundResource(R.drawable.box_result_top);
        timeTextView.setVisibility(View.GONE);
        mPinResortNameTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The two buttons are looked up inside the buttons container rather than the whole layout, and
     * the sessions label is set to the snow-days string.
     */
    private void setPinsAndSessionsButtons() {
        LinearLayout userProfileButtons = (LinearLayout) findViewById(R.id.user_profile_buttons_layout);
        mPinsButton = (RelativeLayout) userProfileButtons.findViewById(R.id.pins_button_layout);
        mPinsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openPins();

            }
        });
        mSessionsButton = (RelativeLayout) userProfileButtons.findViewById(R.id.sessions_button_layout);
        ((TextView) userProfileButtons.findViewById(R.id.skidays_button_text)).setText(R.string.snowdays);
        mSessionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSessions();
            }
        });
    }

    private void setViewAllPins() {
        mViewAllPinsTextView = (TextView) findViewById(R.id.view_all_pins);
        mViewAllPinsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openViewAllPins();
            }
        });

    }

    /**
     * Placeholder shown when getLastPin returned null. The tags and the details arrow are hidden,
     * since there is nothing to open.
     */
    private void setNotgatheredPin() {
        mPinNameTextView.setText(R.string.no_pin_gathered_title);
        mPinDescriptionTextView.setText(R.string.no_pin_gathered_text);
        mPinImageView.setImageResource(R.drawable.no_pin_gathered);
        setLastPinDetailsVisibility(false);
    }

    /**
     * Called after each background load and after each image download. The click listener reads
     * the mPin field when clicked, so after a refresh it opens the newest pin and not the one
     * present when the listener was set.
     */
    private void showLastPin() {
        if (mPin == null) {
            setNotgatheredPin();
        } else {

            setLastPinIcon(mPin);
            mPinNameTextView.setText(mPin.getString("pin_description_name"));
            mPinDescriptionTextView.setText(mPin.getString("pin_description_description"));
            mPinPointsTextView.setText(String.valueOf(mPin.getInt("awarding_points")));
            setPinResortName(mPin);
            setLastPinDetailsVisibility(true);
            mLatsPinLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openPinDetails(mPin);

                }
            });
        }
    }

    /**
     * The tags use GONE so they give up their space, while the arrow uses INVISIBLE so the row
     * keeps its layout.
     */
    private void setLastPinDetailsVisibility(boolean isVisible) {
        LinearLayout pinTagsLayout = (LinearLayout) findViewById(R.id.tags_layout);
        ImageView showDetailsImageView = (ImageView) findViewById(R.id.show_details_imageview);
        pinTagsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        showDetailsImageView.setVisibility(!isVisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The "global" field becomes a boolean extra: any value above zero counts as true.
     */
    private void openPinDetails(Pin pin) {
        Intent intent = new Intent(this, PinDetailsActivity.class);
        intent.putExtra("awarding_area_id", pin.getInt("awarding_area_id"));
        intent.putExtra("id", pin.getInt("pin_description_pin_id"));
        intent.putExtra("global_coupon_intent", pin.getInt("global") > 0);
        MixPanelManager.trackClickOpenPinDetailViewEvent(this.getClass().getSimpleName() + ": last pin");
        startActivity(intent);
    }

    private void openPins() {

        Intent intent = new Intent(this, ProfilePinsActivity.class);
        startActivity(intent);

    }

    /**
     * Leads to the same pins list as the pins button.
     */
    private void openViewAllPins() {
        openPins();

    }

    /**
     * The session list is opened with the cumulative-per-day flag set to true.
     */
    private void openSessions() {
        Intent intent = new Intent(this, ProfileSessionListActivity.class);
        intent.putExtra("is_day_cumulative", true);
        startActivity(intent);
    }

    /**
     * The image view is measured with UNSPECIFIED specs only while either cached size is zero. If
     * measuring yields zero, it is tried again on the next call.
     */
    private void setLastPinIcon(Pin pin) {

        if (mHeight == 0 || mWidth == 0) {
            mPinImageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mHeight = mPinImageView.getMeasuredHeight();
            mWidth = mPinImageView.getMeasuredWidth();
        }
        // A null bitmap means the image is not available locally. A download is then started, and
        // updateDownloadedImage redraws the pin when it finishes.
        Bitmap imageBitmap = ImageUtils.getBitamapByURL(pin.getString("pins_URL"), mWidth, mHeight);
        if (imageBitmap != null) {
            mPinImageView.setImageBitmap(imageBitmap);
        } else {
            // The weak reference does not keep this activity from being garbage-collected while
            // the download is running.
            new DownloadImageManager(ImageUtils.getCacheDirPath(), pin.getString("pins_URL"),
                    new WeakReference<IDownloadedImageUpdater>(this)).start();
        }
        // The coupon badge is only ever made visible here, never hidden again, so once shown it
        // stays for the rest of the activity.
        if (pin.getLong("awarding_coupon_id") > 0) {
            mPinCouponImageView.setVisibility(View.VISIBLE);
        }

    }

    private void setPinResortName(Pin pin) {

        // Ids of zero or below show the unknown-resort text. A positive id that finds no resort
        // leaves the text as it was.
        if (pin.getInt("awarding_area_id") > 0) {
            AreaBox resort = mResortProcessor.getResortById(pin.getInt("awarding_area_id"));
            if (resort != null) {
                mPinResortNameTextView.setText(resort.getString("area_localized_strings_name"));
            }
        } else {
            mPinResortNameTextView.setText(getResources().getString(R.string.unknownResort));
        }

    }

    /**
     * Only the badge's visibility depends on the count; the number itself is not written to the
     * view.
     */
    private void setNotSyncedSessionsBadge(int notSyncedSessionsCount) {
        mSessionsBadgeTextView = (TextView) findViewById(R.id.profile_show_session_count);
        if (notSyncedSessionsCount <= 0) {
            mSessionsBadgeTextView.setVisibility(View.GONE);
        } else {
            mSessionsBadgeTextView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Uses request code 1530, the same as openLogbook. Neither matches 1522, so both results go to
     * the base class, and this screen stays open.
     */
    @Override
    public void openTrackerSettings() {
        Intent intent = new Intent(this, TrackerConfigurationActivity.class);
        startActivityForResult(intent, 1530);

    }


    /**
     * Launches the battles overview with code 1529 and closes this screen.
     */
    @Override
    public void openUserBattles() {
        Intent intent = new Intent(this, UserBattleOverviewActivity.class);
        startActivityForResult(intent, 1529);
        finish();

    }

    @Override
    public void openLogbook() {
        Intent intent = new Intent(this, LogbookOverviewActivity.class);
        startActivityForResult(intent, 1530);

    }


    @Override
    public void openAdventure() {
        // Launches the adventure overview with code 1532 and closes this screen.
        Intent intent = new Intent(this, AdventureOverviewActivity.class);
        startActivityForResult(intent, 1532);
        finish();

    }
}

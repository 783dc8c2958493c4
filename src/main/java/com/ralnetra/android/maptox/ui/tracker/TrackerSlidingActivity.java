/*
 * Runs the main GPS tracker screen. It hosts a tracker values fragment and a pin slider fragment
 * inside a sliding-up panel, and it shows a map by moving that panel down and adding a map
 * fragment. Navigation callbacks start other screens with request codes, and onActivityResult uses
 * those codes to refresh pins, resume tracking or close this screen. Several fields are shared
 * between steps: mIsMapExpanded, the fragment references and mAnimationY. mAnimationY is set in
 * onCreateOptionsMenu, so the map show and hide animations rely on the options menu already
 * existing. A group of helpers compares a stored GCM registration id with the installed app's
 * version code.
 */
package com.ralnetra.android.maptox.ui.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.interfaces.IPinSliderActivity;
import com.ralnetra.android.maptox.interfaces.ISettingSubmit;
import com.ralnetra.android.maptox.interfaces.ITrackerActivity;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SettingsManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.pins.PinDetailsActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.quests.DisclaimerActivity;
import com.ralnetra.android.maptox.ui.quests.QuestInfoActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.quests.SpecialQuestInfoActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.tracker.fragments.PinSliderFragment;
import com.ralnetra.android.maptox.ui.tracker.fragments.TrackerMapFragment;
import com.ralnetra.android.maptox.ui.tracker.fragments.TrackerValuesFragment;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;
import com.ralnetra.android.maptox.util.AnimationHelper;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.DisplayUtil;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.ViewHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The three interfaces supply the overridden callbacks below, which open screens, change the pin
 * slider handle and start the panel animations.
 */
public class TrackerSlidingActivity extends BaseSlidingActivity implements ITrackerActivity, IPinSliderActivity, INavigationActivity {

    /**
     * Height of the collapsed pin slider panel in dip. measureHandle converts it to pixels for
     * mPanelHeight, and showFirstListviewRow uses the same 68 dip as the collapsed end of its
     * animations.
     */
    private static final int SLIDER_PANEL_HEIGHT_DIP = 68;
    /**
     * Passed to both the map show and map hide translate animations, so the two run at the same
     * speed.
     */
    private final int ANIMATION_SPEED = 500;
    private final boolean mIsFirstOpenMap = true;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private LinearLayout mHandleView;
    private LinearLayout mSlidingLayout;
    private LinearLayout mTrackerPlaceholder;
    private TrackerMapFragment mTrackerMapFragment;
    private TrackerValuesFragment mTrackerValuesFragment;
    private PinSliderFragment mPinSliderFragment;
    private TextView mHandletextTextView;

    /**
     * Measured height of the pin slider placeholder. It stays 0 until measureHandle succeeds, and
     * showFirstListviewRow treats 0 as "not measured yet".
     */
    private int mHandleHeight;
    private int mPanelHeight;
    /**
     * Expanded panel height from the last expanding call of showFirstListviewRow. A later
     * collapsing call starts its animation from this height.
     */
    private int mSavedPanelHeight;

    AlertDialog.Builder mBuilder;
    AlertDialog mAlertForInternet;
    /**
     * Filled in onCreateOptionsMenu from the sliding panel's height at the moment the menu is
     * created.
     */
    private int mLayoutHeight;
    /**
     * How far the panel is moved down to reveal the map. It is the layout height minus 120 dp: for
     * example, a 1000 px layout at density 2 gives 1000 - 240 = 760 px.
     */
    private int mAnimationY;
    /**
     * Volatile because onDestroy writes it on the main thread while the waiting thread in
     * showFirstListviewRow reads it in its loop.
     */
    private volatile boolean mIsDestroyed;


    /**
     * GCM strings
     */
    static final String TAG = "GCM";
    Context mContext;
    String mRegid;
    SharedPreferences mPrefs;
    Activity mActivity = this;
    AtomicInteger mMsgId = new AtomicInteger();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Checks Play Services first. getRegistrationId then returns an empty string when no id is
     * stored or the stored id belongs to another app version, so only a usable id gets the
     * "already registered" log.
     */
    private void checkForGcm() {
        if (checkPlayServices()) {
            mRegid = getRegistrationId(mContext);

            if (!mRegid.isEmpty()) {
                MelonLog.i(TAG, "Device is already registered");
            }
        } else {
            MelonLog.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For an error the user can resolve, it shows
     * the Play Services error dialog with request code 9000. For any other error it finishes this
     * activity. Both failure paths return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 9000).show();
            } else {
                MelonLog.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * A stored id is only valid together with the version code it was saved under. For example, an
     * id saved under version 41 is rejected with "" once the installed version is 42, and callers
     * then treat the device as unregistered.
     */
    private String getRegistrationId(Context context) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        String registrationId = sharedPreferencesManager.getGcmRegistrationId();
        if (registrationId.isEmpty()) {
            MelonLog.i(TAG, "Registration not found.");
            return "";
        }

        int registeredVersion = sharedPreferencesManager.getAppVersion();
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            MelonLog.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Reads the versionCode of this app's own package. A NameNotFoundException is rethrown as an
     * unchecked RuntimeException, so callers need no checked handling.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the id together with the current version code, which is exactly the pair that
     * getRegistrationId compares later.
     */
    private void storeRegistrationId(Context context, String regId) {
        SharedPreferencesManager prefs = new SharedPreferencesManager();
        int appVersion = getAppVersion(context);
        MelonLog.i(TAG, "Saving regId on app version " + appVersion);
        prefs.setGcmRegistrationId(regId);
        prefs.setAppVersion(appVersion);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.tracker;
    }

    @Override
    protected boolean showNavigationDrawer() {
        return true;
    }

    @Override
    protected boolean showMapButton() {
        return true;
    }

    /**
     * Together with getContentViewId, these overrides give the base class the tracker layout as
     * the main content and the drawer layout behind it.
     */
    @Override
    protected int getBehindContentViewId() {
        return R.layout.drawer;
    }

    @Override
    protected int getBehindContentId() {
        return R.id.drawer_layout;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.gps_tracker;
    }

    /**
     * The order of these steps matters. initControls finds the handle and slider views, which
     * initFields uses as the panel's drag view and measureHandle measures. The fragments are added
     * only after that.
     */
    @Override
    protected void initActivityContent() {
        mContext = getApplicationContext();
        initControls();
        initFields();
        measureHandle();
        showTrackerFragment();
        showPinSlider();

        // The no-internet dialog is built and created here, but this method does not show it.
        mBuilder = createDialogBuilder(getString(R.string.noInternetConnection));
        mAlertForInternet = mBuilder.create();

        // Start download base data when not tryout
        if (!SessionManager.isTryout()) {
            startDownloadingBaseData();
            startDownloadingOnLoggin();
        }

        // Runs last and does its own tryout check, so tryout sessions never see the newsletter
        // prompt.
        checkForNewsletterAuthorization();
    }

    /**
     * Resolves the app label through its resource id from the application info, not through a
     * stored string.
     */
    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * The request-code checks are independent ifs, so a single result can match more than one of
     * them. Only the finish path skips the super call at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1516) {
            // The field can be null when the fragment was not created by this instance, so it is
            // looked up by the tag that showPinSlider used.
            if (mPinSliderFragment == null) {
                mPinSliderFragment = (PinSliderFragment) mFragmentManager
                        .findFragmentByTag("pin_slider_fragment_tag");
            }

            if (mPinSliderFragment != null) {
                mPinSliderFragment.updatePinsTimeline();
            }
        }

        // 1122 is the code openGPSSettings uses, so coming back from the system location settings
        // sends the local "event_tracker_continue" broadcast.
        if (requestCode == 1122) {
            BroadcastHelper.sendLocalBroadcst(this, "event_tracker_continue", null);
        }


        // These are the codes used by the drawer and pin screens below. Note that 1530 is used by
        // both openTrackerSettings and openLogbook, while 1532 from openAdventure is not in this
        // list and only reaches the super call.
        if (requestCode == 1518
                || requestCode == 1517
                || requestCode == 1523
                || requestCode == 1522
                || requestCode == 1521
                || requestCode == 1526
                || requestCode == 1528
                || requestCode == 1527
                || requestCode == 1530
                || requestCode == 1525
                || requestCode == 1529) {

            // Result code 5678 from any of these screens closes this activity as well. The return
            // also skips super.onActivityResult.
            if (resultCode == 5678) {
                finish();
                return;
            } else {
                // Any other result closes the sliding menu. The argument is false, so it closes
                // without animation and the tracker content shows right away.
                getSlidingMenu().showContent(false);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Measured at menu creation because the panel has been laid out by then.
        // showMapWithAnimation and hideMapWithAnimation use mAnimationY and mShowMapMenuItem, so
        // they depend on this having run.
        mLayoutHeight = mSlidingUpPanelLayout.getHeight();
        mAnimationY = mLayoutHeight - DisplayUtil.convertDpToPx(120.0F);
        mShowMapMenuItem = menu.findItem(R.id.action_map);

        return true;
    }

    @Override
    protected void animateMapFragment() {
        MixPanelManager.trackMapButtonClickEvent(MixPanelManager.TRACKER_PROPERTY);

        // Acts as a toggle: a press while the map is open only closes it.
        if (mIsMapExpanded) {
            hideMapWithAnimation();
            return;
        }

        // Each map button press that opens the map creates and adds a new map fragment.
        mTrackerMapFragment = new TrackerMapFragment();

        Location currentLocation = getLastLocationFromManager();
        // If no last location is known, the map fragment is added with coordinates 0, 0.
        double latitude = 0;
        double longitude = 0;
        if (currentLocation != null) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
        }
        addMapFragment(mTrackerMapFragment,
                R.id.map_placeholder,
                latitude,
                longitude,
                false);
        setMapVisible(true);
        if (mIsMapExpanded) {
            hideMapWithAnimation();
        } else {
            showMapWithAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // Setting mIsDestroyed before super.onDestroy lets a running wait thread from
        // showFirstListviewRow stop polling and not post its animation.
        removeRepeatingDownloadOnStart(false, mSharedPreferences);

        MixPanelManager.flush();

        mIsDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded pin panel, then closes an open map, and only then falls
        // through to the default back handling.
        if (mSlidingUpPanelLayout.isExpanded()) {
            mSlidingUpPanelLayout.collapsePane();
        } else if (mIsMapExpanded) {
            hideMapWithAnimation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void openGPSSettings() {
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Started for a result with 1122, so that returning from the settings screen triggers the
        // continue broadcast in onActivityResult.
        startActivityForResult(gpsOptionsIntent,
                1122);

    }

    @Override
    public void setHandleUpDrawable() {
        setHandleCompaundDrawableLeft(R.drawable.arrow_up);
    }

    @Override
    public void setHandleDownDrawable() {
        setHandleCompaundDrawableLeft(R.drawable.down_arrow);
    }

    @Override
    public void setDefaultHandleText() {
        setHandleText(R.string.your_pins);
    }

    @Override
    public void setHandleText(int text) {
        mHandletextTextView.setText(text);
    }

    @Override
    public void setHandleCountText(int count) {
        // The count is formatted into the number_new_pins resource string. For example, with 3 new
        // pins the string's placeholder receives 3.
        String text = String.format(getResources().getString(R.string.number_new_pins), count);
        mHandletextTextView.setText(text);
    }

    /**
     * A handleHeight of 0 means collapse: the panel animates from the saved height down to 68 dip.
     * Any other value means expand: with handleHeight 120 px and mHandleHeight 60 px, 180 is saved
     * and the panel animates from 68 dip (136 px at density 2) up to 180.
     */
    @Override
    public void showFirstListviewRow(int handleHeight) {

        // When the handle is not measured yet, the call only measures it and animates nothing. A
        // later call is needed for the animation.
        if (mHandleHeight == 0) {
            // Handle not measured yet
            measureHandle();
        } else {
            int startHeight = 0;
            int endHeight = 0;

            if (handleHeight == 0) {
                startHeight = mSavedPanelHeight;
                endHeight = ViewHelper.convertDiptoPix(68);
            } else {
                int heightCompleteHandle = handleHeight + mHandleHeight;
                mSavedPanelHeight = heightCompleteHandle;
                startHeight = ViewHelper.convertDiptoPix(68);
                endHeight = heightCompleteHandle;
            }

            // Check if tracker fragment already is created
            if (mTrackerValuesFragment.isTrackerFragmentCreated()) {
                startAnimations(startHeight, endHeight);
            } else {
                // Final copies so the anonymous runnables can capture the chosen heights.
                final int animFrom = startHeight;
                final int animTo = endHeight;

                Runnable waitForTrackerCreationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The loop ends when the fragment reports it has been created or the
                        // activity is destroyed, checking every 100 ms on this background thread.
                        // An interrupt is printed and ends the thread.
                        while (!mIsDestroyed && !mTrackerValuesFragment.isTrackerFragmentCreated()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // If the activity was destroyed while waiting, nothing is posted, so no
                        // animation starts on a destroyed screen.
                        if (mIsDestroyed) {
                            return;
                        }

                        // startAnimations touches views, so it is posted through mHandler and not
                        // run on this background thread.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The activity may have started finishing between the post and the
                                // run. In that case the animation is skipped.
                                if (!isFinishing()) {
                                    startAnimations(animFrom, animTo);
                                }
                            }
                        });
                    }
                };
                Thread waitForTrackerCreationThread = new Thread(waitForTrackerCreationRunnable);
                waitForTrackerCreationThread.start();
            }
        }
    }

    /**
     * Both animators get the same start height, end height and 250 duration and are played
     * together, so the panel and the tracker values move in step.
     */
    private void startAnimations(int startHeight, int endHeight) {
        //Animate slide up panel
        ValueAnimator slideUpPanelAnim = mSlidingUpPanelLayout.getSlidePanelAnimation(startHeight,
                endHeight);

        //Animate tracker values
        ValueAnimator trackerAnim = mTrackerValuesFragment.getTrackerAnimation(startHeight,
                endHeight);


        slideUpPanelAnim.setDuration(250);
        trackerAnim.setDuration(250);

        AnimationHelper.playTogether(slideUpPanelAnim, trackerAnim);
    }

    @Override
    public void openPinDetails(int awardingUserId, int awardingAreaId, int pinId, int questId) {
        // Any pinId greater than 0 opens pin details with 1516, which makes onActivityResult
        // refresh the pins timeline. A pinId of 0 or less is treated as a quest entry.
        if (pinId > 0) {
            // Start detail activity for pin
            Intent pinDetailIntent = new Intent(this, PinDetailsActivity.class);
            pinDetailIntent.putExtra("awarding_user_id", awardingUserId);
            pinDetailIntent.putExtra("awarding_area_id", awardingAreaId);
            pinDetailIntent.putExtra("id", pinId);

            MixPanelManager.trackClickOpenPinDetailViewEvent(this.getClass().getSimpleName());

            startActivityForResult(pinDetailIntent, 1516);
        } else {
            // Start info activity for task
            if (questId == 5) {
                // Go to special quest
                if (SessionManager.isTryout()) {
                    Intent intent = new Intent(this, DisclaimerActivity.class);
                    intent.putExtra("is_started_from_pin_list", true);
                    startActivityForResult(intent, 1527);
                } else {
                    // Go to disclaimer or desciption, based on accept disclaimer
                    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
                    int acceptDisclaimer = sharedPreferencesManager.getAcceptDisclaimer(awardingUserId);
                    // Stored values 0 and 1 both lead to the disclaimer. Any other value goes
                    // straight to the special quest info with 1528.
                    if (acceptDisclaimer == 0 || acceptDisclaimer == 1) {
                        Intent intent = new Intent(this, DisclaimerActivity.class);
                        intent.putExtra("is_started_from_pin_list", true);
                        startActivityForResult(intent, 1527);
                    } else {
                        Intent newIntent = new Intent(this, SpecialQuestInfoActivity.class);
                        newIntent.putExtra("is_started_from_pin_list", true);
                        newIntent.putExtra("quest_id", questId);
                        startActivityForResult(newIntent, 1528);
                    }
                }
            } else {

                // Every other quest opens quest info with 1525, the same code openQuest uses.
                Intent taskInfoIntent = new Intent(this, QuestInfoActivity.class);
                taskInfoIntent.putExtra("awarding_user_id", awardingUserId);
                taskInfoIntent.putExtra("awarding_area_id", awardingAreaId);
                taskInfoIntent.putExtra("quest_id", questId);
                taskInfoIntent.putExtra("saved_task", false);

                startActivityForResult(taskInfoIntent, 1525);
            }
        }
    }

    @Override
    public void openTracker() {
        // Toggles the sliding menu on this screen and does not start another activity.
        toggleMenu();
    }

    @Override
    public void openResorts(Intent resortListIntent, int requestCode) {
        // The caller chooses the request code. The result is handled here only if that code is in
        // the list checked by onActivityResult.
        startActivityForResult(resortListIntent, requestCode);
    }

    @Override
    public void openContests() {
        Intent resortListIntent = new Intent(this, ContestOverviewActivity.class);
        startActivityForResult(resortListIntent, 1523);
    }

    @Override
    public void openUserProfile() {
        Intent userProfileIntent = new Intent(this, UserProfileActivity.class);
        startActivityForResult(userProfileIntent, 1518);
    }

    @Override
    public void openQuest() {
        Intent questIntent = new Intent(this, QuestOverviewActivity.class);
        startActivityForResult(questIntent, 1525);
    }

    @Override
    public void openSettings() {
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivityForResult(settingsIntent, 1522);

    }

    @Override
    protected void onAnimationStart(boolean isMenuClosing) {
        // The values fragment is looked up by tag when the field is null, and the callback is
        // skipped if no such fragment exists.
        if (mTrackerValuesFragment == null) {
            mTrackerValuesFragment = (TrackerValuesFragment) mFragmentManager
                    .findFragmentByTag("tracker_fragment_tag");
        }
        if (mTrackerValuesFragment != null) {
            mTrackerValuesFragment.onAnimationStart(isMenuClosing);
        }
    }

    @Override
    protected void onAnimationEnd(boolean isMenuClosing) {
        if (mTrackerValuesFragment == null) {
            mTrackerValuesFragment = (TrackerValuesFragment) mFragmentManager
                    .findFragmentByTag("tracker_fragment_tag");
        }
        if (mTrackerValuesFragment != null) {
            mTrackerValuesFragment.onAnimationEnd(isMenuClosing);
        }
    }

    @Override
    protected void onPreExpandingAnimation() {
        // Collapses an expanded pin panel before the base class runs its expanding animation.
        if (mSlidingUpPanelLayout.isExpanded()) {
            mSlidingUpPanelLayout.collapsePane();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ask for location permission when neither is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Helper.getGPSPermission(this);
        }

        SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
        String logid = sharedPrefs.getGcmRegistrationId();
        // Logs only whether a registration id exists, never the id itself. A null or empty id both
        // count as missing.
        MelonLog.i("GCM", (logid == null || logid.isEmpty()) ? "Registration id missing" : "Registration id present");
        Animation animationSlideInRight = AnimationUtils.loadAnimation(this, R.anim.from_right_to_left);
        LayoutInflater inFlater = getLayoutInflater();
        // The content layout is inflated again as a separate view, and the slide-in animation is
        // started on that view.
        RelativeLayout rltReminder = (RelativeLayout) inFlater.inflate(getContentViewId(), null);

        rltReminder.startAnimation(animationSlideInRight);


        // Runs on every resume, so returning from any child screen tracks another tracker view.
        MixPanelManager.trackTrackerViewEvent();


    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initControls() {
        mHandletextTextView = (TextView) findViewById(R.id.pins_slider_handle_textview);
        mHandleView = (LinearLayout) findViewById(R.id.handle);
        mSlidingLayout = (LinearLayout) findViewById(R.id.pin_slider_placeholder);
        mTrackerPlaceholder = (LinearLayout) findViewById(R.id.tracker_fragment_placeholder);

        // While the map is open, a touch on the tracker area closes the map and consumes the
        // touch. Otherwise it returns false, so the touch goes on to the views below.
        mTrackerPlaceholder.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean isHandled = false;

                if (mIsMapExpanded) {
                    hideMapWithAnimation();
                    isHandled = true;
                }

                return isHandled;
            }
        });

        setBellowMapView(R.id.sliding_layout);
    }

    private void initFields() {
        initSlidingUpLayout();
    }

    private void initSlidingUpLayout() {
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The drag view is mHandleView, so initControls must run before this method.
        mSlidingUpPanelLayout.setDragView(mHandleView);

        mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            // The expanded and collapsed callbacks keep the arrow and the pin list scrolling in
            // sync with the panel: expanded shows the down arrow with scrolling on, collapsed
            // shows the up arrow with scrolling off.
            @Override
            public void onPanelExpanded(View panel) {
                setHandleDownDrawable();
                setPinListScroll(true);
                // Tracking event ("User has opened his personal pins")
                MixPanelManager
                        .trackOpenTrackerPinTimeline(SessionManager.getCurrentResortId());
            }

            @Override
            public void onPanelCollapsed(View panel) {
                setHandleUpDrawable();
                setPinListScroll(false);
            }
        });
    }

    private void checkForNewsletterAuthorization() {
        // Only show alert when user is logged in
        if (!SessionManager.isTryout()) {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
            long userId = sharedPreferencesManager.getLastUserId();


            try {
                // 0 means the user has made no choice yet, because setNewsletterChoise only ever
                // stores 1 or 2. Once a choice is stored, the prompt does not return for this user
                // id.
                int allowNewsletter = sharedPreferencesManager.getAllowNewsletter(userId);
                if (allowNewsletter == 0) {
                    // The dialog cannot be cancelled, so it only closes through the yes or no
                    // button, and each button stores a choice.
                    DialogHelper.getTwoButtonAlert(this,
                            R.string.subscribe,
                            R.string.newsletterquestion,
                            R.string.yes,
                            R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setNewsletterChoise(userId, true, dialogInterface);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setNewsletterChoise(userId, false, dialogInterface);
                                }
                            }).setCancelable(false).show();
                }
            } catch (Exception e){

            }
        }
    }

    private void setNewsletterChoise(long currentUserId, boolean isAllow, DialogInterface dialogInterface) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        int status;
        // Yes is stored as 2 and no as 1, per user id.
        if (isAllow) {
            status = 2;
        } else {
            status = 1;
        }
        // The choice is saved locally before the network check, so it is kept even when the device
        // is offline and nothing is sent.
        sharedPreferencesManager.setAllowNewsletter(currentUserId, status);
        dialogInterface.dismiss();

        if (ConnectionHelper.isInternetConnectionAvailable()) {
            SettingsManager settingsManager = new SettingsManager(new ISettingSubmit() {
                @Override
                public void onSettingSubmit(boolean isSus) {
                    // The submit callback may arrive off the main thread, so dismissing the
                    // progress dialog is posted through mHandler and skipped if the activity is
                    // finishing.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                // Dismiss progress dialog
                                mProgressDialog.dismiss();
                            }
                        }
                    });
                }
            });
            settingsManager.sendNewsletterDisclaimerChoise();
        }
    }

    private void showTrackerFragment() {
        // Each call adds a new fragment under "tracker_fragment_tag". The lookups in
        // onAnimationStart and onAnimationEnd use this same tag.
        mTrackerValuesFragment = new TrackerValuesFragment();
        showFragment(mTrackerValuesFragment, "tracker_fragment_tag",
                R.id.tracker_fragment_placeholder);
    }

    private void showPinSlider() {
        mPinSliderFragment = new PinSliderFragment();
        showFragment(mPinSliderFragment, "pin_slider_fragment_tag",
                R.id.pin_slider_fragment_placeholder);
    }

    private void setPinListScroll(boolean scrollEnabled) {
        // Looked up by tag when the field is null, and does nothing if no pin slider fragment is
        // found.
        if (mPinSliderFragment == null) {
            mPinSliderFragment = (PinSliderFragment) mFragmentManager
                    .findFragmentByTag("pin_slider_fragment_tag");
        }

        if (mPinSliderFragment != null) {
            mPinSliderFragment.setPinListScroll(scrollEnabled);
        }
    }

    private void setHandleCompaundDrawableLeft(int drawableResourceId) {
        mHandletextTextView.setCompoundDrawablesWithIntrinsicBounds(drawableResourceId, 0, 0, 0);
    }

    private void measureHandle() {

        // Measures only while the stored height is 0. A measurement that returns 0 is therefore
        // tried again on the next call.
        if (mHandleHeight == 0) {
            mPanelHeight = ViewHelper.convertDiptoPix(SLIDER_PANEL_HEIGHT_DIP);
            // UNSPECIFIED specs in both directions give the slider placeholder's natural height,
            // unaffected by its parent's size.
            mSlidingLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mHandleHeight = mSlidingLayout.getMeasuredHeight();
        }
    }

    private void showMapWithAnimation() {
        // A pin panel that is still expanded is collapsed first, so the panel moves down in its
        // collapsed state.
        if (mSlidingUpPanelLayout.isExpanded()) {
            mSlidingUpPanelLayout.collapsePane();
        }

        mTrackerMapFragment.startMapDrawing();

        // Moves the whole sliding panel down by mAnimationY to uncover the map placeholder behind
        // it.
        ObjectAnimator animationDown = AnimationHelper.createTranslateAnimation(mSlidingUpPanelLayout, mAnimationY, ANIMATION_SPEED);
        animationDown.start();


        mTrackerValuesFragment.slideImageDown(isTrackerStopped());

        mShowMapMenuItem.setIcon(R.drawable.icon_close);
        // The flag is set as soon as the animation starts, not when it ends. A quick second press
        // therefore takes the hide path.
        mIsMapExpanded = true;
    }

    private void hideMapWithAnimation() {
        // Map drawing stops before the panel slides back, and showMapWithAnimation starts it again
        // on the next open.
        mTrackerMapFragment.stopMapDrawing();

        ObjectAnimator animationUp = AnimationHelper.createTranslateAnimation(mSlidingUpPanelLayout, mAnimationY, 0.0F, ANIMATION_SPEED);

        animationUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Requests a new layout once the panel is back at offset 0, after the translation
                // from mAnimationY.
                mSlidingUpPanelLayout.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animationUp.start();

        mTrackerValuesFragment.slideImageUp(isTrackerStopped());

        mShowMapMenuItem.setIcon(R.drawable.navibar_map);
        mIsMapExpanded = false;

    }

    private boolean isTrackerStopped() {
        // Only a timer status of 0 counts as stopped. Any other value is passed to the slide
        // methods as running.
        return SessionManager.getTrackerTimerStatus() == 0;
    }

    @Override
    public void openTrackerSettings() {
        Intent trackerConfigurationIntent = new Intent(this, TrackerConfigurationActivity.class);
        startActivityForResult(trackerConfigurationIntent, 1530);
    }

    private AlertDialog.Builder createDialogBuilder(String errorMessage) {
        // Uses the activity itself instead of the application context in mContext, since an
        // AlertDialog needs an activity context to be shown.
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        b.setMessage(errorMessage);
        b.setCancelable(false);
        return b;
    }

    @Override
    public void openUserBattles() {
        Intent resortListIntent = new Intent(this, UserBattleOverviewActivity.class);
        startActivityForResult(resortListIntent, 1529);
    }

    @Override
    public void openLogbook() {
        Intent intent = new Intent(this, LogbookOverviewActivity.class);
        startActivityForResult(intent, 1530);
    }

    @Override
    public void openAdventure() {
        Intent intent = new Intent(this, AdventureOverviewActivity.class);
        // The menu is closed after starting the activity, and only when it is showing, so no
        // toggle opens it by mistake.
        startActivityForResult(intent, 1532);

        if(getSlidingMenu().isMenuShowing()){
            toggleMenu();
        }
    }

}

/*
 * Abstract base for the app's screens, built on the SlidingMenu library's SlidingFragmentActivity:
 * it sets up either a sliding navigation menu or a plain screen, a custom centred action bar
 * title, the options menu and back handling. Subclasses can host a map fragment whose companion
 * view slides down to reveal the map and back up to hide it, driven by the map menu item and the
 * back key. While in the foreground, the activity listens for local broadcasts that show update
 * dialogs or refresh resort data. A resort refresh starts a background scan for contests and
 * quests, which are then shown in a notification dialog under a lock shared through
 * SessionManager. Logout, Facebook login, the location lookup and a two-hour repeating upload
 * alarm are shared here so every subclass gets them.
 */
package com.ralnetra.android.maptox.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.core.services.UploadAwardingsCouponsManager;
import com.ralnetra.android.maptox.core.statemachine.CurrentState;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IContestQuestNotification;
import com.ralnetra.android.maptox.manager.DownloadAdventuresManager;
import com.ralnetra.android.maptox.manager.DownloadContestsManager;
import com.ralnetra.android.maptox.manager.LoginManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.LoginFacebookRequestData;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.LoginFacebookUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.AuthenticateResponse;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.ui.fragment.ContestNotificationFragment;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.ui.tracker.fragments.NavigationFragment;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.LanguageHelper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.ViewHelper;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply four abstract hooks, and onCreate reads them in a fixed order: the content
 * layout first, then the drawer choice, then the title (only when showActionBar returns true), and
 * last initActivityContent, once every manager field has been created.
 */
public abstract class BaseSlidingActivity extends SlidingFragmentActivity {

    /**
     * Decides a lot beyond the drawer. When true, the screen gets the behind view, the
     * NavigationFragment and sliding gestures, the home button toggles the menu, and the contest
     * and quest notifications can appear. When false, the home button finishes the activity and
     * any collected notifications are discarded.
     */
    protected abstract boolean showNavigationDrawer();

    /**
     * Layout passed to setContentView. When showNavigationDrawer returns true, it must contain a
     * DrawerLayout with id drawer_layout, because initDrawer casts and uses that view without a
     * null check.
     */
    protected abstract int getContentViewId();

    /**
     * String resource id for the custom title. It is set in initActionBar, restored when the map
     * collapses, and used as the prefix in setLogbookCategoryActiobarText.
     */
    protected abstract int getTitelBarText();

    /**
     * Called near the end of onCreate. By then mHandler, mProgressDialog, the database processor,
     * the download managers, mFragmentManager and both notification lists exist, so subclasses can
     * use them here.
     */
    protected abstract void initActivityContent();

    /**
     * Starts as true and is changed only by the eight-argument addMapFragment. The value then
     * persists, so the shorter overloads called later pass the last value set under
     * "isOnlySavedPoints".
     */
    private boolean mIsOnlySavedPoints = true;
    //we need to know is the map fragment is opened or not to be able to handle backpress
    protected boolean mIsMapExpanded = false;
    // whether the update dialog is currently shown
    protected boolean mIsVersiondialogShown;
    /**
     * Created in onCreate. onResume reads the forced-update flag and the start notice from it, and
     * logout passes it on so the stored user is cleared.
     */
    protected SharedPreferencesManager mSharedPreferences;

    //alarm for the repeating upload after login
    private AlarmManager mAlarmManager;
    /**
     * Both alarm fields are assigned only by startDownloadingOnLoggin on this instance. The cancel
     * in removeRepeatingDownloadOnStart runs only when both are non-null here.
     */
    private PendingIntent mOnLoggedPendingIntend;
    /**
     * The fragment most recently passed to addMapFragment. When it is null, setMapPosition looks
     * it up in the fragment manager by the tag "map_fragment_tag".
     */
    private BaseMapFragment mMapFragment;


    /**
     * Both behind-view ids default to 0. A subclass that returns true from showNavigationDrawer
     * must override them, because onCreate passes them to setBehindContentView and to the
     * replace() that places the NavigationFragment.
     */
    protected int getBehindContentViewId() {
        return 0;
    }

    protected int getBehindContentId() {
        return 0;
    }

    /*
    * Activies can override those tree methods to have different menu Item when the fragment is not on top
    * call invalidateOptionsMenu() when the fragment is hidden or consideered as hidden
    */
    protected boolean showMapButton() {
        return false;
    }

    /**
     * Checked only when showMapButton is false, and showSaveSettingsButton is checked only when
     * both earlier ones are false. So at most one of the three menus is inflated.
     */
    protected boolean showLogOutButton() {
        return false;
    }

    protected boolean showSaveSettingsButton() {
        return false;
    }

    /**
     * The container that holds the map fragment, found in addMapFragment. setMapVisible and the
     * slide animation change its visibility, so addMapFragment must run before either of them is
     * used.
     */
    private View mMapLayoutWrapper;
    /**
     * Assigned only when onCreateOptionsMenu inflates the map menu. animateMapFragment
     * dereferences it, so the map toggle depends on showMapButton returning true.
     */
    protected MenuItem mShowMapMenuItem;
    //The view that should not be  hidden behind Map, like the buttons the share panel nad so on
    private View mBelowMapView;
    /**
     * Set only by the initActionBar overloads. Every title setter, setLogbookCategoryActiobarText
     * and the map toggle write to it, so they require that showActionBar returned true.
     */
    private TextView mActionbarTitleTextView;

    // drawer initilications variable
    private DrawerLayout mDrawer;
    /**
     * Used by filterContests to decide which contests qualify for the notification dialog.
     */
    protected DownloadContestsManager mDownloadContestsManager;

    protected ProgressDialog mProgressDialog;

    /**
     * Created on the main thread in onCreate, so a Runnable posted to it from the background check
     * thread runs its fragment work on the main thread.
     */
    protected Handler mHandler;
    private LoginButton mFacebookButton;
    /**
     * Created first in onCreate, because onActivityResult forwards every result to it and
     * initFacebook registers the login button callback with it.
     */
    protected CallbackManager mCallbackManager;

    //used to check for contrest
    protected ProfileDatabaseProcessor mProfileDatabaseProcessor;
    /**
     * Scratch list used only inside getQuestsForArea. Its contents are moved into
     * mNotificationItems and it is emptied again.
     */
    private List<Quest> mQuests;
    /**
     * The notification dialog shown by this instance, or null when this instance has shown none or
     * has closed it. closeNotificationFragment falls back to a lookup by tag.
     */
    private ContestNotificationFragment mContestFragment;
    /**
     * Read once in onCreate. Values of 0 or less are treated as a tryout user by both notification
     * filters.
     */
    private int mLastUserId;
    private LoginManager mLoginManager;
    protected DownloadAdventuresManager mDownloadAdventuresManager;
    private String mLocale;
    /**
     * Holds the contests and quests collected by the check thread. It is read and cleared under
     * SessionManager.getNotificationLockObject() by the check thread, by the Runnable posted from
     * showNotifications and by onActivityResult.
     */
    private List<IContestQuestNotification> mNotificationItems;
    /**
     * Both ids are written only by setResortAreaInfo. While mCurrentAreaId is 0 or less,
     * checkForNotificationsInThread collects nothing.
     */
    private int mCurrentAreaId;
    private int mCurrentResortId;
    protected FragmentManager mFragmentManager;
    /**
     * Registered in onResume and unregistered in onPause, so only the activity in the foreground
     * reacts. Each extras key is tested on its own, so one intent that carries several keys runs
     * each matching action in the order written.
     */
    protected BroadcastReceiver onBaseNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("show_non_module_dialog")) {
                openDialog(false);
            }
            if (bundle.containsKey("show_module_dialog")) {
                openDialog(true);
            }
            // The resort and area ids are refreshed before the check, because the check filters
            // contests and quests by those ids.
            if (bundle.containsKey("event_tracker_refresh_branded_info")) {
                updateResortData();
                checkForNotificationsInThread();
            }
            if (bundle.containsKey("event_contest_refresh")) {
                checkForNotificationsInThread();
            }
            if (bundle.containsKey("recommended_update")) {
                openDialog(true, true);

            }
            if (bundle.containsKey("forced_update")) {
                openDialog(false, true);
            }
            // No dialog here: the store link opens and the activity finishes straight away.
            if (bundle.containsKey("forced_update_tracker_stopped")) {
                openLinkToStore();
                finish();
            }
        }
    };

    /**
     * Empty hooks for subclasses. onPreExpandingAnimation runs only before the map expands, before
     * the slide starts. The start and end hooks receive true when the map is collapsing.
     */
    protected void onPreExpandingAnimation() {
    }

    protected void onAnimationEnd(boolean isReversAnimation) {

    }

    protected void onAnimationStart(boolean isReversAnimation) {

    }

    /**
     * When true, the view below the map slides its full measured height and is hidden at the end.
     * When false, it stops 130 dp short, keeps its final position through setFillAfter, and has
     * its top margin reset.
     */
    protected boolean isMapAnimationFullScreen() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the Facebook callback manager first, before the app's own request
        // codes are checked.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Request code 2 with result 1226 closes the notification dialog and empties the pending
        // list. The list is cleared under the same lock the check thread holds while it fills the
        // list.
        if (requestCode == 2 && resultCode == 1226) {
            closeNotificationFragment();
            synchronized (SessionManager.getNotificationLockObject()) {
                if (mNotificationItems != null)
                    mNotificationItems.clear();
            }
        }

        // Request 1524 refreshes a joined contest and request 1529 a joined user battle; both go
        // through updateContestAsJoined.
        if (requestCode == 1524 && resultCode == Activity.RESULT_OK) {
            updateContestAsJoined(false);
        }

        if (requestCode == 1529 && resultCode == Activity.RESULT_OK) {
            updateContestAsJoined(true);
        }

        // Facebook login request
        if (requestCode == 64206) {
            // The result is forwarded to the callback manager a second time only when an access
            // token already exists.
            AccessToken session = AccessToken.getCurrentAccessToken();
            if (null != session)
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // InstantFeedbackManager is initialised before any other setup, using an API key and
        // folder name from resources plus a fixed bucket name and credentials string.
        String api_key = getResources().getString(R.string.instant_feedback_api_key);
        String s3FolderName = getResources().getString(R.string.instant_feedback_folder_name);
        String s3BucketName = "marker-images-production";
        String s3BucketCredentials = "YOUR_S3_IDENTITY_POOL_ID";


        InstantFeedbackManager.init(this, api_key, s3BucketCredentials, s3BucketName, s3FolderName);


        mCallbackManager = CallbackManager.Factory.create();
        mLoginManager = new LoginManager(this);
        // Calls the overridable no-argument enter-transition hook, so a subclass can change its
        // opening animation.
        overridePendingTransition();
        setContentView(getContentViewId());
        mSharedPreferences = new SharedPreferencesManager();

        // In drawer mode, the behind layout comes from getBehindContentViewId and the
        // NavigationFragment is placed into getBehindContentId. initDrawer then runs before
        // setupSlidingMenu, which needs the action bar.
        if (showNavigationDrawer()) {
            setBehindContentView(getBehindContentViewId());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(getBehindContentId(), new NavigationFragment())
                    .commit();
            initDrawer();
            setupSlidingMenu();
        } else {
            // empty behind view and sliding gestures disabled
            setBehindContentView(new View(this));
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }


        // When showActionBar is false, the support action bar is hidden. getSupportActionBar
        // returns null when the theme has none, and the resulting NullPointerException is
        // swallowed.
        if (showActionBar()) {
            initActionBar();
        } else {
            try {
                getSupportActionBar().hide();
            } catch (NullPointerException e) {
            }

        }


        mHandler = new Handler();
        mProgressDialog = new ProgressDialog(this);
        mProfileDatabaseProcessor = new ProfileDatabaseProcessor();
        mDownloadContestsManager = new DownloadContestsManager();
        mDownloadAdventuresManager = new DownloadAdventuresManager();


        mFragmentManager = getSupportFragmentManager();

        // Read once here, so a later change to the stored user during this activity's life is not
        // seen by the notification filters.
        mLastUserId = mSharedPreferences.getLastUserId();

        mLocale = LanguageHelper.getLocaleString(this);

        mQuests = new ArrayList<>();
        mNotificationItems = new ArrayList<>();


        initActivityContent();


        // Sets the window to a 32-bit RGBA pixel format.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Default enter animation. overridePendingExitTransition uses the same pair of animations,
     * while finish() always uses the "out" pair below.
     */
    protected void overridePendingTransition() {
        overridePendingTransition(R.anim.from_right_to_left, R.anim.from_left_to_right);
    }

    protected void overridePendingExitTransition() {
        overridePendingTransition(R.anim.from_right_to_left, R.anim.from_left_to_right);
    }


    protected void overridePendingDefaultExitTransition() {
        overridePendingTransition(R.anim.from_right_to_left_out, R.anim.from_left_to_right_out);
    }


    /**
     * Called only in drawer mode. The behind offset comes from a dimension resource,
     * TOUCHMODE_MARGIN opens the menu only by a swipe from the edge, and the action bar slides
     * with the content. The action bar must exist here, because it is dereferenced directly.
     */
    protected void setupSlidingMenu() {
        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // to catch when touched in actionbar
        setSlidingActionBarEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setActionBarBackground();
    }

    private void setActionBarBackground() {
        Drawable drawable = getResources().getDrawable(R.drawable.navigation_bar_bg);
        getSupportActionBar().setBackgroundDrawable(drawable);
    }

    /**
     * Inflates the centred custom title view, shows only the custom view with a transparent icon,
     * and enables the back arrow. Calling it again replaces both the custom view and
     * mActionbarTitleTextView.
     */
    protected void initActionBar() {

        View actionBarCustomView = getLayoutInflater().inflate(R.layout.action_bar_title, null);

        mActionbarTitleTextView = (TextView) actionBarCustomView.findViewById(R.id.actionbar_title);

        mActionbarTitleTextView.setText(getTitelBarText());

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarCustomView, params);
        getSupportActionBar().setIcon(R.color.transparent);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        showActionBarBackArrow(true);
    }

    /**
     * Same setup as the id-based overload, but with a literal title string.
     */
    protected void initActionBar(String title) {

        View actionBarCustomView = getLayoutInflater().inflate(R.layout.action_bar_title, null);

        mActionbarTitleTextView = (TextView) actionBarCustomView.findViewById(R.id.actionbar_title);

        mActionbarTitleTextView.setText(title);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarCustomView, params);
        getSupportActionBar().setIcon(R.color.transparent);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        showActionBarBackArrow(true);
    }

    protected void setLogbookCategoryActiobarText() {
        // Builds the title from the screen's title string, a space and the pins string.
        mActionbarTitleTextView.setText(getString(getTitelBarText()) + " " + getString(R.string.pins));

    }

    protected boolean showActionBar() {
        return true;
    }

    /**
     * setTabs calls this once per tab, so each tab gets its own listener instance. The default of
     * null adds tabs without a listener.
     */
    protected ActionBar.TabListener createTabListener() {
        return null;
    }

    protected void showActionBarBackArrow(boolean showArrow) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(showArrow);
    }

    /**
     * Switches the action bar to tab navigation and appends one tab per string resource id, in
     * list order. An empty list adds no tabs but still switches the mode.
     */
    protected void setTabs(List<Integer> titles) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
        for (int i = 0; i < titles.size(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(titles.get(i))
                            .setTabListener(createTabListener()));
        }
    }

    /**
     * The toggle uses app_name for both the open and the close accessibility descriptions.
     * syncState is called before the toggle is registered as the drawer listener and the indicator
     * is enabled.
     */
    private void initDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }
        };

        actionBarDrawerToggle.syncState();
        mDrawer.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showMapButton()) {
            getMenuInflater().inflate(R.menu.map_menu, menu);
            // mShowMapMenuItem is refreshed only here, so it points at the item of the most
            // recently built menu.
            mShowMapMenuItem = menu.findItem(R.id.action_map);
        } else if (showLogOutButton())
            getMenuInflater().inflate(R.menu.logout_menu, menu);
        else if (showSaveSettingsButton())
            getMenuInflater().inflate(R.menu.save_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = true;
        // In drawer mode, the keyboard is hidden using the drawer's window token before the
        // sliding menu toggles; mDrawer is set only in that mode. Otherwise the home button
        // finishes the activity.
        if (id == android.R.id.home) {
            if (showNavigationDrawer()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDrawer.getWindowToken(), 0);
                toggle();
            }
            else
                finish();

            return true;
        } else if (id == R.id.action_map) {
            animateMapFragment();

        } else if (id == R.id.action_logout) {
            showLogoutDialog();
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    /**
     * The order matters. An open sliding menu closes first, then an expanded map collapses. Only
     * after that do activities without a drawer, and the tracker screen, go back normally, while
     * all other drawer screens finish.
     */
    @Override
    public void onBackPressed() {
        if (getSlidingMenu().isMenuShowing()) {
            toggleMenu();
        } else if (mIsMapExpanded) {
            animateMapFragment();
        } else if (!showNavigationDrawer() || this instanceof TrackerSlidingActivity) {
            super.onBackPressed();
        } else
            finish();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // While the forced-update flag is stored, every resume shows the non-dismissable update
        // dialog again.
        if (mSharedPreferences.getForcedUpdate())
            openDialog(false, true);

        // The receiver is registered before the start notice is sent, so this activity receives
        // it. The notice is cleared before sending, so it is delivered only once.
        registerLocalReceiver(onBaseNotice);
        String startNotice = mSharedPreferences.getStartNotice();
        if (startNotice != null) {
            mSharedPreferences.setStartNotice(null);
            BroadcastHelper.sendLocalBroadcst(this, startNotice, null);
        }

        // Cleared on every resume. onPause sets it again when the tracker status is 0 or 2.
        SessionManager.setShouldStopServices(false);
    }

    @Override
    protected void onPause() {
        // Unregistered first, so notices sent while paused are not handled by this instance.
        unregisterLocalReceiver(onBaseNotice);
        super.onPause();

        int currentTrackingStatus = SessionManager.getTrackerTimerStatus();

        //services may be stopped when the tracker is in status 2 or 0
        if (currentTrackingStatus == 2 || currentTrackingStatus == 0)

            SessionManager.setShouldStopServices(true);

    }


    @Override
    public void finish() {
        super.finish();
        // Every finish, including those triggered by dialogs and the back key, plays the default
        // exit animation.
        overridePendingDefaultExitTransition();
    }


    protected void toggleMenu() {
        getSlidingMenu().toggle();
    }


    protected void addMapFragment(BaseMapFragment mapFragment, int holderViewId, double mapCenterLat, double mapCenterLon, boolean hasTime) {
        // A zoom of -1 means no zoom argument is stored, because only values above 0 go into the
        // bundle.
        addMapFragment(mapFragment, holderViewId, mapCenterLat, mapCenterLon, -1, hasTime);
    }

    protected void addMapFragment(BaseMapFragment mapFragment, int holderViewId, double mapCenterLat, double mapCenterLon, float zoomLevel, boolean hasTime) {
        addMapFragment(mapFragment, holderViewId, mapCenterLat, mapCenterLon, zoomLevel, null, hasTime);
    }

    /**
     * Sets mIsOnlySavedPoints, which stays in effect for the later calls made through the shorter
     * overloads.
     */
    protected void addMapFragment(BaseMapFragment mapFragment, int holderViewId, double mapCenterLat, double mapCenterLon, float zoomLevel, long[] cummulative_tracker_ids, boolean hasTime, boolean isOnlySaved) {
        mIsOnlySavedPoints = isOnlySaved;
        addMapFragment(mapFragment, holderViewId, mapCenterLat, mapCenterLon, zoomLevel, cummulative_tracker_ids, hasTime);
    }

    protected void addMapFragment(BaseMapFragment mapFragment, int holderViewId, double mapCenterLat, double mapCenterLon, float zoomLevel, long[] cummulative_tracker_ids, boolean hasTime) {

        // A null fragment is only logged, and mMapLayoutWrapper and mMapFragment keep their
        // previous values.
        if (null == mapFragment) {
            MelonLog.i("Map", "mapFragment is null");
        } else {
            MelonLog.i("Map", "addMapFragment ");
            mMapLayoutWrapper = findViewById(holderViewId);
            // store the current fragment
            mMapFragment = mapFragment;

            Bundle arguments = new Bundle();
            arguments.putDouble("latitude", mapCenterLat);
            arguments.putDouble("longitude", mapCenterLon);
            arguments.putBoolean("get_only_saved_pins", hasTime);
            arguments.putBoolean("isOnlySavedPoints", mIsOnlySavedPoints);

            if (null != cummulative_tracker_ids)
                arguments.putLongArray("tracker_cumulative_ids", cummulative_tracker_ids);

            // For example, a zoom of 14 is stored under "zoom_level", while 0 or -1 leaves the map
            // fragment to choose its own zoom.
            if (zoomLevel > 0)
                arguments.putFloat("zoom_level", zoomLevel);
            mMapFragment.setArguments(arguments);


            // The fragment is added rather than replaced, so any fragment already in the holder
            // stays.
            showFragment(mMapFragment, "map_fragment_tag", holderViewId);
        }
    }

    /**
     * Does nothing when no map fragment is stored and none is found under "map_fragment_tag".
     */
    protected void setMapPosition(double centerLat, double centerLon) {
        if (mMapFragment == null)
            mMapFragment = (BaseMapFragment) mFragmentManager.findFragmentByTag("map_fragment_tag");

        if (mMapFragment != null)
            mMapFragment.setPosition(new LatLng(centerLat, centerLon));
    }

    protected void animateMapFragment() {
        // The analytics property depends on the concrete activity: tracker, resort profile, or the
        // record property for everything else.
        String mixPanelParam = MixPanelManager.RECORD_PROPERTY;
        if (this instanceof TrackerSlidingActivity)
            mixPanelParam = MixPanelManager.TRACKER_PROPERTY;
        else if (this instanceof BaseResortProfileActivity)
            mixPanelParam = MixPanelManager.RESORTS_PROPERTY;

        MixPanelManager.trackMapButtonClickEvent(mixPanelParam);

        // For example, starting collapsed: the icon becomes close, the title becomes the map
        // string, the pre-expanding hook runs, the slide starts with reverse false, and the flag
        // becomes true. The next call reverses each step.
        if (!mIsMapExpanded) {
            mShowMapMenuItem.setIcon(R.drawable.icon_close);
            setActionBarTitleText(R.string.menu_map);
            onPreExpandingAnimation();
        } else {
            mShowMapMenuItem.setIcon(R.drawable.navibar_map);
            mActionbarTitleTextView.setText(getTitelBarText());
        }
        // The flag is flipped right after the 1000 ms animation starts, so while it runs
        // mIsMapExpanded already shows the target state.
        animateView(mBelowMapView, 1000, mIsMapExpanded);
        mIsMapExpanded = !mIsMapExpanded;

    }

    /**
     * INVISIBLE keeps the map container's layout space, unlike setViewBellowMapVisible, which uses
     * GONE.
     */
    protected void setMapVisible(boolean isVisible) {
        if (isVisible) {
            mMapLayoutWrapper
                    .setVisibility(View.VISIBLE);

        } else {
            mMapLayoutWrapper
                    .setVisibility(View.INVISIBLE);
        }
    }

    protected void setViewBellowMapVisible(boolean isVisible) {
        if (isVisible) {
            mBelowMapView
                    .setVisibility(View.VISIBLE);

        } else {
            mBelowMapView
                    .setVisibility(View.GONE);
        }
    }

    protected void setBellowMapView(int viewId) {
        mBelowMapView = findViewById(viewId);
    }


    /**
     * Skipped while finishing. commitAllowingStateLoss lets the add succeed even after the state
     * was saved, and executePendingTransactions attaches the fragment before the method returns.
     */
    protected void showFragment(Fragment fragment, String tag, int frameLayoutId) {
        if (!isFinishing()) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.add(frameLayoutId, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }
    }

    protected void hideFragment(String tag) {
        if (!isFinishing()) {
            // Pending transactions run first, so a fragment just added by showFragment can be
            // found by its tag. A missing tag is only logged.
            mFragmentManager.executePendingTransactions();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            Fragment fragmentToRemove = mFragmentManager.findFragmentByTag(tag);

            if (fragmentToRemove == null)
                MelonLog.e("DEBUG FAVORITES", "hideFragment fragments is null");
            else {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.remove(fragmentToRemove);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }


    /**
     * Register a Broadcast Receiver which will receive Intents sent from the Service
     * <p/>
     * Add an IntentFilter to ensure that only Intents with a particular action name will be received
     */
    protected void registerLocalReceiver(BroadcastReceiver receiver) {
        // All local receivers share the single action "broadcast_intent_action" and tell notices
        // apart by the keys in the extras.
        IntentFilter actionNoticeIntentFilter = new IntentFilter("broadcast_intent_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, actionNoticeIntentFilter);
    }

    /**
     * Unregister the receiver
     */
    protected void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * After login or tryout we need to download all the data, this should be called only after login or tryout
     * Trigers the unified sync
     */
    protected void startDownloadingBaseData() {
        UnifiedSynchronizationManager synchronizationManager = new UnifiedSynchronizationManager();
        synchronizationManager.fullSync(true, null);
    }

    /**
     * called only after login, starts every 2 hours the UploadAwardingsCouponsManager, it is not used for tryout.
     */
    protected void startDownloadingOnLoggin() {
        // Skipped for tryout sessions. The session flag ensures only one alarm is scheduled per
        // login until removeRepeatingDownloadOnStart clears it.
        if (!SessionManager.isTryout() && !SessionManager.isOnLoggingDownloadStarted()) {
            SessionManager.setIsOnLoggingDownloadStarted(true);
            mAlarmManager = (AlarmManager) getSystemService(Context
                    .ALARM_SERVICE);
            Intent onUploadAwardingsCouponsIntent = new Intent(this, UploadAwardingsCouponsManager.class);
            // With request code 0 and FLAG_UPDATE_CURRENT, each call produces the same
            // PendingIntent, so a new setRepeating replaces the earlier alarm instead of adding
            // another.
            mOnLoggedPendingIntend = PendingIntent.getService(this, 0, onUploadAwardingsCouponsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // first run after 2 hours, then every 2 hours
            mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 7200000L, 7200000L, mOnLoggedPendingIntend);
        }
    }

    /**
     * Cancels the repeating upload that should happen every 2 hours
     * @param shouldReset
     * @param preferencesManager
     */
    protected void removeRepeatingDownloadOnStart(boolean shouldReset, SharedPreferencesManager preferencesManager) {
        removeRepeatingDownloadOnStart(shouldReset, false, preferencesManager);
    }

    /**
     * Cancels the repeating upload that should happen every 2 hours
     * @param shouldReset   cancel even while the tracker is running or uploading
     * @param onRemoveUser  do we remove user, if user is removed we must reset the sync start timestamp to 0
     * @param preferencesManager
     */
    protected void removeRepeatingDownloadOnStart(boolean shouldReset, boolean onRemoveUser, SharedPreferencesManager preferencesManager) {

        // With shouldReset false and status 1 or 3, nothing changes. With shouldReset true, the
        // flags reset and the alarm is cancelled even mid-tracking. Clearing the started flag lets
        // the next login schedule the alarm again.
        int trackerStatus = SessionManager.getTrackerTimerStatus();

        // tracker status 1 or 3 means the tracker is running
        if (shouldReset || (trackerStatus != 1 && trackerStatus != 3)) {

            SessionManager.setFirstApplicationStart(true);
            SessionManager.setIsOnLoggingDownloadStarted(false);

            // on user data removal lastSyncStartTimestamp must be set to 0
            if (onRemoveUser)
                preferencesManager.setLastSyncStartTimestamp(0L);


            if (mAlarmManager != null && mOnLoggedPendingIntend != null)
                mAlarmManager.cancel(
                        mOnLoggedPendingIntend);

        }
    }

    /**
     * Slides the view below the map to show or hide the map.
     *
     * @param view
     */
    private void animateView(final View view, int duration, final boolean isReverseAnimation) {

        // The y values are pixel offsets from the view's laid-out position. For example, with a
        // measured height of 1200 px and 130 dp converting to 260 px, an expansion slides from 0
        // to 940 px, leaving the bottom 260 px of the view on screen.
        int currentViewY;
        int targetViewY;
        if (isReverseAnimation) {
            // from y
            if (isMapAnimationFullScreen())
                currentViewY = view.getMeasuredHeight();
            else
                currentViewY = view.getMeasuredHeight() - ViewHelper.convertDiptoPix(130);

            // to y
            targetViewY = 0;
        } else {
            // The map container is made visible before the slide, so the map is revealed as the
            // view moves down.
            setMapVisible(true);
            // from y
            currentViewY = 0;

            if (isMapAnimationFullScreen())
                targetViewY = view.getMeasuredHeight();
            else
                targetViewY = view.getMeasuredHeight() - ViewHelper.convertDiptoPix(130);
        }

        TranslateAnimation slide = new TranslateAnimation(
                0, 0,
                currentViewY, targetViewY);

        slide.setDuration(duration);
        // Outside full-screen mode, the view stays at its translated position after the animation
        // ends.
        if (!isMapAnimationFullScreen())
            slide.setFillAfter(true);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of a collapse, the map container is removed from layout. At the end
                // of an expansion, it stays visible. In both cases the view's top margin is reset
                // to 0 outside full-screen mode.
                if (isReverseAnimation) {
                    mMapLayoutWrapper
                            .setVisibility(View.GONE);

                    if (!isMapAnimationFullScreen())
                        setMargin(0, view);
                } else {
                    mMapLayoutWrapper
                            .setVisibility(View.VISIBLE);

                    if (isMapAnimationFullScreen())
                        // after the animation finishes, set the visibility of the view to View.GONE.
                        view.setVisibility(View.GONE);
                    else
                        // reset the top margin of the animated view.
                        setMargin(0, view);
                }

                // The subclass hook runs after the visibility changes above, so it sees the final
                // state.
                BaseSlidingActivity.this.onAnimationEnd(isReverseAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (isMapAnimationFullScreen())
                    // before the animation starts, set the visibility to View.VISIBLE.
                    view.setVisibility(View.VISIBLE);
                BaseSlidingActivity.this.onAnimationStart(isReverseAnimation);
            }

        });

        // start the animation.
        view.startAnimation(slide);
    }

    private void setMargin(int margin, View view) {
        // Requires the view's layout params to be MarginLayoutParams, or the cast throws. Only the
        // top margin changes, and requestLayout applies it.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        // set the margin to top.
        mlp.setMargins(mlp.leftMargin, margin, mlp.rightMargin, mlp.bottomMargin);
        view.requestLayout();
    }

    private void showLogoutDialog() {
        // The logout button runs the full logout sequence, while cancel just closes the dialog.
        AlertDialog.Builder logoutDialog = DialogHelper.getTwoButtonAlert(this, R.string.logoutTitle, R.string.logoutDescription, R.string.logout,
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buttonClickLogout();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });

        logoutDialog.show();


    }

    private void finishSettings() {

        // The splash screen starts in a new, cleared task, so every activity on the back stack is
        // dropped. Result 5678 is set before this activity finishes.
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        setResult(5678);
        finish();
    }

    protected void tryLogoutFacebookIfNeeded() {
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    /**
     * The tracker is stopped and its running records deleted before the user data is cleared. The
     * Facebook session is logged out, and the analytics identity switches to tryout after the
     * screen finishes.
     */
    protected void buttonClickLogout() {
        stopTrackerAndDiscard();
        removeCurrentUser(mSharedPreferences);
        tryLogoutFacebookIfNeeded();

        finishSettings();
        MixPanelManager.trackEvent(MixPanelManager.CLICK_LOG_OUT);
        MixPanelManager.setUserIdentifierTryOut();
    }

    /**
     * Tries enabled providers with fine accuracy, then with coarse accuracy. Returns null when no
     * enabled provider matches, when either location permission is missing, or when the provider
     * has no last fix.
     */
    protected Location getLastLocationFromManager() {

        Location lastLocation = null;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        String providerToUse = locationManager.getBestProvider(locationCriteria, true);

        if (providerToUse == null) {
            locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
            providerToUse = locationManager.getBestProvider(locationCriteria, true);

            if (providerToUse == null) {
                return lastLocation;
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            lastLocation = locationManager.getLastKnownLocation(providerToUse);

        return lastLocation;
    }

    /**
     * These title helpers all write to mActionbarTitleTextView, so they need initActionBar to have
     * run first.
     */
    public void setActionBarTitleClickable(boolean isClickable) {
        mActionbarTitleTextView.setClickable(isClickable);
    }

    public void setActionBarTitleOnClickListener(View.OnClickListener onClickListener) {
        mActionbarTitleTextView.setOnClickListener(onClickListener);
    }

    public void setActionBarTitleDrawableBottom(int drawable) {
        mActionbarTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawable);
    }

    public void setActionBarTitleText(int textId) {
        mActionbarTitleTextView.setText(textId);
    }

    public void setActionBarTitleText(String text) {
        mActionbarTitleTextView.setText(text);
    }

    private void stopTrackerAndDiscard() {
        // we call stopservices here because when we log out the tracker must be stopped
        stopService(new Intent(this, TrackingService.class));
        // Status 0 is one of the two values that onPause treats as allowing services to stop.
        SessionManager.setTrackerTimerStatus(0);
        TrackerDatabaseProcessor trackerProcessor = new TrackerDatabaseProcessor();
        trackerProcessor.deleteRunningTrackers(false);
    }

    /**
     * Static, so code without this activity instance can clear the session token, local contests,
     * tracker values and stored user id and token.
     */
    public static void removeCurrentUserData(SharedPreferencesManager preferencesManager) {

        SessionManager.setUserToken(null);

        SessionManager.setLocalContests(null);
        // reset the current user tracker values
        SessionManager.resetTrackerValues();
        preferencesManager.setLastUserId(0, 0);
        preferencesManager.setLastUserToken(null);
    }

    public void removeCurrentUser(SharedPreferencesManager preferencesManager) {

        // Passes shouldReset true, so the upload alarm is cancelled even while tracking, and
        // onRemoveUser true, so the last sync start timestamp is reset to 0.
        removeCurrentUserData(preferencesManager);
        // stop repeating download
        removeRepeatingDownloadOnStart(true, true, preferencesManager);
    }

    /**
     * Opens the link to the store for this app
     */
    protected void openLinkToStore() {

        String storeLink = "market://details?id=com.example.trackerapp";

        // If no app can handle the market URI, the exception is caught and printed, and nothing
        // else happens.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(storeLink)));
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Show dialog mentioning new version of the app has to be downloaded
     * @param isDismissable
     */
    protected void openDialog(boolean isDismissable) {
        openDialog(isDismissable, false);
    }

    /**
     * Show nom dismissable dialog mentioning new version of the app has to be downloaded
     */
    protected void openNonDismissableDialog() {
        openNonDismissableDialog(false);
    }
    /**
     * While finishing, no dialog is shown on this window; a local notice is sent through
     * BroadcastHelper instead. Otherwise a yes/no dialog or the non-dismissable dialog is shown,
     * and mIsVersiondialogShown is set after either one.
     */
    protected void openDialog(boolean isDismissable,final boolean isWaitingForTrackerToStop) {

        if (isFinishing()) {
            if (isDismissable) {
                BroadcastHelper.sendLocalBroadcst(this, "show_non_module_dialog", null);
            } else {
                BroadcastHelper.sendLocalBroadcst(this, "show_module_dialog", null);
            }

        } else {

            if (isDismissable) {
                DialogHelper.getYesNoAlert(this, getResources().getString(R.string.update_available), getResources().getString(R.string.update_available_message), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mIsVersiondialogShown = false;
                                        dialog.dismiss();
                                        // When not waiting for the tracker, "yes" opens the store
                                        // and finishes. When waiting, it broadcasts
                                        // "forced_update_stop_tracker" on the application context
                                        // and leaves the activity open.
                                        if (!isWaitingForTrackerToStop) {
                                            openLinkToStore();
                                            finish();
                                        } else {
                                            BroadcastHelper.sendLocalBroadcst(
                                                    MapsToSnowApplication.getAppContext(),
                                                    "forced_update_stop_tracker",
                                                    null);
                                        }
                                    }
                                }

                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mIsVersiondialogShown = false;
                                dialog.dismiss();
                            }
                        }
                ).show();

            } else {
                openNonDismissableDialog(isWaitingForTrackerToStop);
            }
            mIsVersiondialogShown = true;
        }
    }

    protected void openNonDismissableDialog(final boolean isWaitingForTrackerToStop) {

        // A single-button dialog using the save_and_update label. The button either opens the
        // store and finishes, or clears the forced-update flag and asks for the tracker to be
        // stopped.
        Dialog nonDismissableDialog = DialogHelper.getAlert(this, getResources().getString(R.string.update_required), getResources().getString(R.string.update_required_message), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsVersiondialogShown = false;
                dialog.dismiss();
                if (!isWaitingForTrackerToStop) {
                    openLinkToStore();
                    finish();
                } else {
                    // Clearing the flag keeps onResume from showing this dialog again while the
                    // tracker is being stopped.
                    mSharedPreferences.setForcedUpdate(false);
                    BroadcastHelper.sendLocalBroadcst(
                            MapsToSnowApplication.getAppContext(),
                            "forced_update_stop_tracker",

                            null);
                }
            }
        },
                getResources().getString(R.string.save_and_update)).show();
        // It can be cancelled by back or outside touch only when not waiting for the tracker. In
        // that case, the dismiss listener below finishes the activity on any dismissal.
        if (isWaitingForTrackerToStop)
            nonDismissableDialog.setCancelable(false);
        nonDismissableDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isWaitingForTrackerToStop)
                    finish();
            }
        });
    }


    private void updateResortData() {

        CurrentState currentState = SessionManager.getCurrentState();

        // Because && binds tighter than ||, the ids update whenever the tracker is not running.
        // While it runs, they update only when branded info is present, so a running tracker keeps
        // its resort ids otherwise.
        if (currentState != null && currentState.getCurrentFullBrandedInfo() != null || !isTrackerRunning()) {
            setResortAreaInfo(currentState);
        }
    }

    // do not reset the resort info during tracking do to update
    private boolean isTrackerRunning() {
        int timerStatus = SessionManager.getTrackerTimerStatus();

        return (timerStatus == 1 || timerStatus == 3);
    }

    private void setResortAreaInfo(CurrentState currentState) {
        // For example, a resort with area_box_id 12 and no box gives resort 12 and area 12, while
        // a box with area_box_id 40 gives area 40 and resort 12. A null state or null resort sets
        // both to 0.
        if (currentState != null && currentState.getResort() != null) {
            mCurrentResortId = currentState.getResort().getInt("area_box_id");
            if (null != currentState.getBox())
                mCurrentAreaId = currentState.getBox().getInt("area_box_id");
            else
                mCurrentAreaId = mCurrentResortId;
        } else {
            mCurrentResortId = 0;
            mCurrentAreaId = mCurrentResortId;
        }
    }

    private void getQuestsForArea() {
        QuestDatabaseProcessor databaseprocessor = new QuestDatabaseProcessor();
        // Quests are looked up by the resort id, not the area id. For a logged-in user, quests
        // already notified are skipped. For example, quests 5, 6 and 7 with notified ids [6] add 5
        // and 7.
        List<Quest> quests = databaseprocessor.getQuestByAreaId(mCurrentResortId);
        mQuests.clear();
        if (quests != null && !quests.isEmpty()) {
            List<Integer> notifiedQuestIds = mProfileDatabaseProcessor.getNotifiedQuestIds(mLastUserId);

            // Tryout users (id 0 or less) and users with no notified ids get every quest for the
            // resort.
            if (mLastUserId <= 0 || notifiedQuestIds == null || notifiedQuestIds.isEmpty()) {
                mQuests.addAll(quests);
            } else {
                for (Quest quest : quests) {
                    if (!notifiedQuestIds.contains(quest.getId()))
                        mQuests.add(quest);
                }
            }
        }

        if (mQuests != null && !mQuests.isEmpty()) {

            // The selected quests are appended after any contests that filterContests has already
            // added.
            mNotificationItems.addAll(mQuests);
            mQuests.clear();
        }
    }


    /**
     * Considers only contests whose area ids contain the current resort id, for example areas [12,
     * 30] with resort 12. Logged-in users need a stored user row, a passing filterContest and no
     * earlier notification. Tryout users pass through filterContestForTryOutUser.
     */
    private void filterContests() {
        List<Contest> localContests = SessionManager.getLocalContests();
        if (localContests != null && !localContests.isEmpty()) {
            List<Integer> notifiedContestIds = mProfileDatabaseProcessor.getNotifiedContestsIds(mLastUserId);
            User user = mProfileDatabaseProcessor.getUserById(mLastUserId);

            for (Contest contest : localContests) {
                if (contest.getAreaIds().contains(mCurrentResortId)) {

                    if (mLastUserId > 0) {
                        if (notifiedContestIds != null && !notifiedContestIds.isEmpty()) {
                            if (user != null && !notifiedContestIds.contains(contest.getId()) && mDownloadContestsManager.filterContest(contest, user, false))
                                mNotificationItems.add(contest);
                        } else if (user != null && mDownloadContestsManager.filterContest(contest, user, false)) {
                            mNotificationItems.add(contest);
                        }
                    } else if (mDownloadContestsManager.filterContestForTryOutUser(contest)) {
                        mNotificationItems.add(contest);
                    }
                }
            }

        }
    }

    /**
     * Called by the check thread while it holds the notification lock. The posted Runnable takes
     * the same lock on the main thread, so it waits until the scan has released it. Any open
     * notification dialog is replaced by a new one.
     */
    private void showNotifications() {

        try {
            // When the activity is finishing or has no drawer, the collected items are discarded
            // instead of shown.
            if (isFinishing() || !showNavigationDrawer()) {
                mNotificationItems.clear();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (SessionManager.getNotificationLockObject()) {
                            if (mNotificationItems != null && !mNotificationItems.isEmpty()) {
                                closeNotificationFragment();
                                showNotificationFragment();
                                mNotificationItems.clear();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotificationFragment() {
        // The dialog gets the user id, the collected items and the locale from onCreate. Each time
        // it opens, an analytics event records the current resort id.
        mContestFragment = ContestNotificationFragment.newInstance(mLastUserId, mNotificationItems, mLocale, true);
        mContestFragment.show(mFragmentManager, "contest_notification_fragment_tag");

        MixPanelManager.trackNotificationOpenedEvent(mCurrentResortId);
    }

    /**
     * Prefers the dialog this instance showed. Otherwise it looks one up under the same tag in the
     * support fragment manager. dismissAllowingStateLoss also works after the state has been
     * saved.
     */
    private void closeNotificationFragment() {
        if (mContestFragment != null) {
            mContestFragment.dismissAllowingStateLoss();
            mContestFragment = null;
        } else {
            Fragment previousDialog = getSupportFragmentManager().findFragmentByTag("contest_notification_fragment_tag");
            if (previousDialog != null) {
                DialogFragment df2 = (DialogFragment) previousDialog;
                df2.dismissAllowingStateLoss();

            }

        }

    }

    /**
     * An open fragment refreshes itself. Otherwise true downloads user battles and false downloads
     * contests.
     */
    private void updateContestAsJoined(boolean userBattles) {
        if (mContestFragment != null)
            mContestFragment.updateJoinedContest();
        else {
            DownloadContestsManager downloadContestsManager = new DownloadContestsManager();
            if (userBattles)
                downloadContestsManager.downloadUserBattles(false);
            else
                downloadContestsManager.downloadContests(false);

        }
    }


    /**
     * Each call starts a new thread. The whole scan runs under the shared lock, so overlapping
     * calls run one after another, and each starts by clearing the list. Nothing is collected
     * while mCurrentAreaId is 0 or less.
     */
    private void checkForNotificationsInThread() {
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (SessionManager.getNotificationLockObject()) {
                    if (mNotificationItems != null)
                        mNotificationItems.clear();
                    else
                        mNotificationItems = new ArrayList<>();
                    if (mCurrentAreaId > 0) {
                        filterContests();
                        getQuestsForArea();
                        if (mNotificationItems != null && !mNotificationItems.isEmpty())
                            showNotifications();
                    }
                }
            }
        };


        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the hardware menu key here means it never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Requires a LoginButton with id login_button in the layout. On success, the progress dialog
     * shows and the profile request starts. A cancelled login is ignored, and an error shows an
     * alert with the exception message.
     */
    protected void initFacebook() {
        initFacebookButton();
        mFacebookButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                mProgressDialog.show();

                getUser(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {

                showAlert(exception);
            }

            private void showAlert(FacebookException exception) {
                new AlertDialog.Builder(BaseSlidingActivity.this)
                        .setTitle("Facebook Login Error")
                        .setMessage(exception.getMessage())
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }

        });
    }

    private void initFacebookButton() {
        Resources resource = getResources();

        mFacebookButton = (LoginButton) findViewById(R.id.login_button);
        // Requests the user_friends and email read permissions with a friends audience. The
        // padding comes from four dimension resources.
        mFacebookButton.setReadPermissions("user_friends", "email");
        mFacebookButton.setDefaultAudience(DefaultAudience.FRIENDS);

        mFacebookButton.setPadding
                (
                        (int) resource.getDimension(R.dimen.facebook_padding_left),
                        (int) resource.getDimension(R.dimen.facebook_padding_top),
                        (int) resource.getDimension(R.dimen.facebook_padding_right),
                        (int) resource.getDimension(R.dimen.facebook_padding_bottom)
                );
    }

    /**
     * Sends an asynchronous Graph "me" request for id, email, first_name and last_name. Its
     * callback runs the app login on a separate named thread, not on the thread that delivered the
     * callback.
     */
    private void getUser(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject userObject, GraphResponse response) {
                Runnable executeMeRequestAsyncRunnable = new Runnable() {
                    @Override
                    public void run() {
                        User user = new User();
                        JSONObject object = null;
                        try {
                            object = userObject;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Date accesTokenExpires = null;
                        try {
                            accesTokenExpires = accessToken.getExpires();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LoginFacebookUserRequest loginFacebookUserRequest;
                        try {
                            String accessTokenString = accessToken.getToken();
                            String email = null;
                            // A missing or empty email ends the login silently, before any request
                            // is built.
                            try {
                                email = object.getString("email");
                            } catch (Exception e1) {
                                return;
                            }
                            if (TextUtils.isEmpty(email))
                                return;

                            String facebookUserId = object.getString("id");
                            String firstName = null;
                            String surname = null;
                            // The names are optional. If first_name is absent, last_name is not
                            // read and both stay null; if only last_name is absent, the first name
                            // is kept.
                            try {
                                firstName = object.getString("first_name");
                                surname = object.getString("last_name");
                            } catch (Exception ignored) {
                            }
                            user.setValue("user_facebook", accessTokenString);
                            user.setValue("user_facebook_user_id", facebookUserId);
                            user.setValue("user_email", email);
                            user.setValue("user_first_name", firstName);
                            user.setValue("user_surname", surname);

                            LoginFacebookRequestData loginData = new LoginFacebookRequestData();
                            loginData.setFirstName(firstName);
                            loginData.setFbAccessToken(accessTokenString);
                            loginData.setFacebookId(facebookUserId);
                            loginData.setEmail(email);
                            loginData.setSurname(surname);
                            loginData.setFbAccessExpires(accesTokenExpires);

                            loginFacebookUserRequest = new LoginFacebookUserRequest(loginData);
                        } catch (Exception e) {
                            MelonLog.i("Error : ", "exception in facebook login : " + e);
                            return;
                        }

                        // The server response is handled with login type 1 together with the user
                        // built above. Nothing more happens here, whatever the result.
                        AuthenticateResponse loginFacebookResponse = (AuthenticateResponse) mLoginManager.getLoginResponse(loginFacebookUserRequest);

                        // 1 is the Facebook login type
                        if (loginFacebookResponse == null || !mLoginManager.handleLoginResponse(loginFacebookResponse, loginFacebookUserRequest.getHttpStatusCode(), 1, user))
                            return;
                    }
                };
                Thread executeMeRequestAsyncThread = new Thread(executeMeRequestAsyncRunnable);
                executeMeRequestAsyncThread.setName("executeMeRequestAsyncThread");
                executeMeRequestAsyncThread.start();
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. The flag is set to true whether or not the permission
        // was granted, and a denied or cancelled request also finishes the activity.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Helper.callRequestPermissionBool = true;
                } else {
                    Helper.callRequestPermissionBool = true;
                    finish();
                }
                break;
            }
        }
    }

}

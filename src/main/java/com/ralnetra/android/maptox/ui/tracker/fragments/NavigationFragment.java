/*
 * Drives a navigation drawer panel: it inflates the drawer layout, wires each button to a call on
 * the hosting activity, and keeps the resort name, icon, logo, last-sync text, sync spinner and
 * unsynced-session badges up to date. Updates come from a local broadcast receiver registered in
 * onCreateView and unregistered in onDestroy, from the image download callback, and from the
 * one-time view measurement, and each of these ends in updateResortData or the sync and badge
 * helpers. Branding images are decoded from a cache directory into an in-memory LRU cache sized
 * from the device memory class, and a file that is not on disk starts one background download per
 * URL. A manual sync is refused when no user is logged in or the tracker status is 1, 2 or 3;
 * otherwise it shows a progress dialog that a later sync-refresh broadcast dismisses.
 */
package com.ralnetra.android.maptox.ui.tracker.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.statemachine.CurrentState;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.ui.BaseResortProfileActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseFragment;
import com.ralnetra.android.maptox.ui.resorts.RegionProfileActivity;
import com.ralnetra.android.maptox.ui.resorts.ResortListActivity;
import com.ralnetra.android.maptox.ui.resorts.ResortProfileActivity;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.TextHelper;
import com.ralnetra.android.maptox.util.ViewSize;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends BaseFragment implements IDownloadedImageUpdater {

    /**
     * Pixel sizes measured from the logo and icon views once layout completes. They stay 0 until
     * then and are passed to the decoder as target sizes.
     */
    private int mResortLogoWidth;
    private int mResortLogoHeight;
    private int mResortIconWidth;
    private int mResortIconHeight;

    /**
     * Resort state copied out of the current state by setResortAreaInfo and sent as extras when a
     * resort or region profile is opened.
     */
    protected int mCurrentResortId;
    protected int mCurrentAreaId;
    protected int mResortAreaId;
    /**
     * True when the branded info has a non-empty resort logo URL. It decides where the resort
     * button goes and how the name and icon are shown.
     */
    private boolean mIsPremium;
    private boolean mIsRegion;
    private boolean mIsVisible;

    /**
     * URLs whose download has already been started. Each URL is requested at most once for the
     * life of this fragment, whatever the download's outcome.
     */
    private List<String> mAttemptToDownloadUrls;
    private Handler mHandler;

    /**
     * Decoded bitmaps keyed by image file name, not by URL, so different URLs that map to the same
     * file name share one entry.
     */
    private LruCache<String, Bitmap> mBitmaps;
    private INavigationActivity mNavigationActivity;

    private RelativeLayout mSyncLayout;
    private TextView mResortNameTextView;
    private ImageView mResortIconImageView, mResortLogoImageView, mSyncImageView, mTrackerConfigurationImageView;

    private String mLastSetResortLogo;
    private String mLastSetResortIcon;
    /**
     * Name currently shown. It starts as the default string, so the first setResortName(false)
     * call does not rewrite the text view.
     */
    private String mLastSetResortName;
    private String mResortDefaultName;
    private SharedPreferencesManager mSharedPrefsManager;
    private TextView mLastUpdateTextView;

    private TextView mUserProfileBadgeTextView;
    private TextView mSyncButtonBadgeTextView;
    private ImageView mSettingsImageView;
    private ProgressDialog mProgressDialog;

    private TrackerDatabaseProcessor mTrackerDatabaseProcessor;

    private final int RESORT_DEFAULT_ICON = R.drawable.resorts_icon_navi;
    private final int RESORT_DEFAULT_LOGO = R.drawable.m2s_logo_navi;
    /**
     * Each extra key present in the bundle triggers its own update, so one intent can ask for
     * several refreshes. Events are ignored once the activity is gone or finishing.
     */
    private final BroadcastReceiver onNotice = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("event_tracker_refresh_branded_info")) {
                updateResortData();
            }

            if (bundle.containsKey("event_sync_resfresh")) {
                // A sync-refresh event may carry a payload. Only the exact value
                // "internet_connection_error" marks the sync as failed for lack of a connection.
                Serializable event = bundle.getSerializable("event_sync_resfresh");
                boolean hasInternetConnection = true;
                if (event != null && event.equals("internet_connection_error")) {
                    hasInternetConnection = false;
                }

                // The sync ended either way: dismiss the progress dialog, refresh the last-sync
                // text and stop the spinner, then recount the unsynced sessions.
                updateSyncUI();
                setNotSyncedBadges();

                if (!hasInternetConnection)
                    showNoInternetConnectionToast();
            }

            if (bundle.containsKey("event_tracker_refresh_sessions")) {

                setNotSyncedBadges();
            }

            if (bundle.containsKey("event_sync_resfresh_start_anim")) {

                animateSyncImage();
            }

            if (bundle.containsKey("event_sync_resfresh_start_anim")) {

                animateSyncImage();
            }
        }
    };

    public NavigationFragment() {

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host activity must implement INavigationActivity, or this cast throws
        // ClassCastException at attach time. Every button handler calls through this reference.
        mNavigationActivity = (INavigationActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.drawer, container, false);

        // Fields must exist before initControls runs, because it calls setNotSyncedBadges, which
        // uses mTrackerDatabaseProcessor and mHandler, and setLastUpdateDate, which uses
        // mSharedPrefsManager.
        initFields();
        initControls(view);

        ActivityManager am = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        // The budget is one eighth of the per-app memory class, in bytes. A memory class of 64
        // gives 1024*1024*64/8 = 8388608 bytes, and sizeOf charges each bitmap its byte count
        // against that budget.
        int cacheSize = 1024 * 1024 * memClass / 8;
        mBitmaps = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        // Registered here but unregistered only in onDestroy, so it outlives a destroyed view
        // until the fragment itself is destroyed.
        registerLocalReceiver(onNotice);
        // The measurement callback runs the first updateResortData, so images are decoded only
        // after the target sizes are known.
        calculateImageViewSizes(view);

        // initControls has already called setLastUpdateDate, which clears any animation, so a sync
        // that is still running gets its spinner restarted here.
        if (SessionManager.isSyncInProgress()) {

            animateSyncImage();
        }

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Coming back to the screen restarts the spinner if a sync is still running.
        // animateSyncImage does nothing when an animation is already attached.
        if (SessionManager.isSyncInProgress()) {

            animateSyncImage();
        }
    }

    @Override
    public void onDestroy() {

        unregisterLocalReceiver(onNotice);
        dismissProgressDialog();
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void updateDownloadedImage(String imagePath) {

        // Moves onto the thread of the Handler created in initFields before touching views. It
        // reloads all branding, so setImage tries the decode again. The imagePath argument is not
        // used.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                updateResortData();
            }
        });
    }

    private void initFields() {

        mAttemptToDownloadUrls = new ArrayList<>();
        mHandler = new Handler();
        mSharedPrefsManager = new SharedPreferencesManager();
        // Text shown whenever no branded name applies.
        mResortDefaultName = this.getString(R.string.resorts);
        mLastSetResortName = mResortDefaultName;

        mTrackerDatabaseProcessor = new TrackerDatabaseProcessor();
    }

    private void initControls(View view) {

        // navigation panel elements
        mSyncLayout = (RelativeLayout) view.findViewById(R.id.sync_layout);
        mSyncImageView = (ImageView) view.findViewById(R.id.sync_refresh_icon);
        mLastUpdateTextView = (TextView) view.findViewById(R.id.last_sync_data_text);
        mResortNameTextView = (TextView) view.findViewById(R.id.resort_layout_text);
        mResortIconImageView = (ImageView) view.findViewById(R.id.resort_icon);
        mResortLogoImageView = (ImageView) view.findViewById(R.id.logo);
        mUserProfileBadgeTextView = (TextView) view.findViewById(R.id.drawer_user_profile_badge);
        mSyncButtonBadgeTextView = (TextView) view.findViewById(R.id.drawer_sync_button_badge);
        // Starts a background count at once. The result is posted back through mHandler, which is
        // why initFields must run first.
        setNotSyncedBadges();

        mSettingsImageView = (ImageView) view.findViewById(R.id.settings);
        mSettingsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mNavigationActivity.openSettings();
            }
        });

        mTrackerConfigurationImageView = (ImageView) view.findViewById(R.id.tracker_configuration);
        mTrackerConfigurationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationActivity.openTrackerSettings();
            }
        });

        RelativeLayout trackerButton = (RelativeLayout) view.findViewById(R.id.tracker_button);
        trackerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationActivity.openTracker();
            }
        });

        RelativeLayout resortButton = (RelativeLayout) view.findViewById(R.id.resort_button);
        resortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The host being a resort profile screen, no known resort (id 0), or a non-premium
                // resort all lead to the resort list. Otherwise the region or resort profile opens
                // for the current ids, and each of the three targets passes its own number to
                // openResorts.
                if (mNavigationActivity != null) {
                    if (mNavigationActivity instanceof BaseResortProfileActivity || (mCurrentResortId == 0) || !mIsPremium) {
                        Intent intent = new Intent(getActivity(), ResortListActivity.class);
                        intent.putExtra("show_title_navigation", false);
                        intent.putExtra("show_navigation_drawer", true);
                        mNavigationActivity.openResorts(intent, 1517);
                    } else {

                        if (getActivity() != null) {
                            if (mIsRegion) {
                                Intent intent = new Intent(getActivity(), RegionProfileActivity.class);
                                setIntentExtras(intent, true, true);
                                mNavigationActivity.openResorts(intent, 1526);
                            } else {
                                Intent intent = new Intent(getActivity(), ResortProfileActivity.class);
                                setIntentExtras(intent, true, true);
                                mNavigationActivity.openResorts(intent, 1521);
                            }
                        }
                    }
                }
            }
        });

        TextView contestsButton = (TextView) view.findViewById(R.id.contest);
        contestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mNavigationActivity.openContests();
            }
        });

        TextView questsButton = (TextView) view.findViewById(R.id.quest);
        questsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mNavigationActivity.openQuest();
            }
        });

        TextView userBattlesButton = (TextView) view.findViewById(R.id.user_battle);
        // Made visible in code regardless of the layout's own setting.
        userBattlesButton.setVisibility(View.VISIBLE);
        userBattlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mNavigationActivity.openUserBattles();
            }
        });

        TextView profileButton = (TextView) view.findViewById(R.id.your_profile);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationActivity.openUserProfile();
            }
        });

        TextView logbookButton = (TextView) view.findViewById(R.id.logbook);
        logbookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationActivity.openLogbook();
            }
        });

        TextView bmwQuestButton = (TextView) view.findViewById(R.id.bmw_quest);
        bmwQuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationActivity.openQuest();
            }
        });
        // Wired above but hidden, so this entry cannot be tapped.
        bmwQuestButton.setVisibility(View.GONE);

        mSyncLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records the click as an analytics event before the sync checks run.
                MixPanelManager.trackEvent(MixPanelManager.CLICK_SYNC_BUTTON);

                syncSessions();
            }
        });

        TextView adventureButton = (TextView) view.findViewById(R.id.adventure);
        // The layout may not contain an adventure entry, so the listener is attached only when the
        // view exists.
        if (adventureButton != null) {
            adventureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNavigationActivity.openAdventure();
                }
            });
        }

        // Shows the stored last-sync time and clears any spinner animation.
        setLastUpdateDate();
    }

    private void animateSyncImage() {

        MelonLog.i("sync", "received EVENT_SYNC_RESFRESH_START_ANIM mSyncImageView.getAnimation() " + (mSyncImageView.getAnimation() == null));
        if (mSyncImageView.getAnimation() == null) {

            // Rotates from 360 down to 0 degrees, one full turn every 1000 ms, repeating forever
            // with a linear interpolator so the speed stays even. The pivot is given relative to
            // the view's own size. The spin ends only when stopSyncImageAnimation runs.
            RotateAnimation anim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.45652175f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(1000);
            anim.setFillAfter(true);
            mSyncImageView.startAnimation(anim);
        }
    }

    private void stopSyncImageAnimation() {

        // Clearing the attached animation makes getAnimation() return null again, so the next
        // animateSyncImage call starts a fresh spin.
        mSyncImageView.setAnimation(null);
    }

    private void setIntentExtras(Intent intent, boolean showTitleNavigation, boolean showNavigationDrawer) {

        // current_tracking_resort_id gets the box id when a box exists and the resort id
        // otherwise. Both resort_id and parent_resort_id get the resort id.
        intent.putExtra("current_tracking_resort_id", mCurrentAreaId);
        intent.putExtra("resort_id", mCurrentResortId);
        intent.putExtra("parent_resort_id", mCurrentResortId);
        intent.putExtra("is_premium", mIsPremium);
        intent.putExtra("is_region", mIsRegion);
        intent.putExtra("is_visible", mIsVisible);
        intent.putExtra("show_title_navigation", showTitleNavigation);
        intent.putExtra("show_navigation_drawer", showNavigationDrawer);
    }

    private void setLastUpdateDate() {

        stopSyncImageAnimation();
        setLastUpdateDate(mSharedPrefsManager.getLastSyncTimestamp());
    }

    private void setLastUpdateDate(long lastSyncTimestamp) {

        // A timestamp of 0 means no sync was ever recorded. The text is hidden with INVISIBLE, so
        // it keeps its space in the layout.
        if (lastSyncTimestamp == 0) {
            mLastUpdateTextView.setVisibility(View.INVISIBLE);
        } else {

            String lastUpdateDate = TextHelper.getFormattedDate(lastSyncTimestamp);
            String lastUpdateDateMessage = "";
            // getString needs an attached fragment. When detached, the view is still made visible
            // but shows an empty string.
            if (!isDetached()) {
                lastUpdateDateMessage = String.format(getString(R.string.last_sync_your_data), lastUpdateDate);
            }
            mLastUpdateTextView.setText(lastUpdateDateMessage);
            mLastUpdateTextView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isTrackerRunning() {

        int currentStatus = SessionManager.getTrackerTimerStatus();
        // Only status codes 1 and 3 count as running here, while syncSessions also refuses to sync
        // on code 2.
        return currentStatus == 1 || currentStatus == 3;
    }

    private void updateResortData() {
        CurrentState currentState = SessionManager.getCurrentState();
        // Without branded info, the name and images reset to their defaults only while the tracker
        // is not running. During tracking, the last branding stays on screen.
        if (currentState == null || currentState.getCurrentFullBrandedInfo() == null) {
            if (!isTrackerRunning()) {
                setResortName(false);
                mResortIconImageView.setImageResource(RESORT_DEFAULT_ICON);
                mResortLogoImageView.setImageResource(RESORT_DEFAULT_LOGO);
            }
            return;
        }

        setResortAreaInfo(currentState);
        setResortBrandingData(currentState);
    }

    private void setResortAreaInfo(CurrentState currentState) {

        if (currentState.getResort() != null) {
            // Without a box, the area id falls back to the resort id. Without a resort, every id
            // resets to 0, and the resort button then opens the list.
            mCurrentResortId = currentState.getResort().getInt("area_box_id");
            mResortAreaId = currentState.getResort().getInt("area_box_resort_area_id");
            if (currentState.getBox() != null) {
                mCurrentAreaId = currentState.getBox().getInt("area_box_id");
            } else {
                mCurrentAreaId = mCurrentResortId;
            }
            mIsRegion = currentState.isRegion();
            mIsVisible = currentState.isVisible();
        } else {
            mCurrentResortId = 0;
            mCurrentAreaId = mCurrentResortId;
            mResortAreaId = 0;
            mIsRegion = false;
            mIsVisible = false;
        }
        // The caller has already checked that the branded info is non-null.
        mIsPremium = !TextUtils.isEmpty(currentState.getCurrentFullBrandedInfo().getResortLogoImage());
    }

    private void setResortBrandingData(CurrentState currentState) {

        boolean isTrackerIsRunning = isTrackerRunning();
        // A premium resort with a name shows that name. A premium resort without a name shows the
        // default unless the tracker is running, in which case the current text stays. A
        // non-premium resort always shows the default.
        if (mIsPremium) {
            if (!TextUtils.isEmpty(currentState.getCurrentFullBrandedInfo().getName())) {
                setResortName(currentState.getCurrentFullBrandedInfo().getName(), false);
            } else {
                setResortName(isTrackerIsRunning);
            }
        } else {
            setResortName(false);
        }

        String resortIconURL = currentState.getCurrentFullBrandedInfo().getPremiumImage();
        // A premium image URL wins. Otherwise premium resorts get a fixed premium icon, and others
        // get the default icon only when the tracker is not running.
        if (!TextUtils.isEmpty(resortIconURL)) {
            setImage(resortIconURL, mResortIconImageView, mResortIconWidth, mResortIconHeight, mLastSetResortIcon, RESORT_DEFAULT_ICON);
        } else if (mIsPremium) {
            mResortIconImageView.setImageResource(R.drawable.premium_resort_ilocation);
        } else if (!isTrackerIsRunning) {
            mResortIconImageView.setImageResource(RESORT_DEFAULT_ICON);
        }

        String resortLogoURL = currentState.getCurrentFullBrandedInfo().getResortLogoImage();
        // No logo URL always means the default logo, whatever the tracker status.
        if (!TextUtils.isEmpty(resortLogoURL)) {
            setImage(resortLogoURL, mResortLogoImageView, mResortLogoWidth, mResortLogoHeight, mLastSetResortLogo, RESORT_DEFAULT_LOGO);
        } else {
            mResortLogoImageView.setImageResource(RESORT_DEFAULT_LOGO);
        }
    }

    private void setResortName(boolean skipSetting) {

        // Writes the default only when it differs from what is shown. Passing true makes the call
        // a no-op.
        if (!skipSetting && (mLastSetResortName == null || !mLastSetResortName.equals(mResortDefaultName))) {
            mLastSetResortName = mResortDefaultName;
            mResortNameTextView.setText(mResortDefaultName);
        }
    }

    private void setResortName(String resortName, boolean skipSetting) {

        // Same rule as the default overload, comparing against the given name instead.
        if (!skipSetting && (mLastSetResortName == null || !mLastSetResortName.equals(resortName))) {
            mLastSetResortName = resortName;
            mResortNameTextView.setText(resortName);
        }
    }

    /**
     * Tried in order: an empty URL sets the default resource; a lastSetImage equal to the file
     * name skips all work; otherwise the memory cache, then a decode from disk at the measured
     * size, then a one-time download. While a download is pending, the view keeps its current
     * image until updateDownloadedImage runs again.
     */
    private void setImage(final String imageURL, ImageView imageView, int width, int height, String lastSetImage, int defaultImage) {

        if (TextUtils.isEmpty(imageURL)) {

            imageView.setImageResource(defaultImage);
            return;
        }

        // The cache key and the on-disk name are both derived from the URL.
        final String imageName = ImageUtils.getImageFileNameByDirByName(imageURL);
        if (TextUtils.isEmpty(lastSetImage) || !lastSetImage.equals(imageName)) {

            Bitmap imageBitmap = mBitmaps.get(imageName);
            if (imageBitmap != null) {

                imageView.setImageBitmap(imageBitmap);
            } else {

                imageBitmap = ImageUtils.decodeBitmapFromFile(ImageUtils.getImagePathNoExtension(imageName), width, height);
                if (imageBitmap != null) {
                    imageView.setImageBitmap(imageBitmap);
                    mBitmaps.put(imageName, imageBitmap);
                } else if (!mAttemptToDownloadUrls.contains(imageURL)) {
                    mAttemptToDownloadUrls.add(imageURL);
                    // The fragment is held only through a WeakReference, so a pending download
                    // does not keep it alive.
                    new DownloadImageManager(ImageUtils.getCacheDirPath(), imageURL, new WeakReference<IDownloadedImageUpdater>(this), imageName, true).start();
                }
            }
        }
    }

    private void calculateImageViewSizes(View view) {

        ViewSize.calculateViewSizes(view, new ViewSize.OnViewSize() {
            @Override
            public void onOnViewSizeMeasured(int height, int width) {
                // Only zero sizes are replaced, so later measurement callbacks keep the first
                // non-zero size.
                if (mResortLogoWidth == 0 || mResortLogoHeight == 0) {
                    mResortLogoHeight = mResortLogoImageView.getMeasuredHeight();
                    mResortLogoWidth = mResortLogoImageView.getMeasuredWidth();
                }
                if (mResortIconWidth == 0 || mResortIconHeight == 0) {
                    mResortIconWidth = mResortIconImageView.getMeasuredWidth();
                    mResortIconHeight = mResortIconImageView.getMeasuredHeight();
                }
                // The first branding refresh waits for this measurement.
                updateResortData();
            }
        });
    }

    private void syncSessions() {

        SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
        // Taps while a sync is already running do nothing at all.
        if (!SessionManager.isSyncInProgress()) {
            // A stored user id of 0 is treated as not logged in.
            if (sharedPrefs.getLastUserId() == 0) {
                Toast.makeText(getActivity(), getString(R.string.adventure_not_logged_in), Toast.LENGTH_LONG).show();
            } else {
                int trackerTimerState = SessionManager.getTrackerTimerStatus();
                // Syncing is blocked for status 1, 3 or 2; the dialog only informs the user and
                // the method returns without syncing.
                if (trackerTimerState == 1 ||
                        trackerTimerState == 3 ||
                        trackerTimerState == 2) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.no_sync_while_tracker_is_running_message)
                            .setTitle(R.string.no_sync_while_tracker_is_running_title)
                            .setIcon(R.drawable.icon_notifications);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // no sync while the tracker is active
                    return;
                }
                // One progress dialog is reused across taps. It is dismissed by updateSyncUI on
                // the sync-refresh broadcast, by the no-internet toast path, or in onDestroy.
                animateSyncImage();
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(getActivity());
                }
                mProgressDialog.show();

                new UnifiedSynchronizationManager().fullSync(true, null);
            }
        }
    }

    private void updateSyncUI() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        setLastUpdateDate();
    }

    private void updateBadgesUI(int notSyncedSessions) {

        // Both badges share one visibility. The count itself is never displayed, only whether it
        // is above zero.
        if (notSyncedSessions <= 0) {
            mUserProfileBadgeTextView.setVisibility(View.GONE);
            mSyncButtonBadgeTextView.setVisibility(View.GONE);
        } else {
            mUserProfileBadgeTextView.setVisibility(View.VISIBLE);
            mSyncButtonBadgeTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setNotSyncedBadges() {

        // The count query runs off the main thread, on a new named thread for every call, so each
        // badge refresh starts another thread. The result is posted back and dropped if the
        // activity is gone.
        final Runnable getData = new Runnable() {
            public void run() {

                final int notSyncedSessions = mTrackerDatabaseProcessor.getNotSyncedSessionsCount();
                // post results to UIThread
                mHandler.post(new Runnable() {
                    public void run() {

                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        updateBadgesUI(notSyncedSessions);
                    }
                });
            }
        };

        Thread getNotSyncedBadgesData = new Thread(getData);
        getNotSyncedBadgesData.setName("getNotSyncedBadgesDataThread");
        getNotSyncedBadgesData.start();
    }

    /**
     * Shared by onDestroy and the no-internet path. It checks isShowing so dismissing twice is
     * harmless.
     */
    private void dismissProgressDialog() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showNoInternetConnectionToast() {

        // Posted rather than run inline, so it runs after the current receiver call and its
        // updateSyncUI have finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

}

/*
 * Shows one adventure, looked up in the local database by the id passed in the intent, as a single
 * list. The list has a header with the title, texts, images and sponsorship logos, then one row
 * per action, then a footer that is also the sync button. Tapping an action reads its action items
 * and uses the first item's element string to open an invite, contest, pin group or marker screen.
 * Syncs and some child-screen results start a download, and a local broadcast receiver, active
 * only while the activity is resumed, rebuilds the list through setData and stops the spinner and
 * progress dialog. Images are decoded from cached files; a missing file starts a
 * DownloadImageManager, whose callback to updateDownloadedImage reapplies every image. initViews
 * must run before setData, because setData fills the header and footer views it inflates.
 */
package com.ralnetra.android.maptox.ui.adventure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.AdventureActionListAdapter;
import com.ralnetra.android.maptox.database.AdventureDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadContestsManager;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.models.ActionItemId;
import com.ralnetra.android.maptox.models.Adventure;
import com.ralnetra.android.maptox.models.AdventureAction;
import com.ralnetra.android.maptox.models.AdventureActionItem;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.adventure.actions.ActionInviteFriendsActivity;
import com.ralnetra.android.maptox.ui.adventure.actions.PinGroupActivity;
import com.ralnetra.android.maptox.ui.adventure.actions.marker.ActionMarkerActivity;
import com.ralnetra.android.maptox.ui.adventure.dialogs.AdventureFeedbackDialog;
import com.ralnetra.android.maptox.ui.adventure.dialogs.AdventureTutorialDialog;
import com.ralnetra.android.maptox.ui.contests.ContestInfoActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.ViewSize;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IDownloadedImageUpdater so that image downloads can hold the activity through a
 * WeakReference and call back when a file is ready.
 */
public class AdventureDetailsActivity extends BaseSlidingActivity implements IDownloadedImageUpdater {

    /**
     * Rebuilt on every setData call and handed to AdventureActionListAdapter as the rows between
     * header and footer.
     */
    List<AdventureAction> mActionsList;

    /**
     * Inflated once in initViews and added again as the first merged view each time setData builds
     * a new adapter.
     */
    RelativeLayout mHeader;
    TextView mHeaderText;
    TextView mSubtitleText;
    TextView mReadMoreButton;
    TextView mDescriptionText;
    TextView mFooterText;
    ImageView mSyncIcon;
    private ImageView mHeaderBackground;
    private ImageView mAdventureLogoView;
    private ImageView mBackgroundGradientImageView;
    /**
     * Created on the thread that runs initActivityContent; updateDownloadedImage posts to it so
     * image work runs there and not on the downloader's thread.
     */
    private Handler mHandler;
    private ImageView mSponsorshipLogo;
    private LinearLayout mSponsorshipLogoLayout;
    /**
     * The footer row itself is the click target for syncing; mFooterText and mSyncIcon are found
     * inside it.
     */
    RelativeLayout mFooterSyncButton;
    private RelativeLayout mPoweredByLayout;

    ListView mActionListView;

    /**
     * Both URLs are set in setData and read again whenever a size measurement or a finished
     * download reapplies the images.
     */
    private String mImageUrl;
    private String mLogoUrl;
    /**
     * These stay 0 until ViewSize reports a measurement, so any image decoded before that gets 0
     * as its target size.
     */
    private int mWidth;
    private int mHeight;
    private int mLogoWidth;
    private int mLogoHeight;
    AdventureDatabaseProcessor mAdventureDatabaseProcessor;
    int mAdventureId;

    /**
     * Set in initViews; openAlertDialog and enableListViewItemClick call runOnUiThread on it, so
     * they need initViews to have run.
     */
    private AdventureDetailsActivity mActivity;
    /**
     * The last tapped action; openPinGroupActivity reads its title and instructions after the tap
     * handler stores it.
     */
    AdventureAction mSelectedAdventureActionFromList;

    /**
     * Set by checkLocation and returned by showMapButton, so the map button depends on whether the
     * adventure has coordinates.
     */
    private boolean mShowMap = false;

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.adventure_action_list_view;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.adventure_details_actionbar_text;
    }

    @Override
    protected void initActivityContent() {

        // Get the intent
        mAdventureId = (int) getIntent().getExtras().getInt("adventure");
        // Every database read in this activity goes through this one processor.
        mAdventureDatabaseProcessor = new AdventureDatabaseProcessor();

        mHandler = new Handler();

        // Views must exist before the sync below, because syncSessions animates mSyncIcon and
        // shows dialogs tied to this activity.
        initViews();

        // A caller can pass "sync" as true to start a sync as soon as the screen opens; by default
        // no sync is started.
        if (getIntent().getBooleanExtra("sync", false)) {
            syncSessions();
        }

        mFooterSyncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncSessions();
            }
        });

        // Set onclick listener for action item buttons
        mActionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The merge adapter also returns the header and footer views, so the instanceof
                // check drops taps on those rows.
                Object itemClicked = parent.getItemAtPosition(position);
                if (itemClicked != null && itemClicked instanceof AdventureAction) {

                    mSelectedAdventureActionFromList = (AdventureAction) itemClicked;
                    if (mSelectedAdventureActionFromList != null) {
                        // Action items are read fresh from the database on each tap, and only the
                        // first item decides which screen opens.
                        List<AdventureActionItem> mActionItemList = mAdventureDatabaseProcessor.getActionItemsForActionId(mSelectedAdventureActionFromList.getId());
                        if (Helper.isNotEmpty(mActionItemList)) {
                            MelonLog.i("Adventure", "Action id: " + mSelectedAdventureActionFromList.getId() + " action item element: " + mActionItemList.get(0).getElement());
                            MelonLog.i("Adventure", "Action id: " + mSelectedAdventureActionFromList.getId() + " action item element: " + mActionItemList.get(0).getElement());

                            // The four checks are separate string comparisons on the same element;
                            // an element that matches none of "invitation", "contest", "pin" or
                            // "marker" opens nothing.
                            if (mActionItemList.get(0).getElement().equals("invitation")) {
                                // Tryout sessions only get a short toast and never reach the
                                // invite screen.
                                if (!(SessionManager.isTryout())) {

                                    if (ConnectionHelper.isInternetConnectionAvailable()) {
                                        Intent intent = new Intent(AdventureDetailsActivity.this, ActionInviteFriendsActivity.class);
                                        intent.putExtra("actionId", mSelectedAdventureActionFromList.getId());
                                        intent.putExtra("title", mSelectedAdventureActionFromList.getTitle());
                                        intent.putExtra("instructions", mSelectedAdventureActionFromList.getInstructions());
                                        startActivityForResult(intent, 1532);
                                    } else {
                                        Intent intent = new Intent(AdventureDetailsActivity.this, NoInternetConnectionActivity.class);
                                        intent.putExtra("title", mSelectedAdventureActionFromList.getTitle());
                                        startActivityForResult(intent, 1532);


                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.adventure_invite_friends_tryoutuser), Toast.LENGTH_SHORT).show();

                                }

                            }

                            // The contest screen is not opened directly; the contest is downloaded
                            // first, and startInfoActivity runs from the download callback.
                            if (mActionItemList.get(0).getElement().equals("contest")) {
                                openContestActivity(mActionItemList);
                            }

                            if (mActionItemList.get(0).getElement().equals("pin")) {
                                openPinGroupActivity(mActionItemList);
                            }

                            if (mActionItemList.get(0).getElement().equals("marker")) {
                                Intent intent = new Intent(AdventureDetailsActivity.this, ActionMarkerActivity.class);
                                intent.putExtra("actionId", mSelectedAdventureActionFromList.getId());

                                // The marker screen gets only the action id in its intent, so the
                                // adventure id is stored in shared preferences before it starts.
                                mSharedPreferences.setAdventureId(mAdventureId);
                                Log.i("test", "Set AdventureID " + mAdventureId);

                                startActivityForResult(intent, 1532);

                            }


                        } else MelonLog.i("Adventure", "No action items!");
                    }
                }
            }
        });

        mReadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdventureDetailsActivity.this, AdventureInformationActivity.class);
                intent.putExtra("adventureId", mAdventureId);
                startActivity(intent);
            }
        });

        // Runs last, after the views exist and the listeners are set, and fills the list for the
        // first time.
        setData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1532 && (resultCode == 1)) {
            downloadContestData();
        }
        if (requestCode == 1524 && (resultCode == Activity.RESULT_OK)) {
            downloadContestData();
        }
    }

    /**
     * Only the first linked element id is used as the contest id; nothing happens when the
     * database returns null. The list is cleared once the id has been read.
     */
    private void openContestActivity(List<AdventureActionItem> items) {

        int actionItemId = items.get(0).getId();
        List<ActionItemId> actionItemIdList = mAdventureDatabaseProcessor.getActionItemIdsByActionItemId(actionItemId);
        if(actionItemIdList != null) {
            downloadContestById(actionItemIdList.get(0).getElemntId());
            actionItemIdList.clear();
        }

    }

    /**
     * Collects every linked element id. Linked ids 4, 7 and 9 go to PinGroupActivity as the list
     * [4, 7, 9] under "ping_group_pin_ids". It starts without a request code, so returning from it
     * triggers no refresh.
     */
    private void openPinGroupActivity(List<AdventureActionItem> items) {

        int actionItemId = items.get(0).getId();
        List<ActionItemId> actionItemIdList = mAdventureDatabaseProcessor.getActionItemIdsByActionItemId(actionItemId);
        ArrayList<Integer> actionItemIdArrayList = new ArrayList<>();
        for(ActionItemId actionItemId1 : actionItemIdList) {
            actionItemIdArrayList.add(actionItemId1.getElemntId());
        }

        Intent intent = new Intent(AdventureDetailsActivity.this, PinGroupActivity.class);
        intent.putExtra("action_item_title", mSelectedAdventureActionFromList.getTitle());
        intent.putExtra("action_item_instruction", mSelectedAdventureActionFromList.getInstructions());
        intent.putIntegerArrayListExtra("ping_group_pin_ids", actionItemIdArrayList);



        startActivity(intent);
    }

    /**
     * Each call makes a new manager. A null contest is ignored, a server error is only logged, and
     * a missing connection shows the alert.
     */
    private void downloadContestById(long id) {
        DownloadContestsManager downloadContestsManager = new DownloadContestsManager();
        downloadContestsManager.downloadContestById(id);
        downloadContestsManager.setOnResponseListener(new DownloadContestsManager.IOnSingleContestResponse() {
            @Override
            public void onContestServerResponse(Contest contest) {
                if (contest != null) {
                    enableListViewItemClick();
                    startInfoActivity(contest);
                }
            }

            @Override
            public void onServerErrorResponse(int errorCode) {
                Log.i("test", "Server status code: " + errorCode);
            }

            @Override
            public void onNoInterConnectionResponse() {
                openAlertDialog();
            }
        });
    }

    /**
     * Posted through runOnUiThread so it works from whatever thread the download manager calls
     * back on.
     */
    private void openAlertDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getAlert(mActivity, getString(R.string.error), getResources().getString(R.string.noInternetConnection)).show();
            }
        });
    }

    /**
     * Also posted to the UI thread, since it is called from the contest download callback.
     */
    private void enableListViewItemClick() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActionListView.setEnabled(true);
            }
        });
    }


    /**
     * Uses request code 1524, so returning from the contest screen with RESULT_OK reloads the
     * adventure.
     */
    private void startInfoActivity(Contest aContest) {
        Intent intent = new Intent(this, ContestInfoActivity.class);
        intent.putExtra("contest", aContest);
        startActivityForResult(intent, 1524);
    }

    /**
     * Checks run in this order: no connection shows an alert; a sync already in progress does
     * nothing silently; a stored last user id of 0 shows a not-logged-in toast; tracker statuses
     * 1, 2 and 3 show a blocking dialog. Only then does the sync start. Success or failure is
     * reported back through adventuresDownloadedReceiver.
     */
    private void syncSessions() {
        if (!ConnectionHelper.isInternetConnectionAvailable()) {
            openAlertDialog();
            return;
        }
        if (!SessionManager.isSyncInProgress()) {
            if (mSharedPreferences.getLastUserId() == 0) {
                Toast.makeText(this, getString(R.string.adventure_not_logged_in), Toast.LENGTH_LONG).show();
            } else {

                int status = SessionManager.getTrackerTimerStatus();
                //sync must not be allowed when tracker is running
                if (status == 1 || status == 3 || status == 2) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.no_sync_while_tracker_is_running_message).setTitle(R.string.no_sync_while_tracker_is_running_title).setIcon(R.drawable.icon_notifications);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    animateSyncImage();
                    // The progress dialog is created on the first sync and reused after that; the
                    // receiver dismisses it.
                    if (mProgressDialog == null)
                        mProgressDialog = new ProgressDialog(AdventureDetailsActivity.this);
                    mProgressDialog.show();
                    UnifiedSynchronizationManager unifiedSynchronizationManager = new UnifiedSynchronizationManager();
                    unifiedSynchronizationManager.fullSync(true, null);

                }
            }
        }
    }

    /**
     * Spins the footer icon around its own centre from 360 down to 0 degrees, one
     * counter-clockwise turn every 1000 ms, repeating until it is cleared.
     */
    private void animateSyncImage() {
        MelonLog.i("sync", "received EVENT_SYNC_RESFRESH_START_ANIM mSyncImageView.getAnimation() " + (mSyncIcon.getAnimation() == null));
        // only animate if there's no other task running
        if (mSyncIcon.getAnimation() == null) {

            RotateAnimation rotateAnimation = new RotateAnimation(360, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);

            rotateAnimation.setDuration(1000);
            rotateAnimation.setFillAfter(true);
            mSyncIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * Clearing the animation makes getAnimation return null again, so the next sync passes the
     * guard in animateSyncImage.
     */
    private void stopSyncImageAnimation() {
        mSyncIcon.setAnimation(null);
    }

    /**
     * Header and footer are inflated with no parent because the merge adapter places them in the
     * list, while the list view itself comes from the content layout.
     */
    void initViews() {

        LayoutInflater inflater = getLayoutInflater();
        mHeader = (RelativeLayout) inflater.inflate(R.layout.adventure_detail_view_header, null);
        mFooterSyncButton = (RelativeLayout) inflater.inflate(R.layout.adventure_action_list_footer, null);
        mFooterText = (TextView) mFooterSyncButton.findViewById(R.id.subtitle);
        mSyncIcon = (ImageView) mFooterSyncButton.findViewById(R.id.action_icon);

        mHeaderText = (TextView) mHeader.findViewById(R.id.adventure_header_title);
        mSubtitleText = (TextView) mHeader.findViewById(R.id.adventure_header_subtitle);
        mDescriptionText = (TextView) mHeader.findViewById(R.id.adventure_header_description);
        mSponsorshipLogoLayout = (LinearLayout) mHeader.findViewById(R.id.powered_by_icons_layout);
        mPoweredByLayout = (RelativeLayout) mHeader.findViewById(R.id.powered_by_layout);
        mReadMoreButton = (TextView) mHeader.findViewById(R.id.read_more_text);
        mActionListView = (ListView) findViewById(R.id.adventure_action_list);

        mHeaderBackground = (ImageView) mHeader.findViewById(R.id.background_image);
        mAdventureLogoView = (ImageView) mHeader.findViewById(R.id.logo_icon);
        mBackgroundGradientImageView = (ImageView) mHeader.findViewById(R.id.background_gradient_image);

        mActivity = this;

        showAdventureTutorialDialog();
    }

    /**
     * Start adventureTutorialDialog, check from the SharedPreference if the user has seen the tutorials and open dialog if didn't
     */
    private void showAdventureTutorialDialog() {
        // Check if the user has allready seen the pages.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();

        // The viewed flag is set as soon as the dialog is shown, so closing it at once still
        // counts as viewed.
        if (!sharedPreferencesManager.getIsAdventureTutorialViewed()) {
            AdventureTutorialDialog adventureTutorialDialog = new AdventureTutorialDialog();
            adventureTutorialDialog.show(getSupportFragmentManager(), "adventure_tutorial_fragment_tag");
            sharedPreferencesManager.setIsAdventureTutorialViewed(true);
        }
    }

    /**
     * Rebuilds the whole list from the database. It runs at start and on every refresh broadcast,
     * and each run replaces the adapter. The adventure row for mAdventureId must exist, because
     * its getters are called without a null check.
     */
    void setData() {
        mActionsList = new ArrayList<>();

        Adventure adventure = mAdventureDatabaseProcessor.getAdventureById(mAdventureId);

        // Runs before the list is built; it may attach the map fragment and sets the flag that
        // showMapButton returns.
        checkLocation(adventure);

        if (Helper.isNotEmpty(mActionsList)) {
            mActionsList.clear();
        }
        mActionsList.addAll(mAdventureDatabaseProcessor.getActionsForAdventureId(mAdventureId));

        Log.i("test", "AdventureID: " + mAdventureId);

        mImageUrl = adventure.getTitleImageUrl();
        mLogoUrl = adventure.getLogoUrl();

        mHeaderText.setText(adventure.getTitle());
        mSubtitleText.setText(adventure.getSubtitle());
        mDescriptionText.setText(adventure.getDescription());

        MergeAdapter adapter = new MergeAdapter();

        adapter.addView(mHeader);

        // The memory class is the device's per-app heap limit in megabytes; it is passed on to the
        // row adapter.
        int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // With no actions, only the header and footer are merged.
        if (Helper.isNotEmpty(mActionsList))
            adapter.addAdapter(new AdventureActionListAdapter(this, mActionsList, memoryClass));



        // Images load asynchronously once the views are measured; the logos are decoded from cache
        // right away.
        calculateImageSizes();
        setSponsorshipLogos();

        String template = getString(R.string.adventure_sync_button_text);
        String hint = getString(R.string.adventure_sync_subtext_button_text);
        // The hint is HTML-escaped before it goes into the template, so markup in the template
        // renders while the hint's own characters stay literal. A hint of "A & B" becomes "A &amp;
        // B" and displays as "A & B".
        String show = TextUtils.htmlEncode(hint);

        String to = String.format(template, show);

        Spanned markedUp = Html.fromHtml(to);
        mFooterText.setText(markedUp);

        // if there are no actions, the divider must not be shown
        if (Helper.isNullOrEmpty(mActionsList)) {
            View divider = mFooterSyncButton.findViewById(R.id.footer_divider);
            divider.setVisibility(View.GONE);
        }

        adapter.addView(mFooterSyncButton);
        // A new adapter is set on every call, which replaces the list built before a refresh.
        mActionListView.setAdapter(adapter);
    }

    /**
     * The map is shown only when both coordinates are non-zero. Latitude 48.2 with longitude 0
     * gives no map.
     */
    private void checkLocation(Adventure adventure) {
        if (adventure.getLatitude() != 0 && adventure.getLongitude() != 0) {
            initMap();
            mShowMap = true;
        } else {
            mShowMap = false;
        }
    }

    @Override
    protected boolean showMapButton() {
        return mShowMap;
    }

    /**
     * The path argument is ignored. All three image groups are read from cache again, and any that
     * are still missing start new downloads. The isFinishing check skips work for a closing
     * activity.
     */
    @Override
    public void updateDownloadedImage(String localImagePath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AdventureDetailsActivity.this.isFinishing()) {
                    setAdventureImageImage();
                    setAdventureLogoImage();
                    setSponsorshipLogos();
                }
            }
        });
    }

    /**
     * Callbacks report height first, then width. The header background is sized from the gradient
     * image view, not from itself.
     */
    private void calculateImageSizes() {
        ViewSize.calculateViewSizes(mBackgroundGradientImageView, new ViewSize.OnViewSize() {
            @Override
            public void onOnViewSizeMeasured(int aHeight, int aWidth) {
                mHeight = aHeight;
                mWidth = aWidth;
                setAdventureImageImage();
            }
        });

        ViewSize.calculateViewSizes(mAdventureLogoView, new ViewSize.OnViewSize() {
            @Override
            public void onOnViewSizeMeasured(int aHeight, int aWidth) {
                mLogoHeight = aHeight;
                mLogoWidth = aWidth;
                setAdventureLogoImage();
            }
        });
    }

    /**
     * Reads the current URL and size fields, so it can be called again after a measurement or a
     * download.
     */
    private void setAdventureImageImage() {
        setAdventureImage(mHeaderBackground, mImageUrl, mWidth, mHeight);
    }

    private void setAdventureLogoImage() {
        setAdventureImage(mAdventureLogoView, mLogoUrl, mLogoWidth, mLogoHeight);

    }

    /**
     * Replaces mSponsorshipLogo with a new view on every call: 40 dp high, width wrapping the
     * image, and 10 dp of right padding to space logos in a row.
     */
    private void initSponsorshipLogo() {
        mSponsorshipLogo = new ImageView(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Helper.getPixelfromDensityPoint(40, getResources()));
        mSponsorshipLogo.setLayoutParams(params);
        mSponsorshipLogo.setAdjustViewBounds(true);
        mSponsorshipLogo.setPadding(0, 0, Helper.getPixelfromDensityPoint(10, getResources()), 0);
    }

    /**
     * The views are cleared first, so repeated calls from download callbacks do not add duplicate
     * logos. Each cached file becomes a new view, and each missing one starts a download whose
     * callback reruns this method. With three URLs of which two are cached, two logos show and one
     * download starts.
     */
    private void setSponsorshipLogos() {
        // Logos are decoded with a 20 dp square as the target size, which is smaller than the 40
        // dp views that show them.
        int logoHeight = Helper.getPixelfromDensityPoint(20, getResources());
        List<String> mSponsorshipLogoUrlList = mAdventureDatabaseProcessor.getUrlsByAdventureId(mAdventureId);
        if (Helper.isNullOrEmpty(mSponsorshipLogoUrlList))
            mPoweredByLayout.setVisibility(View.GONE);
        else {
            mPoweredByLayout.setVisibility(View.VISIBLE);
            mSponsorshipLogoLayout.removeAllViews();
            if (Helper.isNotEmpty(mSponsorshipLogoUrlList)) {
                for (String logoUrl : mSponsorshipLogoUrlList) {
                    initSponsorshipLogo();
                    String imageName = ImageUtils.getImageFileNameByDirByName(logoUrl);
                    Bitmap mBitmap = ImageUtils.decodeBitmapFromFile(ImageUtils.getImagePathNoExtension(imageName), logoHeight, logoHeight);
                    if (mBitmap != null) {
                        mSponsorshipLogo.setImageBitmap(mBitmap);
                        mSponsorshipLogoLayout.addView(mSponsorshipLogo);
                    } else {
                        new DownloadImageManager(ImageUtils.getCacheDirPath(), logoUrl, new WeakReference<IDownloadedImageUpdater>(AdventureDetailsActivity.this), imageName, true).start();
                    }
                }
            }
        }
    }

    /**
     * An empty URL does nothing. An ImageView whose file is cached shows the bitmap and returns
     * without a download. Any other case, whether the file is missing or the view is not an
     * ImageView, starts a download that later calls updateDownloadedImage.
     */
    @SuppressLint("NewApi")
    private void setAdventureImage(View aView, String aUrl, int aWidth, int aHeight) {

        if (!TextUtils.isEmpty(aUrl)) {
            String key = ImageUtils.getImageFileNameByDirByName(aUrl);
            Bitmap mBitmap = ImageUtils.decodeBitmapFromFile(ImageUtils.getImagePathNoExtension(key), aWidth, aHeight);
            if (aView instanceof ImageView) {
                if (mBitmap != null) {
                    ((ImageView) aView).setImageBitmap(mBitmap);
                    aView.setVisibility(View.VISIBLE);
                    return;
                }
            } else if (mBitmap != null) {
                BitmapDrawable ob = new BitmapDrawable(getResources(), mBitmap);
                // setBackground needs API 16, so older devices use setBackgroundDrawable; this
                // branch is why NewApi lint is suppressed.
                if (Build.VERSION.SDK_INT >= 16)
                    aView.setBackground(ob);
                else
                    aView.setBackgroundDrawable(ob);
            }
            new DownloadImageManager(ImageUtils.getCacheDirPath(), aUrl, new WeakReference<IDownloadedImageUpdater>(AdventureDetailsActivity.this), key, true).start();
        }
    }

    /**
     * The receiver is registered only while the activity is resumed, so refresh or error
     * broadcasts sent while it is paused do not reach it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerLocalReceiver(adventuresDownloadedReceiver);
    }

    @Override
    protected void onPause() {
        unregisterLocalReceiver(adventuresDownloadedReceiver);
        super.onPause();
    }

    /**
     * Both extras are checked on their own, so a single broadcast can carry a refresh and an error
     * together. The intent is expected to have extras.
     */
    private final BroadcastReceiver adventuresDownloadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                Bundle extras = intent.getExtras();
                // A refresh rebuilds the list, ends the sync indicators and may offer the feedback
                // dialog.
                if (extras.containsKey("event_adventure_refresh")) {
                    setData();
                    dismissProgressDialog();
                    stopSyncImageAnimation();
                    showAdventureFeedbackDialog();
                }
                // Progress and spinner are stopped on any error, but handleErrorResponse only acts
                // on a non-empty message.
                if (extras.containsKey("server_error_response")) {
                    String errorMessage = extras.getString("server_error_response");
                    if (!Helper.isStringNullOrEmpty(errorMessage)) {
                        handleErrorResponse(errorMessage);
                    }
                    dismissProgressDialog();
                    stopSyncImageAnimation();
                }
            }
        }
    };

    /**
     * Only the exact message "500" shows a toast; any other message is ignored. Calling dismiss
     * again is harmless because dismissProgressDialog checks isShowing.
     */
    private void handleErrorResponse(String aErrorResponse) {
        if (aErrorResponse.equals(String.valueOf(500))) {
            dismissProgressDialog();
            stopSyncImageAnimation();
            Toast.makeText(getApplicationContext(), "Something went wrong. Please try again later!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A dialog is dismissed only when it exists and is showing, and only while the activity is not
     * finishing.
     */
    private void dismissProgressDialog() {
        if (!isFinishing()) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected boolean isMapAnimationFullScreen() {
        return true;
    }

    /**
     * Places the map in R.id.map_placeholder with the action list below it, showing only the
     * adventure marker at zoom 15. The map starts hidden. showMarker takes longitude first, while
     * addMapFragment takes latitude first.
     */
    private void initMap() {
        setBellowMapView(mActionListView.getId());
        setViewBellowMapVisible(true);

        //Show Adventure marker on the map
        BaseMapFragment f = new BaseMapFragment();
        f.setRouteVisible(false);
        f.setMarkersVisible(true);
        f.setMapButtonsVisible(false);

        double latitude = 0;
        double longitude = 0;
        // Coordinates stay 0 for a non-positive id; otherwise they come from two separate database
        // reads.
        if (mAdventureId > 0) {
            latitude = mAdventureDatabaseProcessor.getAdventureById(mAdventureId).getLatitude();
            longitude = mAdventureDatabaseProcessor.getAdventureById(mAdventureId).getLongitude();
        }

        f.showMarker(true, longitude, latitude);
        addMapFragment(f, R.id.map_placeholder, latitude, longitude, 15.0f, true);
        setMapVisible(false);
    }

    /**
     * Offered only with a connection and when the database holds at least one started or completed
     * adventure.
     */
    private void showAdventureFeedbackDialog(){
        if(ConnectionHelper.isInternetConnectionAvailable() && Helper.isNotEmpty(mAdventureDatabaseProcessor.getStartedOrCompletedAdventures())) {
            AdventureFeedbackDialog fragment = new AdventureFeedbackDialog();
            fragment.show(getSupportFragmentManager(),"adventureFeedbackDialog");
        }
    }

    /**
     * Reloads the current adventure through the inherited download manager; the refresh broadcast
     * later rebuilds the list and dismisses this dialog.
     */
    private void downloadContestData() {
        mDownloadAdventuresManager.downloadAdventureThread(mAdventureId);
        mProgressDialog.show();
    }

    /**
     * Shows an alert with the tryout-user invitation message and the adventure title; its OK
     * button only dismisses it.
     */
    protected void noInvitationActionForTryoutUserAlert() {
    /* Create alert */
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.adventure_invite_friends_tryoutuser).setTitle(R.string.adventure_details_actionbar_text).setIcon(R.drawable.icon_notifications);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}

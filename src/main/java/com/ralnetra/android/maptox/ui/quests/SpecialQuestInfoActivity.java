/*
 * Shows a quest detail screen built on QuestInfoActivity, adds a prize and disclaimer footer, and
 * serves as a drawer navigation host. The drawer is hidden when the launching intent marks a start
 * from the pin list. While the screen is resumed, a refresh broadcast reloads the quest through
 * the inherited populateData. The overridden populateCollectedData keeps the progress dialog open
 * until the base class reports the quest as loaded, then fills the footer texts.
 */
package com.ralnetra.android.maptox.ui.quests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;

public class SpecialQuestInfoActivity extends QuestInfoActivity implements INavigationActivity {

    /**
     * Read before super.onCreate, so showNavigationDrawer has the intent value during base-class
     * setup; it is false when the extra is missing.
     */
    private boolean mIsStartedFromPinList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsStartedFromPinList = getIntent().getBooleanExtra("is_started_from_pin_list", false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerLocalReceiver(onNotice);
    }

    @Override
    protected void onPause() {
        unregisterLocalReceiver(onNotice);

        super.onPause();
    }

    @Override
    protected int getTitelBarText() {
        return R.string.bmw_quest;
    }

    @Override
    protected boolean showNavigationDrawer() {
        return !mIsStartedFromPinList;
    }

    @Override
    protected int getBehindContentViewId() {
        return R.layout.drawer;
    }

    @Override
    protected int getBehindContentId() {
        return R.id.drawer_layout;
    }

    @Override
    protected void initControls() {
        super.initControls();

        // The footer is made visible here, and populateQuestFooter sets its texts.
        mQuestPrizesFooterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1522 is the one openSettings uses. Because that method keeps this screen
        // open, the settings result is passed up with setResult and this screen then closes.
        // Results for other codes go to the base class.
        if (requestCode == 1522) {
            setResult(resultCode);
            finish();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private final BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) return;

            Bundle extras = intent.getExtras();
            // Only intents carrying "event_quest_refresh" reload the quest, through the inherited
            // populateData.
            if (extras.containsKey("event_quest_refresh")) {
                populateData();
            }
        }
    };

    @Override
    public void openTracker() {
        finish();
        overridePendingExitTransition();
    }

    @Override
    public void openResorts(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        finish();
    }

    @Override
    public void openContests() {
        Intent intent = new Intent(this, ContestOverviewActivity.class);
        startActivityForResult(intent, 1523);
        finish();
    }

    @Override
    public void openUserProfile() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivityForResult(intent, 1518);
        finish();
    }

    @Override
    public void openQuest() {
        // QuestOverviewActivity is started without extras, so it keeps its drawer and lists
        // sub-quests for super quest id 0.
        Intent intent = new Intent(this, QuestOverviewActivity.class);
        startActivityForResult(intent, 1525);
        finish();
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Settings is started without finishing this screen, so onActivityResult can receive its
        // result under 1522.
        startActivityForResult(intent, 1522);
    }

    @Override
    protected boolean populateCollectedData() {
        // The base result only decides the dialog: it is shown while the quest is not loaded and
        // dismissed once it is. The method fills the footer and returns true in both cases.
        boolean isQuestLoaded = super.populateCollectedData();

        if (!isQuestLoaded) {
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        populateQuestFooter();

        return true;
    }

    private void populateQuestFooter() {
        mPrize1TextView.setText(R.string.prize_1);
        mPrize2TextView.setText(R.string.prize_2);
        mPrize3TextView.setText(R.string.prize_3);
        mPrizeOtherTextView.setText(R.string.prize_other);
        mQuestDisclaimerTitleTextView.setText(R.string.disclaimer_capitalized);
        mQuestDisclaimerTextView.setText(R.string.disclaimer_text);
    }

    @Override
    public void openTrackerSettings() {
        Intent intent = new Intent(this, TrackerConfigurationActivity.class);
        // Tracker settings and the logbook both use request code 1530 and leave this screen open,
        // so onActivityResult passes their results to the base class.
        startActivityForResult(intent, 1530);
    }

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
        Intent intent = new Intent(this, AdventureOverviewActivity.class);
        startActivityForResult(intent, 1532);
        finish();
    }
}

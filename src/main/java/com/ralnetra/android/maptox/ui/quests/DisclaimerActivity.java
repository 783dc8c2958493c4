/*
 * Shows the disclaimer screen and records the user's acceptance, then hands off to a follow-up
 * quest screen. When the button is tapped, a tryout session only gets an error dialog. Any other
 * session has its answer stored locally under the last user id and, when online, sent through
 * SettingsManager; acceptance then opens the quest info screen. The navigation methods open other
 * screens, and most also close this one. onActivityResult closes this screen once settings or the
 * quest info screen returns, passing their result code back to whoever started it.
 */
package com.ralnetra.android.maptox.ui.quests;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.interfaces.ISettingSubmit;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SettingsManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;

public class DisclaimerActivity extends BaseSlidingActivity implements
        INavigationActivity {
    private Button mButton;
    private long mUserId;
    private SharedPreferencesManager mSharedPreferencesManager;

    // INFO: this variable is needed because we need to know if the drawer
    // should be active
    private boolean mIsStartedFromPinList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so showNavigationDrawer already sees the extra's value if the
        // base setup asks for it; a missing extra gives false, so the drawer is shown.
        mIsStartedFromPinList = getIntent().getBooleanExtra(
                "is_started_from_pin_list", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.disclaimer;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.disclaimer;
    }

    @Override
    protected boolean showNavigationDrawer() {
        // Launching from the pin list hides the drawer; every other launch shows it.
        return !mIsStartedFromPinList;
    }

    @Override
    protected int getBehindContentViewId() {
        return R.layout.drawer;
    }

    @Override
    protected int getBehindContentId() {
        return com.ralnetra.android.maptox.R.id.drawer_layout;
    }

    @Override
    protected void initActivityContent() {
        setContentView(getContentViewId());

        // #region get disclaimer choice
        mSharedPreferencesManager = new SharedPreferencesManager();
        // Kept in a field because the click handler later stores the answer under this id.
        mUserId = mSharedPreferencesManager.getLastUserId();
        // #endregion

        mButton = (Button) findViewById(R.id.disclaimerButton);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tryout sessions only see an error dialog; nothing is stored or sent for them.
                if (SessionManager.isTryout()) {
                    DialogHelper.getAlert(
                            DisclaimerActivity.this,
                            DisclaimerActivity.this.getResources().getString(
                                    R.string.error),
                            DisclaimerActivity.this.getResources().getString(
                                    R.string.try_out_disclaimer)).show();
                } else {
                    // The button always reports acceptance, so this path always stores choice 2
                    // and opens the quest screen.
                    setDisclaimerAnswer(mUserId, true);
                }
            }
        });
    }

    /**
     * Result should set from child activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1522 is the settings request and 1528 the quest info request; both forward the child's
        // result code and close this screen.
        if (requestCode == 1522
                || requestCode == 1528) {
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void openTracker() {
        finish();
        overridePendingExitTransition();
    }

    @Override
    public void openResorts(Intent intent, int requestCode) {
        // The new screen is started before this one finishes, so its result is not delivered back
        // here.
        startActivityForResult(intent, requestCode);
        finish();
    }

    @Override
    public void openContests() {
        Intent intent = new Intent(this, ContestOverviewActivity.class);
        startActivityForResult(intent,
                1523);
        finish();
    }

    @Override
    public void openUserProfile() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivityForResult(intent,
                1518);
        finish();
    }

    @Override
    public void openQuest() {
        Intent intent = new Intent(this, QuestOverviewActivity.class);
        startActivityForResult(intent, 1525);
        finish();
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Unlike most navigation methods, this keeps the screen open so the 1522 result can reach
        // onActivityResult.
        startActivityForResult(intent, 1522);
    }

    // #region Save disclaimer answer
    private void setDisclaimerAnswer(long user_id, boolean isChecked) {
        // 1 = rejected, 2 = accepted
        int choise = 1;
        if (isChecked) {
            // isChecked true maps to 2 (accepted), false leaves 1 (rejected).
            choise = 2;
        }
        // Saved locally first, whatever the connection state, so the choice is kept even when it
        // cannot be sent.
        mSharedPreferencesManager.setAcceptDisclaimer(user_id, choise);

        if (ConnectionHelper.isInternetConnectionAvailable()) {
            SettingsManager settingsManager = new SettingsManager(
                    new ISettingSubmit() {

                        @Override
                        public void onSettingSubmit(boolean isSuccess) {
                            // Dismissal is posted through mHandler and skipped once the activity
                            // is finishing; isSuccess does not change what happens.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            });

                        }
                    });

            // Only attempted when a connection is available; offline, only the local value is
            // kept.
            settingsManager.sendNewsletterDisclaimerChoise();
        }

        if (isChecked) {
            // Only an acceptance moves on; a rejection stays on this screen.
            openBMWQuest();
        }
    }

    private void openBMWQuest() {
        Intent intent = new Intent(this, SpecialQuestInfoActivity.class);

        // Quest id 5 is passed unchanged, and the pin-list flag is forwarded so the next screen
        // makes the same drawer decision.
        intent.putExtra("quest_id",
                5);
        intent.putExtra("is_started_from_pin_list",
                mIsStartedFromPinList);

        // Request 1528 makes this screen close when the quest info screen returns.
        startActivityForResult(intent,
                1528);
    }

	@Override
	public void openTrackerSettings() {
		Intent intent = new Intent(this, TrackerConfigurationActivity.class);
		// Stays open, and 1530 is not handled here, so its result goes to the superclass.
		startActivityForResult(intent, 1530);		
	}

	@Override
	public void openUserBattles() {
        Intent intent = new Intent(this, UserBattleOverviewActivity.class);
        // Starts the battles screen and closes this one; code 1529 is not handled locally.
        startActivityForResult(intent, 1529);
        finish();
    }

	@Override
	public void openLogbook() {
		Intent intent = new Intent(this, LogbookOverviewActivity.class);
		// Shares request code 1530 with the tracker settings screen and also leaves this screen
		// open.
		startActivityForResult(intent, 1530);		
	}

	@Override
    public void openAdventure() {
        Intent intent = new Intent(this, AdventureOverviewActivity.class);
        startActivityForResult(intent, 1532);
        finish();
    }
    
	// #endregion
}

/*
 * Fills the contests slot of the navigation drawer with a static teaser layout and loads no
 * contest data. It offers the same navigation callbacks as the contest overview: most targets are
 * started and this screen finishes, while settings, tracker settings and logbook open on top of
 * it. A settings result under 1522 is passed on and closes this screen.
 */
package com.ralnetra.android.maptox.ui.contests;

import android.content.Intent;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;

public class ContestTeaserActivity extends BaseSlidingActivity implements
        INavigationActivity {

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

    @Override
    protected int getContentViewId() {
        return R.layout.contest_teaser;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.menu_contests;
    }

    @Override
    protected void initActivityContent() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1522 is the request code openSettings uses; the settings result is handed on and the
        // teaser closes.
        if (requestCode == 1522) {
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void openTracker() {
        finish();
        // Closing the teaser returns to the tracker beneath it, using the exit transition.
        overridePendingExitTransition();
    }

    @Override
    public void openResorts(Intent intent, int requestCodeActivity) {
        startActivityForResult(intent, requestCodeActivity);
        // The resort screen is started and the teaser finished, so the result is not delivered
        // here.
        finish();
    }

    @Override
    public void openContests() {
        // The teaser already fills the contests slot, so choosing contests only toggles the
        // sliding menu.
        toggleMenu();
    }

    @Override
    public void openUserProfile() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivityForResult(intent, 1518);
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
        startActivityForResult(intent, 1522);
    }

    @Override
    public void openTrackerSettings() {
        Intent intent = new Intent(this, TrackerConfigurationActivity.class);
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

/*
 * Resort list screen with the navigation drawer. The base list calls onResortClick for a tapped
 * entry, which opens a region or resort profile and passes the row's ids and flags as extras. Some
 * drawer callbacks replace this screen by finishing after starting their target: contests,
 * profile, quests, battles and adventure. Others stack on top of it: settings, tracker settings
 * and logbook. When a screen started with request code 1522 returns, its result is copied onto
 * this activity, which then closes too.
 */
package com.ralnetra.android.maptox.ui.resorts;

import android.content.Intent;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.BaseResortListActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;

public class ResortListActivity extends BaseResortListActivity {

	@Override
	protected void onResortClick(int currentResortId, int areaId, int resortAreaId){
		// mIsRegion is the tapped row's, set by the list before this call.
		if (mIsRegion) {
			Intent intent = new Intent(this, RegionProfileActivity.class);
			setIntentExtras(intent, currentResortId, areaId, resortAreaId);
			// Request code 1526 is used for regions and 1521 for single resorts, the same pair
			// RegionProfileActivity uses when it opens nested entries.
			startActivityForResult(intent, 1526);
		} else {
			Intent intent = new Intent(this, ResortProfileActivity.class);
			setIntentExtras(intent, currentResortId, areaId, resortAreaId);
			startActivityForResult(intent, 1521);
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.ski_resorts;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.resorts;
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1522 is the code openSettings uses. Any result from settings therefore ends this screen
		// with that same result code, for example 5678, which SettingsActivity sets when
		// restarting at the splash screen. Other request codes go to the base handler.
		if(requestCode == 1522) {
			this.setResult(resultCode);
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
		// Nothing to do in here. Simply close SlidingMenu
		toggleMenu();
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
	protected boolean showNavigationDrawer() {
		return mShowNavigationDrawer;
	}

	/**
	 * areaId is sent as resort_id and resortAreaId as parent_resort_id. The three boolean flags
	 * are copied from this activity's fields at call time, not passed in.
	 */
	private void setIntentExtras(Intent intent, int currentResortId, int areaId, int resortAreaId){
		intent.putExtra("current_tracking_resort_id", currentResortId);
		intent.putExtra("resort_id", areaId);
		intent.putExtra("parent_resort_id", resortAreaId);
		intent.putExtra("is_premium", mIsPremium);
		intent.putExtra("is_region", mIsRegion);
		intent.putExtra("is_visible", mIsVisible);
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

/*
 * Profile screen for a single resort. It reuses the shared resort-profile base but, unlike the
 * region screen, adds no child list and ignores resort clicks. Only the drawer entries for
 * battles, logbook and adventure lead elsewhere from here.
 */
package com.ralnetra.android.maptox.ui.resorts;

import android.content.Intent;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.BaseResortProfileActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;

public class ResortProfileActivity extends BaseResortProfileActivity {

	@Override
	protected int getTitelBarText() {
		return R.string.resort;
	}

	@Override
	protected void initChildAreas() {}
	
	@Override
	protected void onResortClick(int currentResortId, int resortId){}

	@Override
	public void openUserBattles() {
		Intent intent = new Intent(this, UserBattleOverviewActivity.class);
		startActivityForResult(intent, 1529);
		// Battles and adventure finish this screen after starting their target, while logbook
		// keeps it underneath.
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

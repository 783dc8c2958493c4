/*
 * Profile screen for a region. It builds on the shared resort-profile base and adds a titled list
 * of related resorts, fed from the base's mChildResorts and shown through the base's merge
 * adapter. Tapping a listed entry opens either another region profile or a single resort profile,
 * chosen by mIsRegion. The drawer entries for battles, logbook and adventure start their overview
 * screens.
 */
package com.ralnetra.android.maptox.ui.resorts;

import android.app.ActivityManager;
import android.content.Intent;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.SkiResortsSubListAdapter;
import com.ralnetra.android.maptox.ui.BaseResortProfileActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;
import com.ralnetra.android.maptox.util.ViewHelper;

public class RegionProfileActivity extends BaseResortProfileActivity {

	/**
	 * Passed as each of the three numeric arguments of ViewHelper.listTitleLine, so changing it
	 * changes all three at once.
	 */
	private static final int LIST_TITLE_MARGIN = 10; // General listTitle layout

	// Adapter
	private SkiResortsSubListAdapter mSkiResortsAdapter;

	@Override
	protected int getTitelBarText() {
		return R.string.region;
	}
	
	@Override
	protected void initChildAreas() {
		
		// Title
		String listTitleText = getResources().getString(R.string.related_resorts_capitalized);
		addViewToMergAdapter(ViewHelper.listTitleLine(this, listTitleText, LIST_TITLE_MARGIN, LIST_TITLE_MARGIN, LIST_TITLE_MARGIN));

		// Related resorts
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The device's per-app memory class, in megabytes, is handed to the adapter together with
		// the child resorts and the base's handler.
		int memoryClass = activityManager.getMemoryClass();
		mSkiResortsAdapter = new SkiResortsSubListAdapter(this, mChildResorts, memoryClass, mHandler);
		mMergeAdapter.addAdapter(mSkiResortsAdapter);
	}
	
	@Override
	protected void onResortClick(int currentResortId, int resortId){
		// Regions reopen this same class with request code 1526, and single resorts open
		// ResortProfileActivity with 1521. Both get their extras from the inherited
		// setIntentExtras.
		if (mIsRegion) {
			Intent intent = new Intent(this, RegionProfileActivity.class);
			setIntentExtras(intent, currentResortId, resortId);
			startActivityForResult(intent, 1526);
		} else {
			Intent intent = new Intent(this, ResortProfileActivity.class);
			setIntentExtras(intent, currentResortId, resortId);
			startActivityForResult(intent, 1521);
		}
	}
	
	@Override
	public void openUserBattles() {
		Intent intent = new Intent(this, UserBattleOverviewActivity.class);
		startActivityForResult(intent, 1529);
		// Battles and adventure replace this screen, while openLogbook leaves it on the back
		// stack.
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

/*
 * Shows the pins of one logbook category without a navigation drawer, taking the category from the
 * launching intent's category extra. initActivityContent reads that extra first, then builds a
 * LogbookPinsFragment whose arguments carry the category and shows it in the empty layout.
 */
package com.ralnetra.android.maptox.ui.logbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.profile.ProfileGlobalPinsActivity;
import com.ralnetra.android.maptox.util.LogbookPinCategoryHelper;

public class LogbookPinsActivity extends BaseSlidingActivity {
private LogbookPinsFragment mLogbookPinsFragment;
	private Intent mIntent;
	private String mCategory;

	/**
	 * Starts the global pins screen on top of this one without finishing it.
	 */
	public void openLogbookCategoryPins() {
		startActivity(new Intent(this, ProfileGlobalPinsActivity.class));
	}

	@Override
	protected int getContentViewId() {
		return R.layout.empty_layout;
	}

	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}

	@Override
	protected int getTitelBarText() {
		// Returns a string resource id chosen from the category, so mCategory must already have
		// been read from the intent.
		return LogbookPinCategoryHelper.getLogbookPinCaterogyText(mCategory);
	}

	@Override
	protected void initActivityContent() {
		// mCategory is only read from the intent here. It must be set before the title, which
		// names the category, and before initSessionDetailsPinsFragment, which copies it into the
		// fragment arguments.
		mIntent = getIntent();
		mCategory = mIntent.getStringExtra("category");
		getTitelBarText();

		setLogbookCategoryActiobarText();

		initSessionDetailsPinsFragment();
		showFragment(mLogbookPinsFragment, "pin_list_fragment_tag", R.id.empty_layout);

		((SwipeRefreshLayout) findViewById(R.id.adventure_overview_srl)).setEnabled(false);
	}

	private void initSessionDetailsPinsFragment() {
		mLogbookPinsFragment = new LogbookPinsFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("show_loogbook_category_pin_list", true);
		// A missing extra leaves mCategory null, and that null is passed on to the fragment
		// unchanged.
		bundle.putString("category", mCategory);
		mLogbookPinsFragment.setArguments(bundle);
	}

}

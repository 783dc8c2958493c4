/*
 * Hosts the logbook screen. It is an activity with a navigation drawer whose content area holds
 * one SessionDetailsPinsFragment. On a first start that fragment is created with logbook
 * arguments; after a state restore it is fetched back from the FragmentManager. The saved-state
 * bundle kept in onCreate decides which path initActivityContent takes, and onSaveInstanceState
 * stores the fragment under the same key that the restore path reads. Most navigation callbacks
 * start the target activity for a result and then finish this one, so the logbook does not stay on
 * the back stack; opening the logbook only toggles the drawer, and tracker settings open on top
 * without finishing.
 */
package com.ralnetra.android.maptox.ui.logbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.profile.fragments.SessionDetailsPinsFragment;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;

public class LogbookOverviewActivity extends BaseSlidingActivity implements INavigationActivity {
	/**
	 * Held so onSaveInstanceState can hand this same instance to the FragmentManager; it is null
	 * until initActivityContent runs.
	 */
	private SessionDetailsPinsFragment mSessionDetailsPinsFragment;
	private Bundle mBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the saved state is already set if the base class
		// builds content during that call; it is null on a fresh start, which selects the
		// new-fragment path in initActivityContent.
		mBundle = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void openTracker() {
		// Going back to the tracker just closes this screen with the base class exit transition
		// instead of starting a new activity.
		finish();
		overridePendingExitTransition();
	}

	@Override
	public void openResorts(Intent resortIntent, int requestCode) {
		startActivityForResult(resortIntent, requestCode);
		finish();
	}

	@Override
	public void openContests() {
		Intent contestIntent = new Intent(this, ContestOverviewActivity.class);
		// Each target gets its own request code, but this activity finishes right after starting
		// it, so it will not itself receive the result.
		startActivityForResult(contestIntent, 1523);
		finish();
	}

	@Override
	public void openUserProfile() {
		Intent profileIntent = new Intent(this, UserProfileActivity.class);
		startActivityForResult(profileIntent, 1518);
		finish();
	}

	@Override
	public void openQuest() {
		Intent questIntent = new Intent(this, QuestOverviewActivity.class);
		startActivityForResult(questIntent, 1525);
		finish();
	}

	@Override
	public void openSettings() {
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		startActivityForResult(settingsIntent, 1522);
		finish();
	}

	@Override
	protected boolean showNavigationDrawer() {
		return true;

	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.empty_layout;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.logbook_header;
	}

	@Override
	protected void initActivityContent() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (mBundle != null) {
			// The key must match the one written in onSaveInstanceState; the restored fragment
			// keeps its own saved arguments, so initSessionDetailsPinsFragment is not needed on
			// this path.
			mSessionDetailsPinsFragment = (SessionDetailsPinsFragment) fragmentManager.getFragment(mBundle,
					"UserBattleOverviewActivity");
			showFragment(mSessionDetailsPinsFragment, "logbook_fragment_tag", R.id.empty_layout);

		} else {
			initSessionDetailsPinsFragment();
			showFragment(mSessionDetailsPinsFragment, "logbook_fragment_tag", R.id.empty_layout);
		}
		((SwipeRefreshLayout) findViewById(R.id.adventure_overview_srl)).setEnabled(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FragmentManager fm = getSupportFragmentManager();
		// putFragment needs the fragment to be currently added to this FragmentManager, otherwise
		// it throws IllegalStateException.
		fm.putFragment(outState, "UserBattleOverviewActivity", mSessionDetailsPinsFragment);
	}

	private void initSessionDetailsPinsFragment() {
		mSessionDetailsPinsFragment = new SessionDetailsPinsFragment();
		Bundle bundle = new Bundle();
		// The fragment is told to hide the global pin footer and to show the logbook header box.
		bundle.putBoolean("show_global_pin_footer", false);
		bundle.putBoolean("show_loogbook_header_box", true);
		mSessionDetailsPinsFragment.setArguments(bundle);
	}

	@Override
	public void openLogbook() {
		// This screen is already the logbook, so the call only opens or closes the navigation
		// drawer.
		toggleMenu();
	}

	@Override
	public void openTrackerSettings() {
		Intent trackerSettingsIntent = new Intent(this, TrackerConfigurationActivity.class);
		// Unlike the other targets, tracker settings open on top of this screen, and this activity
		// is not finished.
		startActivityForResult(trackerSettingsIntent, 1530);
		
	}

    @Override
    public void openUserBattles() {
        Intent profileIntent = new Intent(this, UserBattleOverviewActivity.class);
        startActivityForResult(profileIntent, 1529);
        finish();
    }

    @Override
    protected int getBehindContentId() {
        return R.id.drawer_layout;
    }

    @Override
    protected int getBehindContentViewId() {
        return R.layout.drawer;
    }

	@Override
	public void openAdventure() {
		Intent profileIntent = new Intent(this, AdventureOverviewActivity.class);
		startActivityForResult(profileIntent, 1532);
		finish();
	}
}

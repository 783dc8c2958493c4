/*
 * Hosts a GlobalPinsFragment in the empty layout under the pins title, with no navigation drawer.
 * Each initActivityContent call creates a fresh fragment and shows it under pin_list_fragment_tag,
 * then disables the inherited swipe-to-refresh view.
 */
package com.ralnetra.android.maptox.ui.profile;

import android.support.v4.widget.SwipeRefreshLayout;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.profile.fragments.GlobalPinsFragment;

/**
 * Activity for handle the display logic
 * to GlobalPinsFragment
 */
public class ProfileGlobalPinsActivity extends BaseSlidingActivity {

    /**
     * Set only in initActivityContent and null before it runs.
     */
    private GlobalPinsFragment mGlobalPinsFragment;

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.empty_layout;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.pins;
    }

    @Override
    protected void initActivityContent() {
        initSessionDetailsPinsFragment();
        showFragment(mGlobalPinsFragment, "pin_list_fragment_tag", R.id.empty_layout);
        //disable swipe to refresh
        ((SwipeRefreshLayout) findViewById(R.id.adventure_overview_srl)).setEnabled(false);
    }

    private void initSessionDetailsPinsFragment() {
        mGlobalPinsFragment = new GlobalPinsFragment();
    }
}

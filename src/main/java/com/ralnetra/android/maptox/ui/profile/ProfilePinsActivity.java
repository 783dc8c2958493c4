/*
 * Hosts a SessionDetailsPinsFragment in the empty layout and serves as its IPinListActivity,
 * opening the global pins screen on request. The fragment is built with the global pin footer
 * turned on and shown under pin_list_fragment_tag, and the inherited swipe-to-refresh view is then
 * disabled.
 */
package com.ralnetra.android.maptox.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPinListActivity;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.profile.fragments.SessionDetailsPinsFragment;

/**
 * Activity for handle the display logic
 * to SessionDetailsPinsFragment
 */
public class ProfilePinsActivity extends BaseSlidingActivity implements IPinListActivity {

    private SessionDetailsPinsFragment mSessionDetailsPinsFragment;

    @Override
    public void openGlobalPins() {
        // Unlike the session screen, this entry point logs the pin overview event before starting
        // ProfileGlobalPinsActivity.
        MixPanelManager.trackEvent(MixPanelManager.OPEN_PINOVERVIEW);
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
        return R.string.pins;
    }

    @Override
    protected void initActivityContent() {
        initSessionDetailsPinsFragment();
        showFragment(mSessionDetailsPinsFragment, "pin_list_fragment_tag", R.id.empty_layout);
        //disable swipe to refresh
        ((SwipeRefreshLayout) findViewById(R.id.adventure_overview_srl)).setEnabled(false);
    }

    private void initSessionDetailsPinsFragment() {
        mSessionDetailsPinsFragment = new SessionDetailsPinsFragment();
        Bundle pinsBundle = new Bundle();
        // True here, while ProfileSessionInfoActivity passes false, so only this screen asks the
        // fragment for the global pins footer.
        pinsBundle.putBoolean("show_global_pin_footer", true);
        mSessionDetailsPinsFragment.setArguments(pinsBundle);
    }
}

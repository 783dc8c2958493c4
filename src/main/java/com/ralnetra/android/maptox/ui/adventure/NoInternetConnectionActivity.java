/*
 * Shows the no-internet layout without a navigation drawer, with the action bar titled from the
 * intent's "title" extra.
 */
package com.ralnetra.android.maptox.ui.adventure;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;

public class NoInternetConnectionActivity extends BaseSlidingActivity
{

    @Override
    protected boolean showNavigationDrawer()
    {
        return false;
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.adventure_no_internet_connection_layout;
    }

    @Override
    protected int getTitelBarText()
    {
        return R.string.no_internet;
    }

    @Override
    protected void initActivityContent()
    {
        // The starting intent must carry extras, and the title comes from its "title" string.
        String titleName = getIntent().getExtras().getString("title");
        setActionBarTitleText(titleName);
    }

}

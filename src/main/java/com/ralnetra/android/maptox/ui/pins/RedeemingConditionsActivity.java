/*
 * Reuses the coupon details screen to show only the redeeming terms: after the inherited content
 * setup it shows the terms views and fills their texts, and it turns the button setup and
 * redeemNow into no-ops.
 */
package com.ralnetra.android.maptox.ui.pins;

import com.ralnetra.android.maptox.R;

public class RedeemingConditionsActivity extends BaseCouponDetailsActivity {

    // ***************************** On create setup *****************************
    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    // *********************************** Abstract setup ********************************
    @Override
    protected int getTitelBarText() {
        return R.string.redeeming_conditions;
    }

    @Override
    protected void initActivityContent() {
        super.initActivityContent();
        setReedemtermsViewsVisibility();
        fillReedemtermsTexts();
    }

    @Override
    protected void setButtonVisibilityAndText() {
        //not used for redeeming conditions
    }

    @Override
    protected void redeemNow() {
        //not used for redeeming conditions
    }
}

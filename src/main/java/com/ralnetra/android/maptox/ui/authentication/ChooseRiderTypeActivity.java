package com.ralnetra.android.maptox.ui.authentication;

import android.content.Intent;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.NewUserManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.MelonLog;

/**
 * Class that lets the user choose which rider type he is.
 * If a Rider type is selected then the origin is chosen
 * in Activity {@link ChooseOriginActivity}.
 * <br>
 * In any case when the origin and the user type are selected, the new user
 * manager is set in the {@link SessionManager} only for temporary. When the
 * user finish choosing data then the request is executed - look into
 * {@link ChooseOriginActivity#updateRiderTypeOriginOnServer()}
 */
public class ChooseRiderTypeActivity extends BaseSlidingActivity {

    /**
     * {@inheritDoc.}
     */
    @Override
    protected int getContentViewId() {
        return R.layout.choose_rider_type;
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected int getTitelBarText() {
        return R.string.choose_rider_title_navbar;
    }

    /**
     * This is the result obtained from opening the second activity,
     * {@link ChooseOriginActivity}. If only in case when a specific
     * request code is triggered this will be executed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        MelonLog.e("register", "ChooseRiderTypeActivity onActivityResult " + requestCode + " " + resultCode);
        if (requestCode == 1520) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition();
            }
        }
    }

    @Override
    protected void initActivityContent() {
        showActionBarBackArrow(false);
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // do nothing on back press
    }

    public void openOriginActivity(String riderType) {
        NewUserManager user = SessionManager.getNewRegisteredUser();
        if (user == null) {
            user = new NewUserManager();
        }
        user.setRiderType(riderType);
        SessionManager.setNewRegisteredUser(user);
        // open next activity (screen from the registration)
        Intent intent = new Intent(this, ChooseOriginActivity.class);
        startActivityForResult(intent, 1520);
    }

}

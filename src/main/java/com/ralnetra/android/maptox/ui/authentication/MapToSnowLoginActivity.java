package com.ralnetra.android.maptox.ui.authentication;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.LoginManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.DialogHelper;

/**
 * Activity responsible for triggering the login process and visually displayed
 * two text edits: for email and for password. Plus forgotten password text and
 * login action.
 * <br>
 * <p/>
 * Before the live log in performed it is checked that none of the text edits
 * is empty, but after that, if both are filed, the
 * {@link LoginManager#authenticateMapToSnow(String, String, int, boolean)}
 * method is called; otherwise an error is shown.
 */
public class MapToSnowLoginActivity extends BaseSlidingActivity {

    /**
     * layout give visual experience of a login button.
     * <b>this is initialised in {@link #initActivityContent()}</b>
     */
    private RelativeLayout mLoginActionLayout;

    /**
     * Layout that show on the screen "Forgotten password"
     * <b>this is initialised in {@link #initActivityContent()}</b>
     */
    private RelativeLayout mForgottenPasswordLayout;

    /**
     * Edit text field that receive the entered email
     */
    private EditText mEmailEditText;

    /**
     * Edit text field that contain the entered password
     */
    private EditText mPasswordEditText;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 1519) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Method responsible for initializing the values for all elements displayed
     * in the user interface:<br>
     * <br>- {@link #mPasswordEditText}<br>- {@link #mEmailEditText}<br>
     * - {@link #mLoginActionLayout}<br>- {@link #mForgottenPasswordLayout}
     */
    @Override
    protected void initActivityContent() {
        tryLogoutFacebookIfNeeded();
        initFacebook();
        MixPanelManager.trackEvent(MixPanelManager.OPEN_LOGIN_SCREEN_EVENT);
        // init user interface elements
        mLoginActionLayout = (RelativeLayout) findViewById(R.id.loginAction);
        mForgottenPasswordLayout = (RelativeLayout) findViewById(R.id.textForgottenPassword);
        mEmailEditText = (EditText) findViewById(R.id.editEmail);
        mPasswordEditText = (EditText) findViewById(R.id.editPassword);

        // user click login
        mLoginActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickSubmit();
            }
        });
        // user click forgotten password
        mForgottenPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callServerIntent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                startActivity(callServerIntent);
            }
        });
        // user is on the keyboard and clicked 'done'.
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buttonClickSubmit();
                }
                return false;
            }
        });
        mPasswordEditText.setFocusable(true);

    }

    /**
     * reset the handler reference
     */
    @Override
    protected void onDestroy() {

        mHandler = null;
        super.onDestroy();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.map_to_snow_login;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.login;
    }

    /**
     * User clicked the login button. Do login if user entered required data correctly.
     * Otherwise shows an alert dialog.
     */
    private void buttonClickSubmit() {
        // check and show error if necessary
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {

            if (email.equals("operator@sample.example")) {
                mSharedPreferences.setIsAdminUser(true);
            } else {
                mSharedPreferences.setIsAdminUser(false);
            }

            LoginManager loginManager = new LoginManager(this);
            loginManager.authenticateMapToSnow(email, password, 0, false);
        } else {

            DialogHelper.getAlert(this, getString(R.string.error), getString(R.string.wrongCredentials),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        }

    }

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }
}

/*
 * Collects the registration form into a NewUserManager, stores it in SessionManager and passes it
 * to RegisterManager. The outcome comes back through onRegistartionExecutor as an integer code.
 * Code 2 starts a login with the entered email and password, and the other known codes show an
 * error alert. onSettingSubmit reuses the same path by mapping a settings result to code 2 or 8.
 * isRequestInProgress and the progress dialog together block a second submit while one is pending.
 */
package com.ralnetra.android.maptox.ui.authentication;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IRegisterOnPostExecutor;
import com.ralnetra.android.maptox.interfaces.ISettingSubmit;
import com.ralnetra.android.maptox.manager.LoginManager;
import com.ralnetra.android.maptox.manager.NewUserManager;
import com.ralnetra.android.maptox.manager.RegisterManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.DialogHelper;

/**
 * Main responsible for registering a new user by collecting information from the register form.
 */
public class MapToSnowRegisterActivity extends BaseSlidingActivity implements IRegisterOnPostExecutor, ISettingSubmit {


    /**
     * Read twice: once when the user object is built, and again after reply code 2, when the same
     * text is used to log in.
     */
    private EditText mPasswordEditText;

    /**
     * Layout that acts as the register button
     * <b>this is initialised in {@link #initActivityContent()}</b>
     */
    private RelativeLayout mRegisterActionLayout;

    /**
     * Edit text field that receive the entered first name
     */
    private EditText mFirstNameEditText;

    /**
     * Edit text field that receive the entered last name
     */
    private EditText mLastNameEditText;

    /**
     * Edit text field that receive the entered email
     */
    private EditText mEmailEditText;

    /**
     * Edit text field that receive the entered confirmation password
     */
    private EditText mConfirmPasswordEditText;

    /**
     * check if a request is in progress already
     */
    private boolean isRequestInProgress;

    /**
     * {@inheritDoc.}
     */
    @Override
    protected int getContentViewId() {
        return R.layout.register_new_user;
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected int getTitelBarText() {
        return R.string.register;
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    /**
     * This is the result obtained from opening the second activity, {@link ChooseOriginActivity}.
     * If only in case when a specific request code is triggered this will be executed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only results tagged 1520 are handled here. RESULT_OK is passed on to this screen's
        // caller, but the screen finishes for any result code under 1520.
        if (requestCode == 1520) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            // Guards against a null dialog and one that is already hidden, so the dialog left open
            // by the register flow is closed before the activity finishes.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            finish();
        }
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected void initActivityContent() {
        tryLogoutFacebookIfNeeded();
        initFacebook();

        mFirstNameEditText = (EditText) findViewById(R.id.editFirstName);
        mLastNameEditText = (EditText) findViewById(R.id.editLastName);
        mEmailEditText = (EditText) findViewById(R.id.editEmail);
        mPasswordEditText = (EditText) findViewById(R.id.editPassword);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.editConfirmPassword);

        // Listeners are not attached here; onCreate attaches them after the base class has run.
        mRegisterActionLayout = (RelativeLayout) findViewById(R.id.registerAction);
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views used below are assigned only in initActivityContent, so they must already be
        // set by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        mRegisterActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickSubmit();
            }
        });

        mPasswordEditText.setFocusable(true);

        mConfirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the confirmation field submits just like the register button. Returning
                // false leaves the keyboard's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buttonClickSubmit();
                }
                return false;
            }
        });
        mConfirmPasswordEditText.setFocusable(true);
    }


    /**
     * Method collects the entered values and performs the main register method -
     * {@link RegisterManager#doRegister(NewUserManager)}.
     */
    private void buttonClickSubmit() {
        // Two guards: the flag covers the time before the dialog appears, and the isShowing check
        // covers the time after onRegistartionExecutor clears the flag but before its posted
        // runnable dismisses the dialog.
        if (!isRequestInProgress && !mProgressDialog.isShowing()) {
            isRequestInProgress = true;
            // The dialog cannot be cancelled, so the form stays blocked until
            // onRegistartionExecutor dismisses it on a reply.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            String firstName = mFirstNameEditText.getText().toString();
            NewUserManager newUser = new NewUserManager();
            newUser.setLoginType(0);
            newUser.setName(firstName);


            String lastName = mLastNameEditText.getText().toString();
            newUser.setSurname(lastName);

            String email = mEmailEditText.getText().toString();
            newUser.setEmail(email);

            String password = mPasswordEditText.getText().toString();
            newUser.setPassword(password);

            String passwordConfirm = mConfirmPasswordEditText.getText().toString();
            // The two passwords are not compared here. A mismatch reported back as code 7 shows
            // the noPasswordMatch alert.
            newUser.setfirmPassword(passwordConfirm);

            // The user is stored before the request is sent, so screens that read
            // SessionManager.getNewRegisteredUser, such as ChooseOriginActivity, see this data.
            SessionManager.setNewRegisteredUser(newUser);

            RegisterManager register = new RegisterManager(this);

            // The reply arrives through onRegistartionExecutor, because this activity is passed as
            // the IRegisterOnPostExecutor.
            register.doRegister(newUser);
        }
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    public void onRegistartionExecutor(final int regCode) {
        // The flag is cleared right away, even when the activity is finishing, so a later tap is
        // not blocked by a stale value.
        isRequestInProgress = false;
        if (!isFinishing()) {
            // UI work is posted through mHandler. isFinishing is checked again inside because the
            // activity can finish between the post and the run.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        Resources resource = getResources();
                        mProgressDialog.dismiss();
                        // Codes 0 to 9 each map to one branch. Any other value only dismisses the
                        // progress dialog and shows nothing.
                        switch (regCode) {
                            case 0: {
                                DialogHelper.getAlert(MapToSnowRegisterActivity.this, resource.getString(R.string.error),
                                        resource.getString(R.string.noInternetConnection)).show();
                                break;
                            }
                            case 1: {
                                DialogHelper.getAlert(MapToSnowRegisterActivity.this, resource.getString(R.string.error),
                                        resource.getString(R.string.serverNotResponding)).show();
                                break;
                            }
                            // The fields are read again here, not taken from the stored user
                            // object, so text edited after submitting would be what gets sent to
                            // the login.
                            case 2: {
                                // registration was successful
                                // login with the new account
                                String email = mEmailEditText.getText().toString();
                                String password = mPasswordEditText.getText().toString();
                                LoginManager loginManager = new LoginManager(MapToSnowRegisterActivity.this);
                                loginManager.authenticateMapToSnow(email, password, 0, true, true);
                                break;
                            }
                            case 3: {
                                DialogHelper.getAlert(MapToSnowRegisterActivity.this, resource.getString(R.string.error),
                                        resource.getString(R.string.invalidFirstName)).show();
                                break;
                            }
                            case 4: {
                                DialogHelper.getAlert(MapToSnowRegisterActivity.this, resource.getString(R.string.error),
                                        resource.getString(R.string.invalidLastName)).show();
                                break;
                            }
                            case 5: {
                                DialogHelper.getAlert(MapToSnowRegisterActivity.this, resource.getString(R.string.error),
                                        resource.getString(R.string.invalidEmail)).show();
                                break;
                            }
                            case 6: {
                                DialogHelper.getAlert(MapToSnowRegisterActivity.this, resource.getString(R.string.error),
                                        resource.getString(R.string.invalidPassword)).show();
                                break;
                            }
                            case 7: {
                                DialogHelper.getAlert(MapToSnowRegisterActivity.this, resource.getString(R.string.error),
                                        resource.getString(R.string.noPasswordMatch)).show();
                                break;
                            }
                            // Code 8 can come from the register request or from
                            // onSettingSubmit(false); both show the invalidToken alert.
                            case 8: {
                                DialogHelper.getAlert(MapToSnowRegisterActivity.this, resource.getString(R.string.error),
                                        resource.getString(R.string.invalidToken)).show();
                                break;
                            }
                            case 9: {
                                DialogHelper.getAlert(MapToSnowRegisterActivity.this, resource.getString(R.string.error),
                                        resource.getString(R.string.emailUsed)).show();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Method is called when setting and preferences to send request is done/failed. This is called to determine if the user should be logged automatically in
     * or the register form should take over again.
     */
    @Override
    public void onSettingSubmit(boolean isSetUserSuccessful) {
        // A settings success is treated like registration code 2, which logs in; a failure becomes
        // code 8. For example, onSettingSubmit(false) leads to onRegistartionExecutor(8) and the
        // invalidToken alert.
        if (!isFinishing()) {
            if (isSetUserSuccessful) {
                onRegistartionExecutor(2);
            } else {
                onRegistartionExecutor(8);
            }
        }
    }

}

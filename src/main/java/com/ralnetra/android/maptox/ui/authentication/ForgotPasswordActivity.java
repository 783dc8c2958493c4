package com.ralnetra.android.maptox.ui.authentication;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.ResetPasswordRequest;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.AuthenticatinHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.MelonLog;

/**
 * Activity that is responsible to give the user the possibility to request a
 * new password in case he can't remember his current. This is done by simple
 * sending a request to the server - {@link ResetPasswordRequest}
 */
public class ForgotPasswordActivity extends BaseSlidingActivity {

    /**
     * Layout that contain all the elements responsible for requesting new password
     */
    private RelativeLayout mPasswordRequestLayout;

    /**
     * Text for the current email of the user
     */
    private EditText mEmailEditText;

    /**
     * Entered email address
     */
    private String mEmail;


    /**
     * {@inheritDoc.}
     */
    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected void initActivityContent() {
        mPasswordRequestLayout = (RelativeLayout) findViewById(R.id.requestPassword);
        mEmailEditText = (EditText) findViewById(R.id.editEmail);
        mPasswordRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickSubmit();
            }
        });
        mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buttonClickSubmit();
                }
                return false;
            }
        });
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected int getContentViewId() {
        return R.layout.request_password_screen;
    }

    /**
     * {@inheritDoc.}
     */
    @Override
    protected int getTitelBarText() {
        return R.string.requestpassword;
    }

    /**
     * Method that is responsible to make correct checks before doing the real
     * sending of the request - if the entered email address is valid this
     * method will proceed further, otherwise it will inform the user that he
     * need to enter valid email before going further.
     */
    private void buttonClickSubmit() {
        try {
            mEmail = mEmailEditText.getText().toString();
            if (!AuthenticatinHelper.isEmailValid(mEmail)) {
                DialogHelper.getAlert(ForgotPasswordActivity.this,
                        getResources().getString(R.string.error), getResources().getString(R.string.invalidEmail)).show();
            } else {
                requestNewPassword();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Method that is responsible to sending the request to server through
     * {@link ServerCommunicator#sendRequest}
     */
    private void requestNewPassword() {
        mProgressDialog.show();
        Runnable saveRunnable = new Runnable() {
            public void run() {
                boolean isInternetConnectionAvailable = ConnectionHelper.isInternetConnectionAvailablePing();
                if (!isInternetConnectionAvailable) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                DialogHelper.getAlert(ForgotPasswordActivity.this,
                                        getString(R.string.error),
                                        getResources().getString(R.string.noInternetConnection)).show();
                            }
                        }
                    });
                    dissmissDialog();
                } else {
                    ServerCommunicator sc = ServerCommunicator.getInstance();
                    ResetPasswordRequest request = new ResetPasswordRequest(mEmail);
                    try {
                        sc.sendRequest(request);
                        ServerResponse response = request.getServerResponse();
                        if (response == null) {
                            showResetFailedAlert();
                        } else {
                            if (request.getHttpStatusCode() != 201) {
                                MelonLog.i("response error");
                                showResetFailedAlert();
                            } else {
                                MelonLog.i("response ok");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!isFinishing())
                                            DialogHelper.getAlert(ForgotPasswordActivity.this,
                                                    getResources().getString(R.string.passwordReset),
                                                    getResources().getString(R.string.checkEmailForNewPassword)).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showResetFailedAlert();
                    }
                    dissmissDialog();

                }
            }

        };
        Thread t = new Thread(saveRunnable);
        t.start();
    }

    /**
     * Shows the "reset failed" alert on the UI thread, unless the screen is finishing.
     */
    private void showResetFailedAlert() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing())
                    DialogHelper.getAlert(ForgotPasswordActivity.this,
                            getResources().getString(R.string.resetPasswordFailedTitle),
                            getResources().getString(R.string.resetPasswordFailedText)).show();
            }
        });
    }

    /**
     * Dismisses the  {@link #mProgressDialog}
     */
    private void dissmissDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing())
                    mProgressDialog.dismiss();
            }
        });
    }

}

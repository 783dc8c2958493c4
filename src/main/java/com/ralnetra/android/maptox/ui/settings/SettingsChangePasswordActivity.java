/*
 * Lets a signed-in user replace their password. The save row and the keyboard Done action on the
 * retype field both run changePassword, which checks, in order, the stored user, empty fields, the
 * new password's format, the old password and whether the retype matches. Only when all of these
 * pass does it show the progress dialog and send the new password through SettingsManager. The
 * result comes back through onSettingSubmit, which dismisses that dialog and either closes the
 * screen with a toast or shows an error alert that closes it on click.
 */
package com.ralnetra.android.maptox.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.ISettingSubmit;
import com.ralnetra.android.maptox.manager.SettingsManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.SplashTourScreenActivity;
import com.ralnetra.android.maptox.util.AuthenticatinHelper;
import com.ralnetra.android.maptox.util.DialogHelper;

public class SettingsChangePasswordActivity extends BaseSlidingActivity implements ISettingSubmit {

	private EditText mPasswordOldEditText;
	private EditText mPasswordNewEditText;
	private EditText mPasswordRetypeNewEditText;

	private RelativeLayout mSaveChangesLayout;

	/**
	 * Holds the new password from the last attempt that passed the format check. It is set before
	 * the old-password and retype checks, so it can hold a value that was never sent.
	 */
	private String mNewPassword;

	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.settings_change_password;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.password;
	}

	@Override
	protected void initActivityContent() {
		mPasswordOldEditText = (EditText) findViewById(R.id.passwordOldEdit);
		mPasswordNewEditText = (EditText) findViewById(R.id.passwordNewEdit);
		mPasswordRetypeNewEditText = (EditText) findViewById(R.id.passwordRetypeNewEdit);
		mSaveChangesLayout = (RelativeLayout) findViewById(R.id.changePasswordAction);

		mSaveChangesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePassword();
			}
		});

		// Only IME_ACTION_DONE submits and is reported as handled by returning true. Any other
		// action returns false, so the editor's default handling still applies.
		mPasswordRetypeNewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					changePassword();
					ret = true;
				}
				return ret;
			}

		});
	}

	@Override
	public void onSettingSubmit(boolean isSuccess) {
		// No dialog or toast is shown once the activity is finishing. runOnUiThread moves the
		// dialog dismissal and the toast or alert onto the UI thread, whichever thread delivers
		// the result.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					if (isSuccess) {
						Toast toast = Toast.makeText(SettingsChangePasswordActivity.this, SettingsChangePasswordActivity.this
								.getResources().getString(R.string.changed),
								Toast.LENGTH_LONG);
						toast.show();
						// Both outcomes end the activity: success right after the toast, failure
						// only once the alert's button is clicked.
						finish();
					} else
						DialogHelper.getAlert(SettingsChangePasswordActivity.this,
								SettingsChangePasswordActivity.this.getResources().getString(R.string.error),
								SettingsChangePasswordActivity.this.getResources().getString(R.string.settingUpdateFailed), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).show();
				}
			});
		}
	}

	private void changePassword() {
		int userId = mSharedPreferences.getLastUserId();
		// A last user id of 0 means no stored user, so the user is sent to the splash tour instead
		// of continuing.
		if (userId == 0) {
			// should not happen, so prevent an exception
			Intent intent = new Intent(getApplicationContext(), SplashTourScreenActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing splash instance in
			// the task rather than stacking a new one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			User user = mProfileDatabaseProcessor.getUserById(userId);
			if (user == null) {
				// should not happen, so prevent an exception
				Intent intent = new Intent(getApplicationContext(), SplashTourScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				// Empty fields are reported before any format check, so one alert covers all three
				// inputs.
				if (TextUtils.isEmpty(mPasswordOldEditText.getText()) || TextUtils.isEmpty(mPasswordNewEditText.getText()) || TextUtils.isEmpty(mPasswordRetypeNewEditText.getText())) {
					DialogHelper.getAlert(this, getResources().getString(R.string.error), getResources().getString(R.string.emptyInputFields)).show();
				} else {
					// The new password's format is checked before the old password is compared. An
					// invalid new password therefore gets the invalid-password alert even when the
					// old one is also wrong.
					if (AuthenticatinHelper.isPasswordValid(mPasswordNewEditText.getText().toString())) {
						String oldPassword = mPasswordOldEditText.getText().toString();
						mNewPassword = mPasswordNewEditText.getText().toString();
						String retypePassword = mPasswordRetypeNewEditText.getText().toString();
						// The old password must exactly equal the user's stored "user_password"
						// string. A mismatch stops here, before the retype check.
						if (!user.getString("user_password").equals(oldPassword)) {
							DialogHelper.getAlert(this, getResources().getString(R.string.error), getResources().getString(R.string.incorrectPassword)).show();
						} else if (!retypePassword.equals(mNewPassword)) {
							DialogHelper.getAlert(this, getResources().getString(R.string.error), getResources().getString(R.string.noPasswordMatch)).show();
						} else {
							// The progress dialog is shown before sending so that onSettingSubmit
							// has one to dismiss. An exception thrown here is only printed as a
							// stack trace.
							try {
								mProgressDialog.show();
								SettingsManager settings = new SettingsManager(this);
								settings.sendPassword(mNewPassword);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						DialogHelper.getAlert(this, getResources().getString(R.string.error), getResources().getString(R.string.invalidPassword)).show();
					}
				}
			}

		}
	}
}

/*
 * Shows the signed-in user's profile (name, email, rider type, home country), loaded from the
 * profile database, and lets the user cycle the rider type, open the home-country and
 * change-password screens, or delete the account. Rider-type taps are written to the local
 * database at once. Saving sends the profile settings through SettingsManager, which reports back
 * through onSettingSubmit. On failure, cancelChanges restores the rider type and country captured
 * in initActivityContent. Deletion goes through SettingsManager and onDeleteResponse, which on
 * success stops tracking, clears the user's local rows on a worker thread and returns to the
 * splash screen.
 */
package com.ralnetra.android.maptox.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.lorvidor.android.corelibrary.servercommunication.model.RiderType;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.CouponsDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDeleteAccount;
import com.ralnetra.android.maptox.interfaces.ISettingSubmit;
import com.ralnetra.android.maptox.manager.CountriesManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SettingsManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.SplashScreenActivity;
import com.ralnetra.android.maptox.util.DialogHelper;

public class SettingsProfileActivity extends BaseSlidingActivity implements ISettingSubmit, IDeleteAccount {

    private TextView mNameText;
    private RelativeLayout mRiderType;
    private TextView mRiderTypeText;
    private RelativeLayout mOrigin;
    private TextView mOriginText;
    private LinearLayout mChangePassword;
    private RelativeLayout mDeleteAccount;
    private CountriesManager mCountryManager;
    /**
     * Set when the rider-type or origin row is tapped; while true, back and home trigger a save
     * instead of leaving the screen.
     */
    private boolean mIsChanged;
    private boolean mIsRiderTypeChanged;
    /**
     * Rider type captured when the content is initialised, or the default when no user is found,
     * so that cancelChanges can write it back.
     */
    private String mRiderTypeValue;
    private boolean mIsOriginChanged;
    /**
     * Country name captured when the content is initialised ("unknown" when no user is found);
     * cancelChanges restores it.
     */
    private String mSelectedCountryNameValue;
    private TextView mUserEmail;

    /**
     * Reloaded in every onResume, so a country chosen in the home-country screen is shown on
     * return.
     */
    private User mUser;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item always saves. The home check that follows is a separate if, and the method
        // returns true for every item, handled or not.
        if (item.getItemId() == R.id.action_save) {
            saveChanges();
        }

        if (item.getItemId() == android.R.id.home) {
            // Home saves only after a row was tapped. The activity then stays open until
            // onSettingSubmit finishes it or the user cancels.
            if (mIsChanged) {
                saveChanges();
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the views whenever the screen comes back from a child activity such as the
        // country picker or password screen.
        initUserData();
    }

    @Override
    public void onBackPressed() {
        // Like home, back leaves only when nothing was tapped; otherwise the save result decides
        // whether the activity closes.
        if (mIsChanged) {
            saveChanges();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.settings_profile;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.settingsOverviewYourAccount;
    }

    @Override
    protected boolean showSaveSettingsButton() {
        return true;
    }

    @Override
    protected void initActivityContent() {
        mCountryManager = new CountriesManager();
        mNameText = (TextView) findViewById(R.id.nameValueText);
        mRiderType = (RelativeLayout) findViewById(R.id.riderTypeButton);
        mRiderTypeText = (TextView) findViewById(R.id.riderTypeValueText);
        mOrigin = (RelativeLayout) findViewById(R.id.originButton);
        mOriginText = (TextView) findViewById(R.id.originValueText);
        mChangePassword = (LinearLayout) findViewById(R.id.changePasswordButton);
        mDeleteAccount = (RelativeLayout) findViewById(R.id.deleteAccountAction);
        mUserEmail = (TextView) findViewById(R.id.emailValueText);

        initClicks();

        if (mSharedPreferences.getLastUserLoginType() == 1) {
            mChangePassword.setVisibility(View.GONE);
        }

        // The user must be loaded before getSelectedCountryName is called, because that method
        // falls back to "unknown" when mUser is null.
        mUser = mProfileDatabaseProcessor.getUserById(mSharedPreferences.getLastUserId());
        mSelectedCountryNameValue = getSelectedCountryName();
        if (mUser != null) {
            mRiderTypeValue = mUser.getString("user_rider_type");
        } else {
            mRiderTypeValue = RiderType.getDefaultRiderType();
        }
    }

    private void initClicks() {
        mRiderType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickRiderType();
                // The flags are set even when mUser is null and nothing was written, so back will
                // still trigger a save.
                mIsChanged = true;
                mIsRiderTypeChanged = true;
            }
        });

        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickChangePassword();
            }
        });

        mOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickOrigin();
                // The flags are set when the picker opens, before any country is chosen, so
                // cancelling the picker still counts as a change.
                mIsChanged = true;
                mIsOriginChanged = true;
            }
        });

        mDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickDeleteAccount();
            }
        });
    }

    private void buttonClickRiderType() {
        if (mUser != null) {
            // The next type is derived from the value stored in mUser, which
            // buttonClickChangeRiderType updates, so repeated taps cycle through the types.
            String newRiderType = RiderType.getNextRiderType(mUser.getString("user_rider_type"));
            buttonClickChangeRiderType(newRiderType);
        }
    }

    private void buttonClickChangeRiderType(String newRiderType) {
        if (mUser != null) {
            try {
                // The model, then the label, then the database are updated. A
                // ColumnNotFoundException from setValue skips both the label and the database
                // write.
                mUser.setValue("user_rider_type", newRiderType);
                setRiderTypeButtonsState(RiderType.getRiderTypeNameResource(newRiderType));
                mProfileDatabaseProcessor.updateRyderType(newRiderType);
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void buttonClickChangePassword() {
        Intent intent = new Intent(this, SettingsChangePasswordActivity.class);
        startActivity(intent);
    }

    private void buttonClickOrigin() {
        Intent intent = new Intent(this, SettingsHomeCountryActivity.class);
        startActivity(intent);
    }

    private void buttonClickDeleteAccount() {
        // Confirmation dialog. The delete button starts the deletion and shows a non-cancelable
        // progress dialog that stays up until onDeleteResponse dismisses it.
        DialogHelper.getTwoButtonAlert(this,
                R.string.deleteAccountTitle,
                R.string.deleteAccountDescription,
                R.string.delete, R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsManager settings = new SettingsManager((IDeleteAccount) SettingsProfileActivity.this);
                        settings.deleteAccount();

                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void initUserData() {
        // When no user is found, the views keep whatever they showed before.
        mUser = mProfileDatabaseProcessor.getUserById(mSharedPreferences.getLastUserId());
        if (mUser != null) {
            setUserName();
            setRiderTypeButtonsState(RiderType.getRiderTypeNameResource(mUser.getString("user_rider_type")));
            mOriginText.setText(getSelectedCountryName());
            setEmailAddress();
        }
    }

    private String getSelectedCountryName() {
        return mUser == null ? "unknown" : mCountryManager.getSelectedCountryName(mUser.getString(
                "user_home_country"));
    }

    private void setRiderTypeButtonsState(int riderType) {
        mRiderTypeText.setText(riderType);
    }

    private void setUserName() {
        StringBuilder userName = new StringBuilder();
        String firstName = mUser.getString("user_first_name");
        String surname = mUser.getString("user_surname");

        // For first name "A" and surname "B" this builds "A B". With only "A" it builds "A " with
        // a trailing space. With only "B" it builds "B".
        if (!TextUtils.isEmpty(firstName)) {
            userName.append(firstName).append(" ");
        } else {
            userName.append("");
        }
        if (!TextUtils.isEmpty(surname)) {
            userName.append(surname);
        }

        if (userName != null) {
            mNameText.setText(userName);
        }
    }

    private void setEmailAddress() {
        mUserEmail.setText(mUser.getEmailAddress());
    }

    @Override
    public void onSettingSubmit(final boolean isSuccess) {
        // The callback may arrive off the main thread, so the UI work is posted with
        // runOnUiThread. Nothing happens once the activity is finishing.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mProgressDialog.dismiss();

                    if (isSuccess) {
                        Toast toast = Toast.makeText(SettingsProfileActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                    } else {

                        // Retry dialog: the positive button opens Wi-Fi settings and keeps the
                        // edits flagged; the negative button reverts them through cancelChanges.
                        DialogHelper.getYesCancelAlert(
                                SettingsProfileActivity.this,
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.settingUpdateFailed),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        openInternetSettings();
                                    }
                                },
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        cancelChanges();
                                    }
                                }).show();

                    }
                }
            });
        }
    }

    @Override
    public void onDeleteResponse(final String errorMessage) {
        // A null error message means the deletion succeeded.
        if (errorMessage != null) {
            if (!isFinishing()) {
                mProgressDialog.dismiss();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        String description;
                        // The two known server codes get specific messages; any other string shows
                        // the generic error.
                        if (errorMessage.equals("AUTHENTICATION_WRONG_CREDENTIALS")) {
                            description = getResources().getString(R.string.incorrectPassword);
                        } else if (errorMessage.equals("internet_connection_error")) {
                            description = getResources().getString(R.string.noInternetConnection);
                        } else {
                            description = getResources().getString(R.string.errorOccured);
                        }

                        DialogHelper.getAlert(
                                SettingsProfileActivity.this,
                                getResources().getString(R.string.error),
                                description).show();
                    }
                });
            }
        } else {
            // On success, tracking is stopped and its timer status reset before any local data is
            // removed.
            stopService(new Intent(this, TrackingService.class));

            SessionManager.setTrackerTimerStatus(0);

            // The id is read here on the calling thread, before the worker clears the session user
            // data.
            final int userId = SessionManager.getUserToken().getId();

            Runnable clearUserDataRunnable = new Runnable() {

                @Override
                public void run() {
                    // delete all trackers
                    TrackerDatabaseProcessor trackerDBProcessor = new TrackerDatabaseProcessor();
                    CouponsDatabaseProcessor couponDatabaseProcessor = new CouponsDatabaseProcessor();
                    QuestDatabaseProcessor questDatabaseProcessor = new QuestDatabaseProcessor();
                    // Rows are removed in this order: trackers, coupons, awardings, completed
                    // tasks, the profile row, and finally the stored current user. The UI step is
                    // posted only after all of them.
                    trackerDBProcessor.deleteUserTrackers(userId);

                    // delete all reward packages
                    couponDatabaseProcessor.deleteCouponByUserId(userId);
                    couponDatabaseProcessor.deleteAwardingByUserId(userId);
                    questDatabaseProcessor.deleteCompletedTasksByUserId(userId);

                    // delete user data
                    mProfileDatabaseProcessor.deleteUserById(userId);

                    deleteSessionManagerUserData();

                    // The runnable runs on a separate thread, so the navigation and toast are
                    // posted back through mHandler.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                mProgressDialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                                startActivity(intent);
                                // Result code 5678 is returned to whichever activity started this
                                // screen.
                                setResult(5678);
                                Toast.makeText(getApplicationContext(), getApplicationContext().getResources()
                                        .getString(R.string.account_deleted), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                }
            };

            // Runs on the calling thread, before the clearing thread is started.
            tryLogoutFacebookIfNeeded();

            // When the activity is already finishing, the local data is not cleared at all.
            if (!isFinishing()) {
                Thread thread = new Thread(clearUserDataRunnable);
                thread.start();
            }
        }

    }

    private void deleteSessionManagerUserData() {
        // Passes the shared-preferences wrapper to removeCurrentUser as the last deletion step.
        removeCurrentUser(mSharedPreferences);
    }

    public void saveChanges() {
        // The progress dialog stays up until onSettingSubmit dismisses it.
        mProgressDialog.show();
        SettingsManager settings = new SettingsManager((ISettingSubmit) this);
        settings.sendProfileSettings();
    }

    public void cancelChanges() {
        if (mIsRiderTypeChanged) {
            // Reuses the tap path, so the model, the label and the database all get the captured
            // value.
            buttonClickChangeRiderType(mRiderTypeValue);
            mIsRiderTypeChanged = false;
        }

        if (mIsOriginChanged) {
            // The captured country name is passed to getCountryCodeByIndex, and the resulting code
            // is written back to the profile database.
            String countryCode = mCountryManager.getCountryCodeByIndex(mSelectedCountryNameValue);
            mProfileDatabaseProcessor.updateCountryCode(countryCode);
            mOriginText.setText(mSelectedCountryNameValue);
            mIsOriginChanged = false;
        }

        // After reverting, back and home leave the screen without saving.
        mIsChanged = false;
    }

    public void openInternetSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Opens Wi-Fi settings with request code 1123. Because mIsChanged is left set, the next
        // back press retries the save.
        startActivityForResult(intent, 1123);
    }
}

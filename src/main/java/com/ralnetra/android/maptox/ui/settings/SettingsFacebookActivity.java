/*
 * Edits the Facebook posting mode and the compare-with-friends flag, saving each choice to shared
 * preferences as soon as it is made. The three rows act as a single-choice group: each click
 * redraws the group through buttonSetPostingRadio and saves the mode number 0, 1 or 2, and
 * onCreate redraws the group from the saved value. Leaving by back or next submits the profile
 * settings through SettingsManager behind a progress dialog. onSettingSubmit then closes the
 * screen, first opening SettingsProfileActivity when the launching intent carried isFirstReg as
 * true.
 */
package com.ralnetra.android.maptox.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.ISettingSubmit;
import com.ralnetra.android.maptox.manager.SettingsManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.DialogHelper;

public class SettingsFacebookActivity extends BaseSlidingActivity implements ISettingSubmit {

	// Layout radiobuttons
	private RelativeLayout rowAutomatically = null;
	private ImageView rowAutomaticallyCheck = null;
	private TextView rowAutomaticallyText = null;

	private RelativeLayout rowAlwaysAsk = null;
	private ImageView rowAlwaysAskCheck = null;
	private TextView rowAlwaysAskText = null;

	private RelativeLayout rowOff = null;
	private ImageView rowOffCheck = null;
	private TextView rowOffText = null;

	private LinearLayout mFacebookFriendsGroup;

	private ToggleButton mCompareWithFriends;

	/**
	 * Kept from getIntent so that goToSettingScreen can read the isFirstReg extra after the submit
	 * result arrives.
	 */
	private Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mIntent = getIntent();
		// The row views are used right after this call, so initActivityContent must already have
		// bound them by the time super.onCreate returns.
		super.onCreate(savedInstanceState);

		rowAutomatically.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSetPostingRadio(0);
				// The preference is written on the click itself, not held back until the screen is
				// submitted.
				mSharedPreferences.setFacebookPostings(0);
			}
		});

		rowAlwaysAsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSetPostingRadio(1);
				mSharedPreferences.setFacebookPostings(1);
			}
		});

		rowOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSetPostingRadio(2);
				mSharedPreferences.setFacebookPostings(2);
			}
		});

		// Restores the saved mode. A stored value outside 0 to 2 hits the default case and leaves
		// the check marks and colours as the layout defines them.
		buttonSetPostingRadio(mSharedPreferences.getFacebookPostings());

		// Only sets the toggle from the saved flag. The flag is written only in
		// buttonClickCompareWithFriends.
		mCompareWithFriends.setChecked(mSharedPreferences.isCompareWithFriends());
	}

	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.settings_facebook;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.settingsOverviewFacebookOptions;
	}

	@Override
	protected void initActivityContent() {
		rowAutomatically = (RelativeLayout) findViewById(R.id.rowAutomatically);
		rowAutomaticallyCheck = (ImageView) findViewById(R.id.rowAutomaticallyCheck);
		rowAutomaticallyText = (TextView) findViewById(R.id.rowAutomaticallyText);

		rowAlwaysAsk = (RelativeLayout) findViewById(R.id.rowAlwaysAsk);
		rowAlwaysAskCheck = (ImageView) findViewById(R.id.rowAlwaysAskCheck);
		rowAlwaysAskText = (TextView) findViewById(R.id.rowAlwaysAskText);

		rowOff = (RelativeLayout) findViewById(R.id.rowOff);
		rowOffCheck = (ImageView) findViewById(R.id.rowOffCheck);
		rowOffText = (TextView) findViewById(R.id.rowOffText);

		mFacebookFriendsGroup = (LinearLayout) findViewById(R.id.facebookFriendsGroup);
		// The friends group is hidden on every start, and nothing in this class makes it visible
		// again.
		mFacebookFriendsGroup.setVisibility(View.GONE);

		mCompareWithFriends = (ToggleButton) findViewById(R.id.toggleButtonCompareWithFriends);
	}

	/**
	 * Back does not leave at once: it shows the progress dialog and sends the profile settings,
	 * and the screen closes only in onSettingSubmit.
	 */
	public void buttonNavigationBack(View v) {
		mProgressDialog.show();
		SettingsManager settings = new SettingsManager(this);
		settings.sendProfileSettings();
	}

	public void buttonClickNavigationNext(View v) {
		// Uses the same action as back
		buttonNavigationBack(v);
	}

	/**
	 * Set selected Facebook posting mode<br>
	 * Changes the colors to show selection<br>
	 * automatically: 0<br>
	 * always ask: 1<br>
	 * off: 2<br>
	 * 
	 * 
	 * @param which the posting mode as int
	 */
	public void buttonSetPostingRadio(int which) {
		// Each case shows one check mark, hides the other two, and colours only the matching label
		// selected_origin_blue while the others turn black. For example, which = 1 shows
		// rowAlwaysAskCheck and colours only rowAlwaysAskText.
		switch (which) {
		case 0:
			rowAutomaticallyCheck.setVisibility(View.VISIBLE);
			rowAlwaysAskCheck.setVisibility(View.GONE);
			rowOffCheck.setVisibility(View.GONE);

			rowAutomaticallyText.setTextColor(getApplicationContext().getResources().getColor(R.color.selected_origin_blue));
			rowAlwaysAskText.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
			rowOffText.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
			break;
		case 1:
			rowAutomaticallyCheck.setVisibility(View.GONE);
			rowAlwaysAskCheck.setVisibility(View.VISIBLE);
			rowOffCheck.setVisibility(View.GONE);

			rowAutomaticallyText.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
			rowAlwaysAskText.setTextColor(getApplicationContext().getResources().getColor(R.color.selected_origin_blue));
			rowOffText.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
			break;
		case 2:
			rowAutomaticallyCheck.setVisibility(View.GONE);
			rowAlwaysAskCheck.setVisibility(View.GONE);
			rowOffCheck.setVisibility(View.VISIBLE);

			rowAutomaticallyText.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
			rowAlwaysAskText.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
			rowOffText.setTextColor(getApplicationContext().getResources().getColor(R.color.selected_origin_blue));
			break;
		default:
			break;
		}

	}

	/**
	 * Compare with own friends.
	 * 
	 * @param view
	 */
	public void buttonClickCompareWithFriends(View view) {
		// The view is cast to ToggleButton, so this handler only works when attached to a toggle.
		// It saves the checked state as it stands after the click.
		mSharedPreferences.setCompareWithFriends(((ToggleButton) view).isChecked());
	}

	@Override
	public void onSettingSubmit(boolean isSuccess) {
		// Skipped once the activity is finishing; otherwise the dismissal and navigation run on
		// the UI thread.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					if (isSuccess) {
						// Success and failure both lead to goToSettingScreen and finish; the
						// failure path waits until the alert button is clicked.
						goToSettingScreen();
						finish();
					} else {
						DialogHelper.getAlert(SettingsFacebookActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.settingUpdateFailed),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										goToSettingScreen();
										finish();
									}
								}).show();
					}
				}
			});
		}
	}

	public void goToSettingScreen() {
		// When the extra is missing or false, nothing is started and only the caller's finish
		// takes effect.
		if (mIntent != null && mIntent.getBooleanExtra("isFirstReg", false)) {
			Intent fbIntent = new Intent(this, SettingsProfileActivity.class);
			// The isFirstReg extra is passed on as true to SettingsProfileActivity.
			fbIntent.putExtra("isFirstReg", true);
			startActivity(fbIntent);
		}
	}

}

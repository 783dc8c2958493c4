/*
 * Settings hub with the navigation drawer. It shows rows whose visibility depends on whether the
 * session is a tryout, and each row opens a sub-screen with request code 1522 or a dialog. For
 * tryout users the login row stops tracking and restarts the app at the splash screen. For
 * signed-in users the same row is relabeled to trigger a full sync. Result code 5678 marks that
 * restart: it is set here before finishing, and when a child started with 1522 returns it, it is
 * passed up to this screen's opener.
 */
package com.ralnetra.android.maptox.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.SplashScreenActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;

/**
 * SettingsActivity provides settings information
 */
public class SettingsActivity extends BaseSlidingActivity implements INavigationActivity {
	
	// UI Layout components
	private LinearLayout mAccountGroup;
	
	private TextView mYourAccountButton;
	private TextView mNotificationsButton;
	private TextView mFacebookOptionsButton;
	private TextView mSendFeedbackButton;
	private TextView mAboutButton;
	private TextView mGiveRatingButton;
	
	private RelativeLayout mLogin;
	private TextView mLoginButtonText;
	
	/**
	 * Set at the start of initActivityContent and used by the click listeners as the context for
	 * dialogs and sync. Until then it is null.
	 */
	Activity mActivity;

	@Override
	protected boolean showLogOutButton() {
		// show log out button depending on the session info
		return !SessionManager.isTryout();
	}

	@Override
	protected int getBehindContentViewId() {
		return R.layout.drawer;
	}

	@Override
	protected int getBehindContentId() {
		return R.id.drawer_layout;
	}
	
	@Override
	protected boolean showNavigationDrawer() {
		return true;
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.settings_overview;
	}
	
	@Override
	protected int getTitelBarText() {
		return R.string.settings;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only 1522 combined with 5678 is passed on. Any other result, such as 1522 with RESULT_OK
		// from a sub-screen, leaves settings open and goes to the base handler.
		if(requestCode == 1522 && resultCode == 5678) {
			this.setResult(resultCode);
			finish();
		} 
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void initActivityContent() {

		mActivity = this;

		// The like button targets a fixed page object, with its auxiliary view inline and the
		// whole view centered.
		LikeView likeView = (LikeView) findViewById(R.id.like_view);
		likeView.setObjectIdAndType(
				"https://www.facebook.com/exampleproduct",
		    LikeView.ObjectType.PAGE);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
		
		mAccountGroup = (LinearLayout) findViewById(R.id.accountGroup);
		// isTryout is read here and again for the feedback, login and admin rows, so all four
		// follow the session state as it is when this method runs.
		if( SessionManager.isTryout() ) {
			mAccountGroup.setVisibility(View.GONE);
		}

		// Your account
		mYourAccountButton = (TextView) findViewById(R.id.yourAccountText);
		mYourAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SettingsProfileActivity.class);
				startActivityForResult(intent, 1522);

			}
		});

		// Notifications
		mNotificationsButton = (TextView) findViewById(R.id.notificationsText);
		mNotificationsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mNotificationsButton.setVisibility( View.GONE );

		// Facebook options
		mFacebookOptionsButton = (TextView) findViewById(R.id.facebookOptionsText);
		mFacebookOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SettingsFacebookActivity.class);
				startActivityForResult(intent, 1522);

			}
		});
		mFacebookOptionsButton.setVisibility(View.GONE);

		// Send feedback
		mSendFeedbackButton = (TextView) findViewById(R.id.sendFeedbackText);
		if (SessionManager.isTryout()) {
			mSendFeedbackButton.setVisibility(View.GONE);
		}
		mSendFeedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), SettingsFeedbackActivity.class);
				startActivityForResult(intent, 1522);
			}
		});

		// Give rating
		mGiveRatingButton = (TextView) findViewById(R.id.giveRatingText);
		mGiveRatingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Yes opens the feedback screen under 1522, and No calls the inherited
				// openLinkToStore. Dismissing the dialog does neither.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(R.string.settings_review_title).setMessage(R.string.settings_review_text)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								Intent intent = new Intent(getApplicationContext(), SettingsFeedbackActivity.class);
								startActivityForResult(intent, 1522);
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								openLinkToStore();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// About
		mAboutButton = (TextView) findViewById(R.id.aboutText);
		mAboutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SettingsAboutActivity.class);
				startActivityForResult(intent, 1522);
			}
		});

		// Login button
		mLogin = (RelativeLayout) findViewById(R.id.loginAction);
		mLoginButtonText = (TextView) findViewById(R.id.TextView01);
		// Both branches make the row visible. The tryout branch keeps the layout's text and icon
		// and leads to the start screen. The other branch strips the compound drawables and
		// relabels the row as a forced sync.
		if (SessionManager.isTryout()) {
			mLogin.setVisibility(View.VISIBLE);
			mLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToStartScreen();
				}
			});
		} else {
			mLogin.setVisibility(View.VISIBLE);
			mLoginButtonText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mLoginButtonText.setText(getString(R.string.force_sync_button_text));

			mLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(R.string.force_sync_alert_message).setTitle(R.string.force_sync_alert_title)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									UnifiedSynchronizationManager unifiedSynchronizationManager = new UnifiedSynchronizationManager();
									// The sync gets mActivity as its context, which is why
									// mActivity is assigned first in initActivityContent.
									unifiedSynchronizationManager.fullSync(false, mActivity);
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

		}

		// Runs last and reads mSharedPreferences, which comes from the base.
		setupAdminChoiseView();
	}
	
	@Override
	public void openTracker() {
		finish();
		overridePendingExitTransition();
	}

	@Override
	public void openResorts(Intent intent, int requestCode) {
		// Unlike ResortListActivity, which only toggles the drawer, this starts the passed intent
		// with the caller's request code and then finishes.
		startActivityForResult(intent, requestCode);
		finish();
	}

	@Override
	public void openContests() {
		Intent intent = new Intent(this, ContestOverviewActivity.class);
		startActivityForResult(intent, 1523);
		finish();
	}

	@Override
	public void openUserProfile() {
		Intent intent = new Intent(this, UserProfileActivity.class);
		startActivityForResult(intent, 1518);
		finish();
	}

	@Override
	public void openQuest() {
		Intent intent = new Intent(this, QuestOverviewActivity.class);
		startActivityForResult(intent, 1525);
		finish();
	}
	
	@Override
	public void openSettings() {
		// Settings is already showing, so its drawer entry only toggles the menu.
		toggleMenu();
	}
	
	/**
	 * Tracking is stopped and its records cleared before the app is restarted at the splash
	 * screen.
	 */
	private void goToStartScreen() {

		// stop Tracker service
		stopTrackerAndDiscard();

		// start splash screen activity
		finishSettings();
	}
	
	private void stopTrackerAndDiscard() {
		Intent trackerIntent = new Intent(this, TrackingService.class);
		stopService(trackerIntent);
		// The timer status is reset at once on this thread, but the running-tracker records are
		// deleted on a separate thread. The restart below does not wait for that deletion, so it
		// may still be running when the splash screen starts.
		SessionManager.setTrackerTimerStatus(0);

		Runnable r = new Runnable() {
			public void run() {
				TrackerDatabaseProcessor databaseProcessor = new TrackerDatabaseProcessor();
				databaseProcessor.deleteRunningTrackers(false);
			}
		};
		Thread deleteThread = new Thread(r);
		deleteThread.start();
	}
	
	private void finishSettings() {
		Intent i = new Intent(this, SplashScreenActivity.class);
		// Restart app: new task, clearing the back stack
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		// The result reaches the opener when finish runs, and 5678 makes an opener that used
		// request code 1522, such as ResortListActivity, finish as well.
		setResult(5678);
		finish();
	}

	private void setupAdminChoiseView() {
		TextView adminURLChoice = (TextView) findViewById(R.id.admin_url_choice);
		// The admin URL row is shown only to non-tryout users whose preferences mark them as
		// admin. The listener is attached in every case.
		if (SessionManager.isTryout() || !this.mSharedPreferences.isAdminUser()) {
			adminURLChoice.setVisibility(View.GONE);
		}
		adminURLChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAdminURLChoice();
			}
		});
	}

	private void getAdminURLChoice(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText inputEditText = new EditText(this);
		// The field is prefilled with the current server URL. OK stores the trimmed text, and
		// Cancel leaves the stored value unchanged.
		inputEditText.setText(this.mSharedPreferences.getServerUrl());
		alert.setView(inputEditText);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = inputEditText.getText().toString().trim();
				mSharedPreferences.setServerUrl(value);
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	@Override
	public void openTrackerSettings() {
		Intent intent = new Intent(this, TrackerConfigurationActivity.class);
		// Tracker settings and logbook both stack on top of settings without finishing it.
		startActivityForResult(intent, 1530);
	}

	@Override
	public void openUserBattles() {
		Intent intent = new Intent(this, UserBattleOverviewActivity.class);
		startActivityForResult(intent, 1529);
		// Battles and adventure replace settings, as contests, profile and quests do.
		finish();
	}

	@Override
	public void openLogbook() {
		Intent intent = new Intent(this, LogbookOverviewActivity.class);
		startActivityForResult(intent, 1530);
	}

	@Override
	public void openAdventure() {
		Intent intent = new Intent(this, AdventureOverviewActivity.class);
		startActivityForResult(intent, 1532);
		finish();
	}
}

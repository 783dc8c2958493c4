/*
 * Lets the user invite friends by email to an adventure action, reusing the user-battle invite
 * screen it extends. onCreate reads the action id, title and instructions from the intent extras,
 * and initActivityContent then runs in one of two modes chosen by callSuper. In the first mode it
 * binds the views, hides the battle-only header and info box, and asks the server on a worker
 * thread which friends were already invited; results come back to the UI thread through mHandler.
 * If there are none, it sets callSuper and runs again so the parent builds its default form;
 * otherwise it lists the invitees as read-only rows above one empty row.
 */
package com.ralnetra.android.maptox.ui.adventure.actions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetActionInviteFriendsRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.EmailInvitationRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetActionInviteFriendsResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureActionInviteFriendsModel;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleInviteFriendsActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.Helper;

import java.util.HashSet;
import java.util.List;

public class ActionInviteFriendsActivity extends UserBattleInviteFriendsActivity {
	
	/**
	 * Read from the extra "actionId", falling back to 0 when it is missing; it is sent with the
	 * invitee lookup and with every invitation request.
	 */
	private int mActionId;
	private TextView mInstructionTv;
	private String mActionTitleText;
	private String mInstructions;
	private RelativeLayout emailLayout1;
	private RelativeLayout emailLayout2;
	private RelativeLayout emailLayout3;
	/**
	 * One-shot switch, set on the UI thread when the server reports no invitees, so that the next
	 * initActivityContent call hands over to the parent; it is cleared again right after that
	 * call.
	 */
	private boolean callSuper = false;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that runs
	 * initActivityContent; workers use it because views and toasts may only be touched from that
	 * thread.
	 */
	private Handler mHandler;
	/**
	 * Shared by the invitee lookup and the invitations; dismissDialog only dismisses it while it
	 * is showing, so calling it more than once does no harm.
	 */
	private ProgressDialog mDialog;
	
	@Override
	protected int getTitelBarText() {
		return R.string.adventure_invite_your_friends_header_text;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bndle = getIntent().getExtras();
		mActionId = bndle.getInt("actionId", 0);
		mActionTitleText = bndle.getString("title");
		mInstructions = bndle.getString("instructions");
		// the extras are read before super.onCreate, which builds the activity content
		super.onCreate(savedInstanceState); 
	}

	/**
	 * Inits the activity content.
	 */
	@Override
	protected void initActivityContent() {
		// Second pass: the parent builds its standard email form, then the background is set to
		// white through runOnUiThread.
		if (callSuper) {
			super.initActivityContent();
			callSuper = false;
			setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			// Must run before getInvitedUsersAndShowThem, which shows this dialog.
			setUpProgressDialog();
			// These parent fields are assigned here so that rows added by addNewEmailRow go into
			// the parent's list layout and button.
			mAddAdditionalEmailRow = (LinearLayout) findViewById(R.id.user_battle_invite_list_layout);
			mInviteButton = (LinearLayout) findViewById(R.id.user_battle_invite_friends_button);

			// The action bar is relabelled only when the title extra is non-empty; otherwise the
			// text from getTitelBarText is kept.
			if (mActionTitleText != null && !mActionTitleText.isEmpty())
				initActionBar(mActionTitleText);

			mInstructionTv = (TextView) findViewById(R.id.invite_friends_instructions);
			if (!mInstructions.isEmpty())
				mInstructionTv.setText(mInstructions);
			else
				mInstructionTv.setVisibility(View.GONE);
			emailLayout1 = (RelativeLayout) findViewById(R.id.main_1);
			emailLayout2 = (RelativeLayout) findViewById(R.id.main_2);
			emailLayout3 = (RelativeLayout) findViewById(R.id.main_3);
			// Fresh sets for this screen; rows for friends already invited are never added to
			// mEmailEditTextList.
			mEmailEditTextList = new HashSet<EditText>();

			mValidEmailAddresses = new HashSet<String>();

			findViewById(R.id.info_box).setVisibility(View.GONE);
			findViewById(R.id.invite_friends_header_text).setVisibility(View.GONE);
			findViewById(R.id.invite_friends_scrollview_layout).setBackgroundColor(getResources().getColor(R.color.white));
			findViewById(R.id.invite_friends_layout).setBackgroundColor(getResources().getColor(R.color.white));

			mHandler = new Handler();
			// Starts the lookup asynchronously, so the steps below run before any response
			// arrives.
			getInvitedUsersAndShowThem();
			setIsAdventureInvitation(true);
			
			inviteButton();
		}
	}
	
	/**
	 * The dialog is only configured here, not shown; its context comes from this activity's layout
	 * inflater.
	 */
	private void setUpProgressDialog() {
		LayoutInflater li = this.getLayoutInflater();

		mDialog = new ProgressDialog(li.getContext());
		mDialog.setMessage(getString(R.string.logbook_dialog_description));
		mDialog.setTitle(getString(R.string.app_name));
		mDialog.setIcon(R.drawable.icon_launcher);
	}
	
	/**
	 * Dismisses the progress dialog if it is showing.
	 */
	public void dismissDialog() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Starts one thread per address. Only status 201 counts as success: it sets result 1 and
	 * finishes the activity, so the first successful response closes the screen. Any other status,
	 * 200 included, shows the failure toast and leaves the screen open for a retry.
	 */
	@Override
	protected void inviteUsersToBattleList(HashSet<String> emailList) {
		// Shown once for the whole batch; each worker dismisses it when its own response arrives.
		mDialog.show();
		for(final String email : emailList){
			final ServerCommunicator sc = ServerCommunicator.getInstance();
			final EmailInvitationRequest request = new EmailInvitationRequest(email, true, mActionId);
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						sc.sendRequest(request);
						// sendRequest blocks on the worker thread; the status code is read
						// afterwards, on the UI thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (request.getHttpStatusCode() != 201) { 
									final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_invitation_failed), Toast.LENGTH_LONG);
									toast.show();
								} else {
									final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_invitation_success), Toast.LENGTH_LONG);
									toast.show();
									setResult(1);
									finish();
								}
								dismissDialog();
							}
						});
					} catch (final Exception e) {
						// toasts must be shown on the UI thread
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The exception's text is appended to the failure message.
								final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_invitation_failed) + e.toString(), Toast.LENGTH_LONG);
								toast.show();
								dismissDialog();
							}
						});
					}
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
	
	private void getInvitedUsersAndShowThem() {
		// Without a connection, only a toast appears: no request is sent and the dialog is never
		// shown.
		if (ConnectionHelper.isInternetConnectionAvailable()) {
			final ServerCommunicator sc = ServerCommunicator.getInstance();
			final GetActionInviteFriendsRequest request = new GetActionInviteFriendsRequest(mActionId);
			mDialog.show();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						sc.sendRequest(request);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Any status other than 200 changes no views; the dialog is still
								// dismissed below.
								if (request.getHttpStatusCode() == 200) {
									final GetActionInviteFriendsResponse response = request.getServerResponse();
									List<AdventureActionInviteFriendsModel> invitedFriends = response.getInvitedFriends();
									if (Helper.isNullOrEmpty(invitedFriends)) {
										// The flag must be set before the re-entry, otherwise
										// initActivityContent would take the first-pass branch
										// again and start another lookup.
										callSuper = true;
										initActivityContent(); //If you get an empty list, that means you not already invited emails. You can edit the email list and invitate these emails
										dismissDialog();
										return;
									} else {
										// The three static rows are hidden and the counters are
										// reset so the rows added here are counted from zero; with
										// two invitees the count ends at 3 and
										// mLastEmailTextFieldId holds the id of the trailing empty
										// row.
										emailLayout1.setVisibility(View.GONE);
										emailLayout2.setVisibility(View.GONE);
										emailLayout3.setVisibility(View.GONE);
										mEmailEditTextListCount = 0;
										mLastEmailTextFieldId = 0;
										LayoutInflater li = getLayoutInflater();
										for (AdventureActionInviteFriendsModel obj : invitedFriends) {
											addNewEmailRow(li, obj, false);
										}
										// A trailing editable row, and the only row that gets the
										// parent's focus listener.
										addNewEmailRow(li, null, true);
									}
								}
								dismissDialog();
							}
						});
					} catch (final CommunicationException e) {
						// toasts must be shown on the UI thread
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_invitation_failed) + e.toString(), Toast.LENGTH_LONG);
								toast.show();
								dismissDialog();
							}
						});

						// The stack trace is printed on the worker thread after the toast has been
						// posted.
						e.printStackTrace();
					}
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Inflates one row and gives its field the current mIdCount as view id, then increments the
	 * counter so every row gets its own id. A non-null obj becomes a read-only row with a
	 * checkmark; only rows with a null obj are added to mEmailEditTextList.
	 */
	private void addNewEmailRow(LayoutInflater li, AdventureActionInviteFriendsModel obj, boolean setListener){
		RelativeLayout emailLayout = (RelativeLayout) li.inflate(R.layout.user_battle_invite_friends_row, null);
		final EditText emailField = (EditText) emailLayout.findViewById(R.id.rank_title);
		emailField.setId(mIdCount);
		if(obj != null){
			((ImageView)emailLayout.findViewById(R.id.image_contest)).setImageResource(R.drawable.icn_checkmark_circle);
			emailField.setText(obj.getInvitee().toString());
			emailField.setTextColor(getResources().getColor(R.color.user_battle_decline_text_color));
			emailLayout.findViewById(R.id.email_description_text).setVisibility(View.GONE);
			emailField.setFocusable(false);
		}
		
		if(obj == null){
			mEmailEditTextList.add(emailField);
		}

		mAddAdditionalEmailRow.addView(emailLayout);
		mIdCount++;
		emailLayout.clearFocus();
		mEmailEditTextListCount++;
		mLastEmailTextFieldId = emailField.getId();
		
		if(setListener){
			setOnFocusListener(emailField);
		}
	}
	
	/**
	 * Posts to the UI thread and skips either parent view that is still null.
	 */
	private void setBackgroundColor(final int aColor) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mInviteFriendsScrollView != null) {
					mInviteFriendsScrollView.setBackgroundColor(aColor);
				}
				if (mInviteFriendSLinearLayout != null) {
					mInviteFriendSLinearLayout.setBackgroundColor(aColor);
				}
			}
		});
	}
}

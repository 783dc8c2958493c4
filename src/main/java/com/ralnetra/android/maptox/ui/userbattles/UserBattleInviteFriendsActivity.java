package com.ralnetra.android.maptox.ui.userbattles;

import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.EmailInvitationRequest;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.HashSet;

/**
 * This activity shows the user all necessary UI to invite his or her friends to an user-battle
 * by using the emails of their friends.
 * 
 */
public class UserBattleInviteFriendsActivity extends BaseSlidingActivity {

	/** Id assigned to the next email-input row that gets added */
	protected int mIdCount = 1;
	/**
	 * This starts at 3 for the fixed fields and must match the size of mEmailEditTextList, because
	 * the all-blank check compares against it.
	 */
	protected int mEmailEditTextListCount = 3;
	/**
	 * Only focus on the field with this id adds a new row.
	 */
	protected int mLastEmailTextFieldId;
	
	/** This bool controls that only first onFocus()-call has effect. */
	protected boolean isFirstFocus = true;

	/** All email-input fields, including the rows added by focusing the last input row */
	protected HashSet<EditText> mEmailEditTextList;

	/**
	 * This is a set, so an address typed twice is sent once.
	 */
	protected HashSet<String> mValidEmailAddresses;

	/** EMAIL-InputFields */
	protected EditText mEmail1;
	protected EditText mEmail2;
	protected EditText mEmail3;

	protected LinearLayout mAddAdditionalEmailRow;
	protected LinearLayout mInviteButton;
	protected ScrollView mInviteFriendsScrollView;
	protected LinearLayout mInviteFriendSLinearLayout;
	private Handler mHandler;
	/** Default behaviour: contest invitation */
	private boolean mIsAdventure = false;

	/** contest id in case of a contest invitation */
	private int mContestId;

	/** The callers bundle passed via Intent if this activity is called */
	private Bundle mBundle;

	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.user_battle_invite_friends;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.user_battle_invite_friends_header_text;
	}

	@Override
	protected void initActivityContent() {

		mBundle = getIntent().getExtras();

		if (mBundle != null) {
			// If the key is absent, getInt leaves the id at 0.
			mContestId = mBundle.getInt("contest_id");
		}

		mEmail1 = (EditText) findViewById(R.id.rank_title_1);
		mEmail2 = (EditText) findViewById(R.id.rank_title_2);
		mEmail3 = (EditText) findViewById(R.id.rank_title_3);

		mEmailEditTextList = new HashSet<EditText>();
		mEmailEditTextList.add(mEmail1);
		mEmailEditTextList.add(mEmail2);
		mEmailEditTextList.add(mEmail3);

		mValidEmailAddresses = new HashSet<String>();

		mLastEmailTextFieldId = mEmail3.getId();

		mAddAdditionalEmailRow = (LinearLayout) findViewById(R.id.user_battle_invite_list_layout);
		mInviteButton = (LinearLayout) findViewById(R.id.user_battle_invite_friends_button);
		mInviteFriendsScrollView = (ScrollView) findViewById(R.id.invite_friends_scrollview_layout);
		mInviteFriendSLinearLayout = (LinearLayout) findViewById(R.id.invite_friends_layout);
		mHandler = new Handler();
		setListeners();
	}

	/**
	 * This methods checks if a given string is a valid email-address with pattern validation
	 * 
	 * @param emailAddress The input from the user
	 * 
	 * @return <b>true</b> = if emailAddress is an email -> <b>false</b> if format is wrong or
	 *         null
	 */
	protected boolean validateEmailAddress(CharSequence emailAddress) {

		/** Return false, if string is null; otherwise check if string matches an email */
		if (emailAddress == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
		}
	}

	/**
	 * Delegates to inviteButton-onClickListener
	 * 
	 * @see inviteButton
	 */
	protected void setListeners() {
		inviteButton();
		setOnFocusListener(mEmail3);
	}

	protected void inviteButton() {
		mInviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean emailChecker = true;

				// Addresses from an earlier tap are dropped, so only current field contents are
				// sent.
				mValidEmailAddresses.clear();
				if (Helper.isNotEmptySet(mEmailEditTextList)) {
					int counter = 0;

					for (EditText email : mEmailEditTextList) {
						if (!email.getText().toString().trim().isEmpty()) {
							if (validateEmailAddress(email.getText())) {
								mValidEmailAddresses.add(email.getText().toString());
								email.setTextColor((getResources().getColor(R.color.black)));
							} else {
								email.setTextColor(getResources().getColor(R.color.user_battle_decline_text_color));
								Toast.makeText(getApplicationContext(), getString(R.string.invalidEmail), Toast.LENGTH_SHORT).show();
								emailChecker = false;
							}
						} else {
							counter++;
						}
					}

					// This is true only when every field is blank. A toast is shown and no request
					// is made.
					if (counter == mEmailEditTextListCount) {

						if (mIsAdventure) {
							Toast.makeText(getApplicationContext(), getString(R.string.adventure_no_friends_invited_toast), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.user_battle_no_friends_invited_toast), Toast.LENGTH_LONG)
									.show();
						}

					}

					// A single invalid non-blank field blocks the whole invitation, even if other
					// addresses are valid.
					if (Helper.isNotEmptySet(mValidEmailAddresses) && emailChecker) {
						inviteUsersToBattleList(mValidEmailAddresses);
					}
				}
			}
		});
	}

	protected void setOnFocusListener(final View v) {

		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText email = (EditText) v;

				addNewRowIfLastRowIsSelected(hasFocus, email);
			}

			private void addNewRowIfLastRowIsSelected(boolean hasFocus, EditText email) {
				// isFirstFocus is false while a row is being added, so focus events raised inside
				// this block cannot add a second row.
				if (isFirstFocus && hasFocus && email.getId() == mLastEmailTextFieldId) {
					RelativeLayout emailLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.user_battle_invite_friends_row, null);

					ImageView removeButton = (ImageView) emailLayout.findViewById(R.id.image_contest);

					removeButton.setImageResource(R.drawable.icn_addfriend);

					EditText emailField = (EditText) emailLayout.findViewById(R.id.rank_title);
					// New fields get ids 1, 2, 3, and so on, in the order they are added. The id
					// is how this listener recognises the last row.
					emailField.setId(mIdCount);

					mEmailEditTextList.add(emailField);
					mAddAdditionalEmailRow.addView(emailLayout);

					mIdCount++;

					findViewById(mLastEmailTextFieldId).setFocusableInTouchMode(true);
					emailLayout.clearFocus();
					isFirstFocus = false;

					if (findViewById(mLastEmailTextFieldId).requestFocus()) {
						emailLayout.clearFocus();
					}

					/** reset this, so that the new email-input row will be able to request
					 *  focus */
					isFirstFocus = true;
					// Older fields keep their listener, but their ids no longer match, so only the
					// newest row adds rows.
					mLastEmailTextFieldId = emailField.getId();

					setOnFocusListener(emailField);
					// This keeps the count equal to the number of fields in mEmailEditTextList.
					mEmailEditTextListCount++;
				}
			}
		});
	}

	protected void inviteUsersToBattleList(HashSet<String> emailList) {

		final ServerCommunicator sc = ServerCommunicator.getInstance();
		final EmailInvitationRequest request = new EmailInvitationRequest(emailList, mContestId);

		// The request runs off the UI thread. mHandler was created in initActivityContent, so
		// posted toasts and finish run on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					sc.sendRequest(request);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							MelonLog.i("BattleInvite", String.valueOf(request.getHttpStatusCode()));

							// Only 201 counts as success.
							if (request.getHttpStatusCode() != 201) {
								final Toast toast = Toast.makeText(getApplicationContext(),
										getString(R.string.user_battle_invitation_failed), Toast.LENGTH_LONG);
								toast.show();
							} else {
								final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_invitation_success),
										Toast.LENGTH_LONG);
								toast.show();
							}
							// The activity finishes with RESULT_OK on any status. Only an
							// exception keeps it open.
							setResult(RESULT_OK);
							finish();
						}
					});
				} catch (final Exception e) {
					// Toasts must be shown on the UI thread
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The exception text is appended to the failure message.
							final Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_invitation_failed) + e.toString(),
									Toast.LENGTH_LONG);
							toast.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Within this class, this only chooses the wording of the all-blank toast.
	 */
	protected void setIsAdventureInvitation(boolean bool) {
		mIsAdventure = bool;
	}

}

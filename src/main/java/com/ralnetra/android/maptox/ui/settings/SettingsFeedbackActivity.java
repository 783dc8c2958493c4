/*
 * Sends free-text feedback. The send row runs sendFeedback, which checks for a connection and
 * non-empty text, then shows a progress dialog and passes the text with a fixed suffix to
 * SettingsManager. The outcome arrives in onSettingSubmit, which dismisses the dialog and closes
 * the screen, either straight after a thanks toast or once an error alert is acknowledged.
 */
package com.ralnetra.android.maptox.ui.settings;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.ISettingSubmit;
import com.ralnetra.android.maptox.manager.SettingsManager;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;

public class SettingsFeedbackActivity extends BaseSlidingActivity implements ISettingSubmit {

	private EditText mFeedbackEdit;
	private RelativeLayout mSend;
	/**
	 * Created on the first empty send and reused after that, so repeated taps show the same toast
	 * instance.
	 */
	private Toast mToast;

	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.settings_feedback;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.sendfeedback;
	}

	@Override
	protected void initActivityContent() {
		mSend = (RelativeLayout) findViewById(R.id.sendAction);
		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		mFeedbackEdit = (EditText) findViewById(R.id.feedbackEdit);
	}

	private void sendFeedback() {
		// The connection is checked first, so an empty message sent while offline gets the server
		// alert, not the empty-text toast.
		if (!ConnectionHelper.isInternetConnectionAvailable()) {
			DialogHelper.getAlert(this, getString(R.string.error), getResources().getString(R.string.serverNotResponding)).show();
		} else if (mFeedbackEdit == null || TextUtils.isEmpty(mFeedbackEdit.getText())) {
			if (mToast == null)
				mToast = Toast.makeText(this, getResources().getString(R.string.no_feedback_text), Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			mProgressDialog.show();
			SettingsManager settings = new SettingsManager(this);
			// The typed text has a constant " git_hash: " suffix string appended before it is
			// sent.
			settings.sendFeedback(mFeedbackEdit.getText() + " git_hash: " + "#1775290 2016.06.13 Version 2.0.2");
		}
	}

	@Override
	public void onSettingSubmit(boolean isSuccess) {
		// Runs only while the activity is not finishing, and on the UI thread. Both outcomes
		// finish the activity, the failure path only after the alert button is clicked.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					if (isSuccess) {
						Toast.makeText(SettingsFeedbackActivity.this, getResources().getString(R.string.thanks_for_feedback), Toast.LENGTH_SHORT).show();
						finish();
					} else
						DialogHelper.getAlert(SettingsFeedbackActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.feedbackFailed),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								}).show();
				}
			});
		}
	}
}

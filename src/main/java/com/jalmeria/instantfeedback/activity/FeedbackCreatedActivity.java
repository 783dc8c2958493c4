/*
 * Shows a confirmation screen after feedback is created, where the user can enter an email address
 * and tick a terms box, with colours taken from InstantFeedbackManager's colour strings. onCreate
 * inflates the layout, then finds and styles the views, attaches the click handlers, and opens a
 * static greenDAO session. The OK button passes the email and the checkbox state to
 * InstantFeedbackManager, starts the activity it names, and closes this screen. Tapping the
 * underlined terms text opens them in a browser.
 */
package com.jalmeria.instantfeedback.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmeria.instantfeedback.R;
import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;
import com.jalmeria.instantfeedback.model.generatedDao.DaoMaster;
import com.jalmeria.instantfeedback.model.generatedDao.DaoSession;

public class FeedbackCreatedActivity extends AppCompatActivity {

    /**
     * Static, so one session is shared by all instances and is created the first time onCreate
     * runs initDatabase.
     */
    private static DaoSession mDaoSession;

    TextView feedbackCreatedTitle;
    TextView feedbackCreatedEmailLabel;
    TextView feedbackCreatedTextView;
    EditText mEmailAddressEditText;
    CheckBox mTermsAccepted;
    TextView mTermsAndConditionsTextView;
    Button mOkButton;
    RelativeLayout feedbackCreatedEmailInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_created);

        // initViews must run before initControls, because the listeners are attached to views that
        // initViews looks up. Both need setContentView first, or findViewById finds nothing.
        hideActionBar();
        initViews();
        initControls();
        initDatabase(this);
    }

    private static void initDatabase(Context context) {
        if (mDaoSession != null) {
            return;
        }
        // The application context is used because the session is static and would otherwise keep
        // this activity alive. greenDAO's DevOpenHelper drops and recreates all tables when the
        // schema version changes, so stored rows do not survive an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "MIF-DB", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        mDaoSession = daoMaster.newSession();
    }

    private void initViews() {
        feedbackCreatedEmailInput = (RelativeLayout) findViewById(R.id.feedback_created_email_rl);
        feedbackCreatedTitle = (TextView) findViewById(R.id.feedback_created_title_tv);
        feedbackCreatedEmailLabel = (TextView) findViewById(R.id.feedback_created_enter_email_tv);
        feedbackCreatedTextView = (TextView) findViewById(R.id.feedback_created_subtitle_tv);
        mTermsAndConditionsTextView = (TextView) findViewById(R.id.feedback_created_terms_of_use);
        mEmailAddressEditText = (EditText) findViewById(R.id.feedback_created_enter_email_et);
        mTermsAccepted = (CheckBox) findViewById(R.id.feedback_created_option_1_cb);
        mOkButton = (Button) findViewById(R.id.feedback_created_ok_btn);

        setViews();
    }

    private void setViews() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // manager's colour strings must be valid before this screen opens.
        feedbackCreatedTitle.setTextColor(Color.parseColor(InstantFeedbackManager.getLightenBasicColour()));
        feedbackCreatedEmailLabel.setTextColor(Color.parseColor(InstantFeedbackManager.getLightenBasicColour()));
        feedbackCreatedEmailInput.setBackgroundColor(Color.parseColor(InstantFeedbackManager.getDarkenBasicColour()));
        feedbackCreatedTextView.setTextColor(Color.parseColor(InstantFeedbackManager.getLightenBasicColour()));
        mTermsAccepted.setTextColor(Color.parseColor(InstantFeedbackManager.getLightenBasicColour()));
        mTermsAndConditionsTextView.setTextColor(Color.parseColor(InstantFeedbackManager.getLightenBasicColour()));

        // Html.fromHtml turns the string resource's markup into styled text. The span from 0 to
        // content.length() then underlines all of it, so the whole text reads as a link.
        SpannableString content = new SpannableString(Html.fromHtml(getString(R.string.feedback_created_terms)));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        mTermsAndConditionsTextView.setText(content);
    }

    private void initControls() {
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check is made here: an empty field passes an empty string, and an unchecked
                // box passes false.
                String userEmail = mEmailAddressEditText.getText().toString();
                boolean acceptedTerms = mTermsAccepted.isChecked();
                InstantFeedbackManager.updateUserInDb(userEmail, acceptedTerms);
                startActivity(new Intent(FeedbackCreatedActivity.this, InstantFeedbackManager.getStartActivity()));
                // finish removes this screen from the back stack, so pressing Back from the
                // started activity does not return here.
                finish();
            }
        });
        mTermsAndConditionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app can handle a web link, startActivity throws
                // ActivityNotFoundException.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://feedback-terms.example/agb.html"));
                startActivity(browserIntent);
            }
        });
    }

    private void hideActionBar() {
        getSupportActionBar().hide();
    }
}

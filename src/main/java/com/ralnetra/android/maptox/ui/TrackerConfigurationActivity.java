/*
 * Lets the user view, edit, validate and store ten tracker filter parameters held by
 * TrackerSharedPreferencesManager, and move to other screens through the navigation callbacks.
 * initActivityContent binds the views, fills each input from the stored preferences and labels
 * each input with its fixed default value. Pressing save first checks the tracker timer status
 * from SessionManager. It then copies the inputs into string fields, validates and writes them,
 * logs the stored values as JSON and reloads the inputs from preferences. The defaults button only
 * rewrites the inputs; nothing is stored until a later save succeeds.
 */
package com.ralnetra.android.maptox.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorvidor.android.corelibrary.tracker.configs.TrackerSharedPreferencesManager;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.MelonLog;

/**
 * Class represents tracker configuration ui screen.
 * 
 */
public class TrackerConfigurationActivity extends BaseSlidingActivity implements INavigationActivity {

    /**
     * Prefix placed between each label's resource text and its default number, giving the label
     * text followed by e.g. "Default: 20.0".
     */
    private final String defaultString = "Default: ";
    /**
     * Labels, one per parameter; setDefaultValuesToTextLables writes the resource text plus the
     * default into each, once, during initControls.
     */
    private TextView mDesiredHorizontalPrecisionTextView;
    private TextView mMinTimeGapTextView;
    private TextView mMinDistanceFromLastPointTextView;
    private TextView mMaxHorizontalDistanceFromLastPointTextView;
    private TextView mMinHorizontalDistanceFromLastValidPointTextView;
    private TextView mNumberOfSmoothedPointsTextView;
    private TextView mMaxVerticalDistanceFromLastPointTextView;
    private TextView mMinVerticalDistanceFromLasValidtPointTextView;
    private TextView mMaxSpeedTextView;
    private TextView mMaxSpeedDifferenceFromLastPointTextView;

    /**
     * Inputs, one per parameter; filled from preferences on start and after each validated save
     * attempt, or with defaults by the defaults button.
     */
    private EditText mDesiredHorizontalPrecisionEditText;
    private EditText mMinTimeGapEditText;
    private EditText mMinDistanceFromLastPointEditText;
    private EditText mMaxHorizontalDistanceFromLastPointEditText;
    private EditText mMinHorizontalDistanceFromLastValidPointEditText;
    private EditText mNumberOfSmoothedPointsEditText;
    private EditText mMaxVerticalDistanceFromLastPointEditText;
    private EditText mMinVerticalDistanceFromLastValidAltitudePointEditText;
    private EditText mMaxSpeedEditText;
    private EditText mMaxSpeedDifferenceFromLastPointEditText;

    private Button mSaveChangesButton;
    private Button mSetDefaultValuesButton;

    /**
     * Replaced by a new instance on every call to setValuesFromSharedPreferences;
     * writeSharedPreferences and the log writer use whichever instance was created last.
     */
    private TrackerSharedPreferencesManager mTrackerSharedPreferencesManager;
    
    /**
     * Text copies of the inputs taken by getEditTextValues inside checkValues;
     * writeSharedPreferences parses these strings rather than the live inputs, so it must run only
     * after checkValues has returned true.
     */
    private String mDesiredHorizontalPrecisionValue;
    private String mMinTimeGapValue;
    private String mMinDistanceFromLastPointValue;
    private String mMaxHorizontalDistanceFromLastPointValue;
    private String mMinHorizontalDistanceFromLastValidPointValue;
    private String mNumberOfSmoothedPointsValue;
    private String mMaxVerticalDistanceFromLastPointValue;
    private String mMinVerticalDistanceFromLastvalidAltitudePointValue;
    private String mMaxSpeedValue;
    private String mMaxSpeedDifferenceFromLastPoint;
    
    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }
    
    @Override
    protected int getContentViewId() {
        // The layout must declare every view id looked up in initFields, with matching widget
        // types.
        return R.layout.tracker_configuration_layout;
    }
    
    @Override
    protected int getTitelBarText() {
        return R.string.tracker_configuration;
    }

    // #######################################
    // (non-Javadoc)
    // @see
    // com.ralnetra.android.maptox.interfaces.INavigationActivity#openTracker()
    // #######################################
    @Override
    public void openTracker() {
        // Returns to the tracker by closing this screen instead of starting a new one, then
        // applies the inherited exit transition.
        finish();
        overridePendingExitTransition();
    }

    @Override
    public void openResorts(Intent intent, int Id) {
        // The caller supplies both the intent and its request code; this screen closes right after
        // starting it.
        this.startActivityForResult(intent, Id);
        finish();
    }

    // ######################################
    // (non-Javadoc)
    // @see com.ralnetra.android.maptox.interfaces.INavigationActivity#openContests()
    // ######################################
    @Override
    public void openContests() {
        // Each of openContests, openUserProfile, openQuest, openUserBattles and openAdventure
        // starts its screen with its own fixed request code and then calls finish(), so pressing
        // back from there does not return here.
        Intent intentOpenContest = new Intent(TrackerConfigurationActivity.this, ContestOverviewActivity.class);
        this.startActivityForResult(intentOpenContest, 1523);
        finish();
    }

    // ######################################
    // (non-Javadoc)
    // @see com.ralnetra.android.maptox.interfaces.INavigationActivity#openUserProfile()
    // ######################################
    @Override
    public void openUserProfile() {
        Intent intentOpenUserProfile = new Intent(TrackerConfigurationActivity.this, UserProfileActivity.class);
        this.startActivityForResult(intentOpenUserProfile, 1518);
        finish();
    }
    
    // #######################################
    // (non-Javadoc)
    // @see
    // com.ralnetra.android.maptox.interfaces.INavigationActivity#openQuest()
    // #######################################
    @Override
    public void openQuest() {

        Intent intentOpenQuestPage = new Intent(TrackerConfigurationActivity.this, QuestOverviewActivity.class);
        this.startActivityForResult(intentOpenQuestPage, 1525);
        finish();
    }
    
    // #######################################
    // (non-Javadoc)
    // @see
    // com.ralnetra.android.maptox.interfaces.INavigationActivity#openSettings()
    // #######################################
    @Override
    public void openSettings() {
        Intent intentOpenSettings = new Intent(TrackerConfigurationActivity.this, SettingsActivity.class);
        // Unlike most targets, settings is started without finish(), so this screen stays on the
        // back stack underneath it.
        this.startActivityForResult(intentOpenSettings, 1522);
    }

    @Override
    public void openTrackerSettings() {
        // Starts no activity, since this is already the tracker configuration screen; it only
        // calls the inherited toggle().
        toggle();
    }

    @Override
    protected void initActivityContent() {
        // initFields must run first: initControls writes to and attaches listeners on the views it
        // binds, which are still null before that.
        initFields();
        initControls();
    }

    /**
     * initializes UI elements.
     */
    private void initFields(){

        // Each cast assumes the layout declares the id with that widget type; an id absent from
        // the layout leaves the field null, and the first setText in
        // setValuesFromSharedPreferences then throws.
        mDesiredHorizontalPrecisionEditText  = (EditText)   findViewById(R.id.accuracy_value);        
        mMinTimeGapEditText = (EditText)   findViewById(R.id.duration_value);
        mMinDistanceFromLastPointEditText = (EditText)   findViewById(R.id.min_distance_last_point);
        mMaxHorizontalDistanceFromLastPointEditText = (EditText) findViewById(R.id.max_horizontal_distance_last_point);
        mMinHorizontalDistanceFromLastValidPointEditText = (EditText) findViewById(R.id.min_horizontal_distance_last_valid_point);
        mNumberOfSmoothedPointsEditText = (EditText) findViewById(R.id.number_of_smooted_points);
        mMaxVerticalDistanceFromLastPointEditText = (EditText) findViewById(R.id.max_vertical_distance_last_point);
        mMinVerticalDistanceFromLastValidAltitudePointEditText = (EditText) findViewById(R.id.min_vertical_distance_last_valid_altitude_point);
        mMaxSpeedEditText = (EditText) findViewById(R.id.max_speed);
        mMaxSpeedDifferenceFromLastPointEditText = (EditText) findViewById(R.id.max_speed_difference_last_point);
     
        mDesiredHorizontalPrecisionTextView = (TextView) findViewById(R.id.accuracy_label);
        mMinTimeGapTextView = (TextView) findViewById(R.id.duration_label);
        mMinDistanceFromLastPointTextView = (TextView) findViewById(R.id.min_distance_last_point_label);
        mMaxHorizontalDistanceFromLastPointTextView = (TextView) findViewById(R.id.max_horizontal_distance_last_point_label);
        mMinHorizontalDistanceFromLastValidPointTextView = (TextView) findViewById(R.id.min_horizontal_distance_last_valid_point_label);
        mNumberOfSmoothedPointsTextView = (TextView) findViewById(R.id.number_of_smooted_points_label);
        mMaxVerticalDistanceFromLastPointTextView = (TextView) findViewById(R.id.max_vertical_distance_last_point_label);
        mMinVerticalDistanceFromLasValidtPointTextView = (TextView) findViewById(R.id.min_vertical_distance_last_valid_altitude_point_label);
        mMaxSpeedTextView = (TextView) findViewById(R.id.max_speed_label);
        mMaxSpeedDifferenceFromLastPointTextView = (TextView) findViewById(R.id.max_speed_difference_last_point_label);
       
        mSaveChangesButton = (Button) findViewById(R.id.save_button);
        mSetDefaultValuesButton = (Button) findViewById(R.id.default_button);
        
    }

    
    /**
     * Fills the fields and sets the button listeners.
     */
    private void initControls(){
        // Also creates mTrackerSharedPreferencesManager, which the save handler,
        // writeSharedPreferences and the log writer all depend on.
        setValuesFromSharedPreferences();
        setDefaultValuesToTextLables();
        
        mSaveChangesButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int status = SessionManager.getTrackerTimerStatus();
                // changes are only allowed while the tracker timer is idle
                if(status != 0){
                    // When the timer is not idle the inputs keep the typed text with no reload,
                    // unlike the validation path below.
                    showErrorToast();
                }
                else{
                    // On failed validation nothing is written or logged; in both branches
                    // refreshUIData then reloads the inputs from preferences, so rejected text is
                    // replaced by the stored values. Example: entering "10.5" for smoothed points
                    // fails Integer parsing, shows the error toast, and the input goes back to the
                    // stored integer.
                    if (checkValues()) {
                        saveValues();
                        // Runs after saveValues so the log records the values read back from
                        // preferences after they were written.
                        saveLogFileForConfigurationChanges();
                        showToast(R.string.saved);
                    } else {
                        showErrorToast();
                    }
                    refreshUIData();
                }
            }
        });
        

        mSetDefaultValuesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rewrites the inputs; the defaults are stored only if the user then presses
                // save and validation passes.
                setDefaultValuesInUi();
            }
        });
    }
    
    
    private void setValuesFromSharedPreferences(){
        mTrackerSharedPreferencesManager = new TrackerSharedPreferencesManager(this);
        // Each getter's number becomes text through String.valueOf, e.g. a stored float 20.0 shows
        // as "20.0" and a long 1000 as "1000", both of which checkValues parses back.
        mDesiredHorizontalPrecisionEditText.setText(String.valueOf(mTrackerSharedPreferencesManager.getMaxAccuracy()));
        mMinTimeGapEditText.setText(String.valueOf(mTrackerSharedPreferencesManager.getMinTimeGap()));
        mMinDistanceFromLastPointEditText.setText(String.valueOf( mTrackerSharedPreferencesManager.getMinHorizontalDistanceFromLastPoint()));
        mMaxHorizontalDistanceFromLastPointEditText.setText(String.valueOf( mTrackerSharedPreferencesManager.getMaxHorizontalDistanceFromLastPoint()));
        mMinHorizontalDistanceFromLastValidPointEditText.setText(String.valueOf( mTrackerSharedPreferencesManager.getMinValidPointDistance()));
        mNumberOfSmoothedPointsEditText.setText(String.valueOf( mTrackerSharedPreferencesManager.getNumberOfSmoothedPoints()));
        mMaxVerticalDistanceFromLastPointEditText.setText(String.valueOf(mTrackerSharedPreferencesManager.getMaxVerticalDistanceFromLastPoint()));
        mMinVerticalDistanceFromLastValidAltitudePointEditText.setText(String.valueOf( mTrackerSharedPreferencesManager.getMinVerticalDistanceFromLastValidAltitudePoint()));
        mMaxSpeedEditText.setText(String.valueOf( mTrackerSharedPreferencesManager.getMaxSpeed()));
        mMaxSpeedDifferenceFromLastPointEditText.setText(String.valueOf( mTrackerSharedPreferencesManager.getMaxSpeedDifferenceLastPoint()));     
    }

    
    private void getEditTextValues(){
        // Called only from checkValues, so the value fields always reflect the inputs at the
        // moment of the last save press.
        mDesiredHorizontalPrecisionValue  = mDesiredHorizontalPrecisionEditText.getText().toString();        
        mMinTimeGapValue = mMinTimeGapEditText.getText().toString();
        mMinDistanceFromLastPointValue = mMinDistanceFromLastPointEditText.getText().toString();
        mMaxHorizontalDistanceFromLastPointValue = mMaxHorizontalDistanceFromLastPointEditText.getText().toString();
        mMinHorizontalDistanceFromLastValidPointValue = mMinHorizontalDistanceFromLastValidPointEditText.getText().toString();
        mNumberOfSmoothedPointsValue = mNumberOfSmoothedPointsEditText.getText().toString();
        mMaxVerticalDistanceFromLastPointValue = mMaxVerticalDistanceFromLastPointEditText.getText().toString();
        mMinVerticalDistanceFromLastvalidAltitudePointValue = mMinVerticalDistanceFromLastValidAltitudePointEditText.getText().toString();
        mMaxSpeedValue = mMaxSpeedEditText.getText().toString();
        mMaxSpeedDifferenceFromLastPoint = mMaxSpeedDifferenceFromLastPointEditText.getText().toString();
    }
    
    /**
     * validates changes
     * @return true if the found values are valid (not empty and parseable)
     */
    private boolean checkValues(){
        getEditTextValues();
        
        // TextUtils.isEmpty rejects only zero-length text; whitespace-only input passes these
        // checks and is left to the parse step below.
        if(TextUtils.isEmpty(mDesiredHorizontalPrecisionValue )){
            return false;
        }
        
        if(TextUtils.isEmpty(mMinTimeGapValue)){
            return false;
        }
        
        if(TextUtils.isEmpty(mMinDistanceFromLastPointValue)){
            return false;
        }
        
        if(TextUtils.isEmpty(mMaxHorizontalDistanceFromLastPointValue)){
            return false;
        }
        

        if(TextUtils.isEmpty(mMinHorizontalDistanceFromLastValidPointValue)){
            return false;
        }
        
        if(TextUtils.isEmpty(mNumberOfSmoothedPointsValue)){
            return false;
        }
        
        if(TextUtils.isEmpty(mMaxVerticalDistanceFromLastPointValue)){
            return false;
        }
        
        if(TextUtils.isEmpty(mMinVerticalDistanceFromLastvalidAltitudePointValue)){
            return false;
        }
        
        if(TextUtils.isEmpty(mMaxSpeedValue)){
            return false;
        }
        
        if(TextUtils.isEmpty(mMaxSpeedDifferenceFromLastPoint)){
            return false;
        }
        
        // Each string is parsed with the same type writeSharedPreferences uses, so those later
        // calls do not throw. Float.valueOf trims surrounding whitespace and accepts forms like
        // "1e2", while Long.valueOf and Integer.valueOf reject decimals and spaces: "1000.0" for
        // the time gap fails, as does a value past the long range such as "9223372036854775808".
        // No ranges or signs are checked here, so negative numbers pass.
        try {
            Float.valueOf(mDesiredHorizontalPrecisionValue);
            Long.valueOf(mMinTimeGapValue);
            Float.valueOf(mMinDistanceFromLastPointValue);
            Float.valueOf(mMaxHorizontalDistanceFromLastPointValue);
            Float.valueOf(mMinHorizontalDistanceFromLastValidPointValue);
            Integer.valueOf(mNumberOfSmoothedPointsValue);
            Float.valueOf(mMaxVerticalDistanceFromLastPointValue);
            Float.valueOf(mMinVerticalDistanceFromLastvalidAltitudePointValue);
            Float.valueOf(mMaxSpeedValue);
            Float.valueOf(mMaxSpeedDifferenceFromLastPoint);
        } catch (NumberFormatException e) {
            return false;
        }
        
        return true;
    }

    private void saveValues(){
        // setCancelable(false) keeps the back key from closing the inherited progress dialog, so
        // it stays up until dissmissDialog closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        
        writeSharedPreferences();
        
        dissmissDialog();
    }
    

    private void writeSharedPreferences(){
        // Each parse repeats the type used in checkValues, e.g. "1000" becomes a long 1000 for the
        // time gap and "10" an int 10 for smoothed points.
        mTrackerSharedPreferencesManager.setMaxAccuracy(Float.valueOf(mDesiredHorizontalPrecisionValue));
        mTrackerSharedPreferencesManager.setMinTimeGap(Long.valueOf(mMinTimeGapValue));
        mTrackerSharedPreferencesManager.setMinHorizontalDistanceFromLastPoint(Float.valueOf(mMinDistanceFromLastPointValue));
        mTrackerSharedPreferencesManager.setMaxHorizontalDistanceFromLastPoint(Float.valueOf(mMaxHorizontalDistanceFromLastPointValue));
        mTrackerSharedPreferencesManager.setMinValidPointDistance(Float.valueOf(mMinHorizontalDistanceFromLastValidPointValue));
        mTrackerSharedPreferencesManager.setNumberOfSmoothedPoints(Integer.valueOf(mNumberOfSmoothedPointsValue));
        mTrackerSharedPreferencesManager.setMaxVerticalDistanceFromLastPoint(Float.valueOf(mMaxVerticalDistanceFromLastPointValue));
        mTrackerSharedPreferencesManager.setMinVerticalDistanceFromLastValidAltitudePoint(Float.valueOf(mMinVerticalDistanceFromLastvalidAltitudePointValue));
        mTrackerSharedPreferencesManager.setMaxSpeed(Float.valueOf(mMaxSpeedValue));
        mTrackerSharedPreferencesManager.setMaxSpeedDifferenceLastPoint(Float.valueOf(mMaxSpeedDifferenceFromLastPoint));
    }

    
    private void dissmissDialog(){
        // Dismissal is posted to the inherited mHandler and runs on a later pass of its message
        // queue; with no handler nothing is posted. The isShowing check makes a request that
        // arrives after the dialog has closed do nothing.
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mProgressDialog.isShowing())
                    mProgressDialog.dismiss(); 
                }
            });
        }
    }
    
    private void showErrorToast(){
        // Both steps run inside a posted runnable, and dissmissDialog posts another one, so the
        // dismissal runs after the toast has been requested; on the timer-busy path no dialog is
        // showing and only the toast has an effect.
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dissmissDialog();
                    showToast(R.string.error);
                }
            });
        }
    }

    private void refreshUIData(){
        // Reloads instead of keeping the typed text, so after a validated save attempt the inputs
        // show what preferences hold; this also replaces the manager instance.
        setValuesFromSharedPreferences();
    }

    private void showToast(int messageResource){
        // Uses the application context, so the toast is not tied to this activity's lifetime.
        Toast.makeText(getApplicationContext(), messageResource, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Saves the current tracker params to the configuration log file.
     */
    private void saveLogFileForConfigurationChanges(){

        // Values are read back from the preferences manager instead of the string fields, so the
        // entry shows the stored numbers as float, long or int.
        JsonObject jsonObject = new JsonObject();

        // Local time of the save, formatted as day.month.year, a dash, then hours:minutes:seconds.
        String date = DateHelper.convertEpochToLocalHumanDate("dd.MM.yyyy - HH:mm:ss",System.currentTimeMillis());

        jsonObject.addProperty("modified_at", date );
        jsonObject.addProperty("desired_horizontal_precision", mTrackerSharedPreferencesManager.getMaxAccuracy());
        jsonObject.addProperty("min_time_gap", mTrackerSharedPreferencesManager.getMinTimeGap());
        jsonObject.addProperty("min_distance_from_last_point", mTrackerSharedPreferencesManager.getMinHorizontalDistanceFromLastPoint());
        jsonObject.addProperty("max_horizontal_distance_from_last_point", mTrackerSharedPreferencesManager.getMaxHorizontalDistanceFromLastPoint());
        jsonObject.addProperty("min_horizontal_distance_from_last_valid_point", mTrackerSharedPreferencesManager.getMinValidPointDistance());
        jsonObject.addProperty("number_of_smoothed_points", mTrackerSharedPreferencesManager.getNumberOfSmoothedPoints());
        jsonObject.addProperty("max_vertical_distance_from_last_point", mTrackerSharedPreferencesManager.getMaxVerticalDistanceFromLastPoint());
        jsonObject.addProperty("min_vertical_distance_from_last_valid_altitude_point", mTrackerSharedPreferencesManager.getMinVerticalDistanceFromLastValidAltitudePoint());
        jsonObject.addProperty("max_speed", mTrackerSharedPreferencesManager.getMaxSpeed());
        jsonObject.addProperty("max_speed_difference_from_last_point", mTrackerSharedPreferencesManager.getMaxSpeedDifferenceLastPoint());

        // Each entry is the JSON text followed by a comma and a newline, so successive entries
        // form a comma-separated sequence of objects under the given tag.
        MelonLog.formatedGPSTestConfigurationLogFile("TrackerConfigurationPreferences", jsonObject.toString() +", \n");
    

    }
    
    /** 
     *  Sets default values as textLables in GUI
    */
    private void setDefaultValuesToTextLables(){
        // String concatenation prints each number the way Java renders it: 20.0F gives "20.0", the
        // double 50.0 gives "50.0", 1000L gives "1000" and 10 gives "10". These numbers repeat the
        // ones in setDefaultValuesInUi, so a default changed in one method must be changed in the
        // other.
        mDesiredHorizontalPrecisionTextView.setText(getString(R.string.accuracy_text) + defaultString+20.0F);
        mMinTimeGapTextView.setText(getString(R.string.duration_text) + defaultString+1000L);
        mMinDistanceFromLastPointTextView.setText(getString(R.string.min_distance_last_point_text) + defaultString+10.0F);
        mMaxHorizontalDistanceFromLastPointTextView.setText(getString(R.string.max_horizontal_distance_last_point_text) + defaultString+50.0);
        mMinHorizontalDistanceFromLastValidPointTextView.setText(getString(R.string.min_horizontal_distance_last_valid_point_text) + defaultString+20.0F);
        mNumberOfSmoothedPointsTextView.setText(getString(R.string.number_of_smoothed_points_text) + defaultString+10);
        mMaxVerticalDistanceFromLastPointTextView.setText(getString(R.string.max_vertical_distance_last_point_text) + defaultString+10.0);
        mMinVerticalDistanceFromLasValidtPointTextView.setText(getString(R.string.min_vertical_distance_last__valid_altitude_point_text)+ defaultString+0.0);
        mMaxSpeedTextView.setText(getString(R.string.max_speed_text) + defaultString+100.0F);
        mMaxSpeedDifferenceFromLastPointTextView.setText(getString(R.string.max_speed_difference_last_point_text) + defaultString+10.0F);
    }
    
    
    /**
     * Puts default values to the gui
     */
    private void setDefaultValuesInUi(){
        // String.valueOf yields the same text as the labels, e.g. "20.0", "1000" and "10", and
        // each passes checkValues; the double constants such as 50.0 and 0.0 parse as Float too.
        mDesiredHorizontalPrecisionEditText.setText(String.valueOf(20.0F));
        mMinTimeGapEditText.setText(String.valueOf(1000L));
        mMinDistanceFromLastPointEditText.setText(String.valueOf( 10.0F));
        mMaxHorizontalDistanceFromLastPointEditText.setText(String.valueOf( 50.0));
        mMinHorizontalDistanceFromLastValidPointEditText.setText(String.valueOf( 20.0F));
        mNumberOfSmoothedPointsEditText.setText(String.valueOf( 10));
        mMaxVerticalDistanceFromLastPointEditText.setText(String.valueOf( 10.0));
        mMinVerticalDistanceFromLastValidAltitudePointEditText.setText(String.valueOf( 0.0));
        mMaxSpeedEditText.setText(String.valueOf( 100.0F));
        mMaxSpeedDifferenceFromLastPointEditText.setText(String.valueOf( 10.0F));
    }

    @Override
    public void openUserBattles() {
        Intent intentOpenUserBattleOverview = new Intent(TrackerConfigurationActivity.this, UserBattleOverviewActivity.class);
        // Same pattern as openContests: a fixed request code, then finish().
        this.startActivityForResult(intentOpenUserBattleOverview, 1529);
        finish();
    }

    @Override
    public void openLogbook() {
        Intent intentOpenLogbook = new Intent(TrackerConfigurationActivity.this, LogbookOverviewActivity.class);
        // Like openSettings, the logbook is opened without finish(), so pressing back returns to
        // this screen.
        this.startActivityForResult(intentOpenLogbook, 1530);
    }

    @Override
    public void openAdventure() {
        Intent intentOpenLogbook = new Intent(TrackerConfigurationActivity.this, AdventureOverviewActivity.class);
        // Closes this screen after starting the adventure overview, like the other finishing
        // targets.
        this.startActivityForResult(intentOpenLogbook, 1532);
        finish();
    }

}

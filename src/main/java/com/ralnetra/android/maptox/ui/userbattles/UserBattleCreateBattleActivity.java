/*
 * Lets the user create a user battle from a form with a title, a prize, a start and end date and
 * an optional contest metric, then opens the invite-friends screen for the new battle. On start it
 * fills the form and downloads the metric list on a background thread, then builds one tappable
 * row per metric on the UI thread through mHandler. The nested DatePickerFragment writes the
 * chosen dates straight into this activity's fields and enables or disables the create button. The
 * create button checks the form and sends the request on a background thread. The reply comes back
 * through mHandler.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.ContestMetric;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetContestMetricsRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.CreateUserBattleRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestMetricsResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetUserBattleCreationResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.LanguageHelper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity to create a user battle
 */
public class UserBattleCreateBattleActivity extends BaseSlidingActivity
{
    /**
     * Created in initActivityContent on the UI thread, so runnables posted by the download and
     * create threads run on the UI thread and may touch views.
     */
    private Handler mHandler;
    private LinearLayout mCreateAndInviteButton;
    private LinearLayout mContestMetricsLayout;

    private TextView mStartDate;
    private TextView mEndDate;

    private TextView mTitle;
    private TextView mPrize;
    private TextView mSelectedMetric;

    /**
     * Set to the current moment in initViews and replaced by the start picker; it is the lower
     * bound the end picker checks against.
     */
    private Date mDateStartsAt;
    /**
     * Stays null until the end picker accepts a date; the create button treats null as a missing
     * end date.
     */
    private Date mDateEndsAt;

    /**
     * The metric row that counts as chosen when the battle is created; null before any tap and
     * after the chosen row is tapped again to clear it. Its view id is the metric id.
     */
    private TextView mMetricSelectiondNew = null;
    /**
     * The row that last got the checkmark by a first tap or by switching rows; it stays set when
     * that row is cleared, so a later tap on it can restore the check.
     */
    private TextView mMetricSelectionOld = null;
    /**
     * True while the row in mMetricSelectionOld has been tapped again and unchecked; reset to
     * false when it is checked again or another row is chosen.
     */
    private boolean mButtonSelected = false;

    /**
     * Null until the download thread gets a 200 reply; read by addContestMetricsView and
     * getContestMetricDescription.
     */
    private List<ContestMetric> mContestMetrics;

    @Override
    protected int getContentViewId() {

        return R.layout.user_battle_create_battle;
    }

    @Override
    protected int getTitelBarText() {

        return R.string.user_battle_details;
    }

    @Override
    protected boolean showNavigationDrawer() {

        return false;
    }

    @Override
    protected void initActivityContent() {

        // Must exist before downloadContestMetrics starts its thread, because that thread posts to
        // it through setContestMetrics and closeProgressDialog.
        mHandler = new Handler();

        initViews();
        setOnClickListeners();

        downloadContestMetrics();

    }

    private void initViews() {

        mStartDate = (TextView)findViewById(R.id.user_battle_start_date);
        mEndDate = (TextView)findViewById(R.id.user_battle_end_date);
        mTitle = (TextView)findViewById(R.id.create_battle_title_text);
        mPrize = (TextView)findViewById(R.id.create_battle_prize_text);
        mCreateAndInviteButton = (LinearLayout)findViewById(R.id.user_battle_invite_friends_button);
        mContestMetricsLayout = (LinearLayout)findViewById(R.id.create_battle_metrics_layout);

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The field shows day.month.year with no zero padding; Calendar months start at 0, hence
        // the +1, so day 5 with month index 2 shows as 5.3 followed by the year.
        mStartDate.setText(day + "." + (month + 1) + "." + year);

        Calendar cal = Calendar.getInstance();
        // set only replaces year, month and day, so the stored start keeps the current time of day
        // from getInstance.
        cal.set(year, month, day);

        mDateStartsAt = cal.getTime();
    }
    
    private void setOnClickListeners() {

        mCreateAndInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast toast;

                // Checks run in a fixed order (title, prize, end date) and only the first failure
                // shows a toast. Text made only of spaces counts as empty.
                if (mTitle.getText().toString().trim().isEmpty()) {

                    toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_no_title_toast), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (mPrize.getText().toString().trim().isEmpty()) {

                    toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_no_prize_toast), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (mDateEndsAt == null) {

                    toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_no_end_date_toast), Toast.LENGTH_SHORT);
                    toast.show();
                } else {

                    final ServerCommunicator sc = ServerCommunicator.getInstance();

                    final CreateUserBattleRequest request1;
                    // A metric id is sent only when a row is selected and its view id is positive;
                    // otherwise -1 goes in its place.
                    if(mMetricSelectiondNew != null && mMetricSelectiondNew.getId() > 0) {

                        // Both dates are formatted with the same pattern, which includes
                        // milliseconds and the zone offset.
                        request1 = new CreateUserBattleRequest(mTitle.getText().toString(), DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ", mDateStartsAt), DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ", mDateEndsAt), mPrize.getText().toString(), mMetricSelectiondNew.getId());
                    } else {

                        request1 = new CreateUserBattleRequest(mTitle.getText().toString(), DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ", mDateStartsAt), DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ", mDateEndsAt), mPrize.getText().toString(), -1);
                    }

                    // The request runs off the UI thread. Its outcome is handled in a runnable
                    // posted to mHandler, which may show toasts and start activities.
                    Thread com = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                sc.sendRequest(request1);

                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        Toast toast;

                                        MelonLog.i("BattleCreate", String.valueOf(request1.getHttpStatusCode()));
                                        
                                        // Only HTTP 201 counts as success. Any other status shows
                                        // the failure toast and leaves the form open so the user
                                        // can send it again.
                                        if (request1.getHttpStatusCode() != 201) {

                                            toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_creation_failed), Toast.LENGTH_SHORT);
                                            toast.show();
                                        } else {

                                            GetUserBattleCreationResponse response = request1.getServerResponse();
                                            // The created battle's id goes to the invite screen as
                                            // the "contest_id" extra, and finish removes this form
                                            // from the back stack.
                                            int contestId = response.getUserBattle().getId();

                                            // start invite friends activity
                                            Intent intent = new Intent(UserBattleCreateBattleActivity.this, UserBattleInviteFriendsActivity.class);
                                            intent.putExtra("contest_id", contestId);
                                            startActivity(intent);

                                            // finish current activity
                                            finish();
                                        }
                                    }
                                });

                            } catch (CommunicationException e) {

                                // The exception arrives on the background thread, so the failure
                                // toast is shown through runOnUiThread.
                                showBattleCreationFailedToast(e);
                            }
                        }
                    });

                    com.start();
                }
            }
        });

        // Both date fields open the same picker; the fragment tells them apart by the id of the
        // view passed in.
        mStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePickerDialog(v);
            }
        });

        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePickerDialog(v);
            }
        });
    }

    private void showBattleCreationFailedToast(final CommunicationException e) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_creation_failed), Toast.LENGTH_SHORT);
                toast.show();
                e.printStackTrace();
            }
        });

    }

    /**
     * Searches the downloaded metrics for the first one with the given id and returns its
     * description for the current locale. Returns an empty string when the list is null or empty
     * or no id matches.
     */
    private String getContestMetricDescription(int id){

        String description = "";

        if(Helper.isNotEmpty(mContestMetrics)) {

            for(ContestMetric item : mContestMetrics){

                if(item.getId() == id){

                    description = item.getDescritpionTranslations(LanguageHelper.getLocaleString(this));
                    break;
                }
            }
        }
        return description;
    }

    /**
     * Downloads the available contest metrics
     */
    private void downloadContestMetrics() {

        // In tryout mode or without a connection only an alert is shown: nothing is downloaded, no
        // progress dialog opens and no metric rows are added.
        if (SessionManager.isTryout()) {

            DialogHelper.getAlert(this, getString(R.string.error), getString(R.string.try_out_contest)).show();

        } else if (!ConnectionHelper.isInternetConnectionAvailable()) {

            DialogHelper.getAlert(this, getString(R.string.error), getString(R.string.noInternetConnection)).show();

        } else {

            // Dismissed by closeProgressDialog at the end of the runnable. Exceptions are caught
            // before that call, so success, a non-200 status and a failure all reach it.
            mProgressDialog.show();

            Runnable participateInContestRunnable = new Runnable() {

                @Override
                public void run() {

                    try {

                        GetContestMetricsRequest contestMetricsRequest = new GetContestMetricsRequest();
                        ServerCommunicator serverComunicator = ServerCommunicator.getInstance();
                        serverComunicator.sendRequest(contestMetricsRequest);
                        // The response is read before the status check, but mContestMetrics is
                        // only replaced on a 200 reply.
                        GetContestMetricsResponse contestMetricResponse = contestMetricsRequest.getServerResponse();

                        if (contestMetricsRequest.getHttpStatusCode() == 200) {

                            mContestMetrics = contestMetricResponse.getContestMetrics();
                            setContestMetrics();

                        }

                    } catch (Exception ex) {
                        // Any failure is only printed, so the metrics stay null and the layout
                        // keeps its initial content.
                        ex.printStackTrace();
                    }

                    closeProgressDialog();
                }
            };

            Thread participateThread = new Thread(participateInContestRunnable);
            participateThread.setName("participateInContestThread");
            participateThread.start();
        }
    }
    
    /**
     * Runs on the download thread. For a non-empty list the rows are built in a runnable posted to
     * mHandler, and that runnable does nothing if the activity is finishing by then.
     */
    private void setContestMetrics() {

        if(Helper.isNotEmpty(mContestMetrics)) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Activity already closed, delivered result can't be displayed
                    if (!isFinishing()) {

                        addContestMetricsView();
                    }
                }
            });
        } else {

            mContestMetricsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the tapped view so the fragment knows which field and which date field of the
     * activity it edits; the fragment is added under the tag "datePicker".
     */
    public void showDatePickerDialog(View v) {

        DialogFragment newFragment = new DatePickerFragment(v);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    ///////////////////////////////
    /// DatePickerDialogFragment
    ////////////////////////////////////////////////////////////
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Argument key for the target field's view id, so a recreated fragment can find its view
         * again.
         */
        private static final String VIEW_ID = "view_id";
        private View mView;
        /**
         * The date the dialog opened with, kept until onDateSet. For the end picker this is the
         * start date, and onDateSet uses it as the lower bound.
         */
        private int startYear;
        private int startMonth;
        private int startDay;

        /**
         * The system recreates the picker with this constructor, for example after a rotation. The
         * field then comes from the arguments.
         */
        public DatePickerFragment() {
        }

        /**
         * Keeps the view for immediate use and also stores its id in the arguments, which survive
         * recreation.
         */
        public DatePickerFragment(View v) {

            this.mView = v;
            Bundle arguments = new Bundle();
            arguments.putInt(VIEW_ID, v.getId());
            setArguments(arguments);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mView == null) {
                // After recreation mView is null and is looked up in the activity by the stored
                // id.
                mView = getActivity().findViewById(getArguments().getInt(VIEW_ID));
            }
            // Use the current date as the default date in the picker, and the start date for the
            // end picker
            Calendar c = Calendar.getInstance();
            // For the end field the calendar moves to the stored start date; for the start field
            // it stays at now.
            if (mView.getId() == ((UserBattleCreateBattleActivity) getActivity()).mEndDate.getId()) {

                c.setTime(((UserBattleCreateBattleActivity) getActivity()).mDateStartsAt);
            }
            startYear = c.get(Calendar.YEAR);
            startMonth = c.get(Calendar.MONTH);
            startDay = c.get(Calendar.DAY_OF_MONTH);

            // The start picker's initial date is today. For the start field, the field and the
            // stored start are reset to today as soon as the dialog opens.
            if(mView.getId() == ((UserBattleCreateBattleActivity) getActivity()).mStartDate.getId()) {

                TextView v = (TextView) getActivity().findViewById(mView.getId());
                v.setText(String.format("%d.%d.%d", startDay, startMonth + 1, startYear));
                ((UserBattleCreateBattleActivity)getActivity()).mDateStartsAt = c.getTime();
            }

            // Create a new instance of DatePickerDialog and return it
            // add one day
            if (mView.getId() == ((UserBattleCreateBattleActivity) getActivity()).mEndDate.getId()) {

                // The end picker opens one day after the start date, because onDateSet rejects the
                // start day and earlier days.
                return new DatePickerDialog(getActivity(), this, startYear, startMonth, startDay + 1);
            } else {

                return new DatePickerDialog(getActivity(), this, startYear, startMonth, startDay);
            }
        }


        /**
         * Like initViews, calendar.set keeps the current time of day, so the stored dates carry
         * the time of day at which they were picked.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);

            // The start field is not checked against an end date that was already chosen.
            if(mView.getId() == ((UserBattleCreateBattleActivity) getActivity()).mStartDate.getId()) {

                ((UserBattleCreateBattleActivity)getActivity()).mDateStartsAt = calendar.getTime();
                TextView v = (TextView) getActivity().findViewById(mView.getId());
                v.setText(String.format("%d.%d.%d", day, month + 1, year));
            }

            if(mView.getId() == ((UserBattleCreateBattleActivity) getActivity()).mEndDate.getId()) {

                // end date must lie after the start day
                if (year < startYear || (year == startYear && (month < startMonth || (month == startMonth && day <= startDay)))) {

                    // On rejection the button is made unclickable and mDateEndsAt and the field
                    // keep their earlier values; the next accepted end date makes it clickable
                    // again.
                    Toast.makeText(getActivity(), getResources().getString(R.string.user_battle_creation_wrong_date), Toast.LENGTH_LONG).show();
                    ((UserBattleCreateBattleActivity) getActivity()).mCreateAndInviteButton.setClickable(false);

                } else {

                    ((UserBattleCreateBattleActivity) getActivity()).mCreateAndInviteButton.setClickable(true);
                    ((UserBattleCreateBattleActivity)getActivity()).mDateEndsAt = calendar.getTime();
                    TextView v = (TextView) getActivity().findViewById(mView.getId());
                    v.setText(String.format("%d.%d.%d", day, month + 1, year));
                }
            }
        }
    }

    /**
     * Closes the progress dialog
     */
    private void closeProgressDialog() {

        // Can be called from the download thread because the dismissal runs in a runnable posted
        // to the UI thread. It is skipped when the activity is finishing or the dialog is not
        // showing.
        if (mHandler != null) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                        
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Appends one styled row per metric, in list order, to the metrics layout, so a second call
     * would add a second set of rows. Each row's view id is set to the metric id;
     * handleMetricSelection and the create request read it back from there.
     */
    private void addContestMetricsView() {

        LinearLayout layout = (LinearLayout)findViewById(R.id.create_battle_metrics_layout);

        for(ContestMetric item : mContestMetrics){

            TextView tv = new TextView(this);
            tv.setText(item.getDescritpionTranslations(LanguageHelper.getLocaleString(this)));
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setPadding((int)getResources().getDimension(R.dimen.list_view_border_spacing_horizontal_internal), 0, (int)getResources().getDimension(R.dimen.list_view_border_spacing_horizontal_internal), 0);
            tv.setBackgroundResource(R.drawable.gray_border_around);
            tv.setMinHeight((int)getResources().getDimension(R.dimen.authcellheight));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextAppearance(this, R.style.ContestGreyText);
            tv.setId(item.getId());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    handleMetricSelection(v);
                }
            });

            layout.addView(tv);
        }
    }

    /**
     * Adds a placeholder row with the same styling as the metric rows and fixed text. It gets no
     * id and no click listener, so tapping it does nothing.
     */
    private void noContestMetrics() {

        LinearLayout layout = (LinearLayout)findViewById(R.id.create_battle_metrics_layout);

        TextView tv = new TextView(this);
        tv.setText("No Metrics");
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setPadding((int)getResources().getDimension(R.dimen.list_view_border_spacing_horizontal_internal), 0, (int)getResources().getDimension(R.dimen.list_view_border_spacing_horizontal_internal), 0);
        tv.setBackgroundResource(R.drawable.gray_border_around);
        tv.setMinHeight((int)getResources().getDimension(R.dimen.authcellheight));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextAppearance(this, R.style.ContestGreyText);

        layout.addView(tv);
    }

    /**
     * Example: tap A, so A is checked and chosen. Tap A again, so it is unchecked, nothing is
     * chosen and the flag is true. Tap A a third time, so it is checked and chosen again. Tap B,
     * so B is checked, A is unchecked and B becomes the old row.
     */
    private void handleMetricSelection(View v){

        mMetricSelectiondNew = (TextView)v;

        if(mMetricSelectionOld == null) {

            mMetricSelectionOld = (TextView)v;
            mMetricSelectionOld.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_checkmark, 0);
        } else if(mMetricSelectionOld.getId() == mMetricSelectiondNew.getId()) {

            // A repeat tap on the same row toggles its checkmark. While it is unchecked the chosen
            // row is null, so the create request sends -1.
            if(mButtonSelected == false) {

                mMetricSelectiondNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mMetricSelectiondNew = null;
                mButtonSelected = true;
            } else {

                mMetricSelectiondNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_checkmark, 0);
                mButtonSelected = false;
            }
        } else if(mMetricSelectionOld.getId() != mMetricSelectiondNew.getId()) {

            // Switching rows moves the checkmark and makes the new row the reference for later
            // repeat taps.
            mMetricSelectiondNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_checkmark, 0);
            mMetricSelectionOld.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            mMetricSelectionOld = (TextView)v;

            mButtonSelected = false;
        }
    }
}

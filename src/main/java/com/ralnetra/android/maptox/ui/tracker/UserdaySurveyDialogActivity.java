/*
 * Loads today's running trackers on a background thread, then on the main thread builds a day
 * summary, wires ten rating buttons and adds a route map. mTrackers and mTrackerStrastisticsUI are
 * written by that worker and read only after it posts back through mHandler, so every view field
 * stays null until then. The summary shows total pin points (saved plus unsaved), the number of
 * awardings and tasks collected since the start of the day, distance, time and total altitude.
 * Saving, from the button or the menu, sends the chosen 1–10 rating (0 if none) as a Parse
 * NetPromoterScore record and finishes with RESULT_OK. Delete finishes with result code 9998 and
 * sends nothing.
 */
package com.ralnetra.android.maptox.ui.tracker;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvidor.android.corelibrary.utils.DateHelper;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.TextHelper;
import com.ralnetra.android.maptox.util.TrackerStatisticsUiHelper;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserdaySurveyDialogActivity extends BaseSlidingActivity {

    /**
     * Zoom level passed to addMapFragment in both branches of setUpMap.
     */
    private static final int ZOOM_LEVEL = 13;

    /**
     * Created on the main thread in onCreate, so every Runnable posted to it runs on the UI
     * thread; each worker thread uses it to publish results to views.
     */
    private Handler mHandler;
    private PinDatabaseProcessor mPinDatabaseProcessor;
    private TrackerDatabaseProcessor mTrackerDatabaseProcessor;
    /**
     * Filled in setUpMap in the same order as mTrackers and handed to the map fragment so it can
     * draw those trackers' routes.
     */
    private long[] mTrackerIds;
    /**
     * Null until the worker started in onCreate returns; setUpMap and saveNetPromoterScore read
     * it.
     */
    private List<Tracker> mTrackers;
    /**
     * Derived from mTrackers in the same worker; the summary setters read top speed, altitude,
     * distance and time from it.
     */
    private TrackerStatistics mTrackerStrastisticsUI;

    /**
     * Both stay 0 when no usable tracker point and no last device location exist, so the map then
     * centers on 0,0.
     */
    private double mLongitude = 0;
    private double mLatitude = 0;

    private Button mRating1Button;
    private Button mRating2Button;
    private Button mRating3Button;
    private Button mRating4Button;
    private Button mRating5Button;
    private Button mRating6Button;
    private Button mRating7Button;
    private Button mRating8Button;
    private Button mRating9Button;
    private Button mRating10Button;

    private TextView mFirstRowResult;
    private TextView mFirstRowDescription;
    private TextView mPinsCountResult;
    private TextView mPointsResult;
    private TextView mResultsHeaderText;

    /**
     * New holds the rating currently chosen (null when none or after deselecting), and save reads
     * it; Old holds the button last highlighted, used to clear its style when another is tapped.
     */
    private View mRatingButtonSelectedNew = null;
    private View mRatingButtonSelectedOld = null;
    /**
     * Toggle for repeated taps on the same button: false means the next tap clears it, true means
     * the next tap highlights it again.
     */
    private boolean mButtonSelected = false;

    /**
     * Supplies the last user id written into the survey record.
     */
    final SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();

    private Button mSaveRecord;
    private Button mDeleteRecord;

    private TextView mFeedbackNegative;
    private TextView mFeedbackPositive;

    /**
     * When false, the back key and the home menu item are ignored so the screen can only be left
     * through save or delete.
     */
    private boolean mAllowToGoBack = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userday_dialog_layout);

        // Defaults to true when the caller passes no such extra.
        mAllowToGoBack = getIntent().getBooleanExtra("intent_back_button_on_off", true);

        mHandler = new Handler();

        mPinDatabaseProcessor = new PinDatabaseProcessor();
        mTrackerDatabaseProcessor = new TrackerDatabaseProcessor();

        // The tracker query and statistics run off the main thread; nothing in the layout is
        // looked up or wired until their result is posted back.
        Runnable getRunningTrackers = new Runnable() {
            @Override
            public void run() {

                mTrackers = mTrackerDatabaseProcessor.getRunningTrackersForToday();
                mTrackerStrastisticsUI = TrackerStatisticsUiHelper.calculateStisticValuesByTrackers(mTrackers);

                // Order matters here: initViews must run first because setUpViews,
                // setOnClickListeners and setUpMap all use the fields it assigns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initViews();
                        setUpViews();
                        setOnClickListeners();
                        setUpMap();
                    }
                });
            }
        };
        Thread getRunningTrackersThread = new Thread(getRunningTrackers);
        getRunningTrackersThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers onBaseNotice on every resume and clears the session flag that would stop
        // services.
        registerLocalReceiver(onBaseNotice);
        SessionManager.setShouldStopServices(false);
    }

    /**
     * All ten buttons share one handler; the rating saved later is read from the selected button's
     * label, not from which listener fired.
     */
    private void setOnClickListeners() {

        mRating1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });
        mRating2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });
        mRating3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });
        mRating4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });
        mRating5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });
        mRating6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });
        mRating7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });
        mRating8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });
        mRating9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });
        mRating10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRatingButtonSelection(v);
            }
        });

        mSaveRecord.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // A selected button labelled "7" saves 7; with no
                                               // selection, or after deselecting, 0 is saved.
                                               setResult(RESULT_OK);
                                               if (mRatingButtonSelectedNew != null) {
                                                   // Looking up the stored view's own id returns that
                                                   // same button, so its label can be parsed as the
                                                   // rating.
                                                   Button button = (Button) findViewById(mRatingButtonSelectedNew.getId());
                                                   saveNetPromoterScore(Integer.valueOf(button.getText().toString()));
                                               } else {
                                                   saveNetPromoterScore(0);
                                               }
                                               finish();
                                           }
                                       }

        );

        mDeleteRecord.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Custom result code 9998 lets the caller tell
                                                 // delete apart from save; no score is sent.
                                                 setResult(9998);
                                                 finish();
                                             }
                                         }

        );
    }

    private void initViews() {
        mRating1Button = (Button) findViewById(R.id.userday_rating1_button);
        mRating2Button = (Button) findViewById(R.id.userday_rating2_button);
        mRating3Button = (Button) findViewById(R.id.userday_rating3_button);
        mRating4Button = (Button) findViewById(R.id.userday_rating4_button);
        mRating5Button = (Button) findViewById(R.id.userday_rating5_button);
        mRating6Button = (Button) findViewById(R.id.userday_rating6_button);
        mRating7Button = (Button) findViewById(R.id.userday_rating7_button);
        mRating8Button = (Button) findViewById(R.id.userday_rating8_button);
        mRating9Button = (Button) findViewById(R.id.userday_rating9_button);
        mRating10Button = (Button) findViewById(R.id.userday_rating10_button);
        mSaveRecord = (Button) findViewById(R.id.userday_save_button);
        mDeleteRecord = (Button) findViewById(R.id.userday_delete_button);

        mFirstRowResult = (TextView) findViewById(R.id.first_result_value);
        mFirstRowDescription = (TextView) findViewById(R.id.first_result_text);
        mPinsCountResult = (TextView) findViewById(R.id.second_result_value);
        mPointsResult = (TextView) findViewById(R.id.third_result_value);
        mResultsHeaderText = (TextView) findViewById(R.id.userday_summary_sub_text);
        mFeedbackNegative = (TextView) findViewById(R.id.userday_negativ_feedback_text);
        mFeedbackPositive = (TextView) findViewById(R.id.userday_positiv_feedback_text);
    }

    /**
     * The point sum is the saved plus not-saved pin points, read on a worker thread; the text and
     * the other summary setters then run on the main thread.
     */
    private void setUpViews() {

        //Setting the points
        Runnable setSumPoints = new Runnable() {
            @Override
            public void run() {
                final int sumPoints = mPinDatabaseProcessor.getTotalCollectedPinPointsSum() + mPinDatabaseProcessor.getTotalCollectedPinPointsSumNotSaved();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPointsResult.setText(String.valueOf(sumPoints));
                        setPinCounterText();
                        // These two read mTrackerStrastisticsUI, which is already computed because
                        // this runs only after the onCreate worker finished.
                        setMetricsSummaryText();
                        setAltitudeTotalText();
                    }
                });
            }
        };
        Thread setSumPointsThread = new Thread(setSumPoints);
        setSumPointsThread.start();
    }

    private void setTopSpeedText() {
        // Writes the same first-row views as setAltitudeTotalText, so whichever of the two runs
        // last decides what that row shows.
        final String topSpeed = TextHelper.getFormattedDouble(mTrackerStrastisticsUI.getTopSpeed()) + " " + getString(R.string.shortUnitKilometerPerHours);
        mFirstRowResult.setText(topSpeed);
        mFirstRowDescription.setText(R.string.top_speed_capital);
        mFirstRowDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_speed_mini, 0, 0, 0);
    }

    private void setAltitudeTotalText() {
        // Formatted altitude plus the meter unit, shown with its own label and icon in the first
        // row.
        final String altitudeTotal = TextHelper.getFormattedDouble(mTrackerStrastisticsUI.getAltitudeTotal()) + " " + getString(R.string.shortUnitMeter);
        mFirstRowResult.setText(altitudeTotal);
        mFirstRowDescription.setText(R.string.altitude_total_capital);
        mFirstRowDescription.setCompoundDrawablesWithIntrinsicBounds(R.drawable.core_lib_icon_tracker_full_altitude, 0, 0, 0);
    }

    private void setMetricsSummaryText() {
        // Distance and time are formatted here and passed as the two format arguments of
        // userday_summary_text; the result is parsed as HTML so markup in that resource shows
        // styled.
        final String totalDistance = String.valueOf(TextHelper.getFormattedDouble(mTrackerStrastisticsUI.getDistanceTotal()));
        final String totalTime = String.valueOf(DateHelper.getFormattedTime(mTrackerStrastisticsUI.getTotalTime(), getString(R.string.shortUnitHour)));
        String text = String.format(getString(R.string.userday_summary_text), totalDistance, totalTime);
        Spanned styledText = Html.fromHtml(text);
        mResultsHeaderText.setText(styledText);
    }

    private void setPinCounterText() {
        // Computed on the calling thread and captured as final so the worker can query collections
        // made since the start of today.
        final long millisForBegginingDay = CalendarHelper.getTimestampForbegginigOfTheDay();

        Runnable setPinsCount = new Runnable() {

            @Override
            public void run() {
                final List<IPinAwardingCompletedTask> collectedAwardingsAndTasks = mPinDatabaseProcessor.getCollectedAwardingsAndTasksByDay(millisForBegginingDay, false, true);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the number of entries returned, e.g. three collected awardings or
                        // tasks display "3".
                        mPinsCountResult.setText(String.valueOf(collectedAwardingsAndTasks.size()));
                    }
                });
            }
        };

        Thread setPinsCountThread = new Thread(setPinsCount);
        setPinsCountThread.start();

    }

    @Override
    protected boolean showNavigationDrawer() {
        // Tells the base class this screen has no navigation drawer.
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.userday_dialog_layout;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.userday_your_userday;
    }

    /**
     * Left empty because content setup runs from the asynchronous load in onCreate instead.
     */
    @Override
    protected void initActivityContent() {

    }

    /**
     * With trackers, the map centers on the last tracker's last point and draws all their routes;
     * without trackers it centers on the device's last known location and gets no tracker ids.
     */
    private void setUpMap() {
        if (Helper.isNotEmpty(mTrackers)) {

            // The list's last element is taken as the tracker whose last point centers the map.
            final long lastTrackerid = mTrackers.get(mTrackers.size() - 1).getTrackerId();
            int counter = 0;
            mTrackerIds = new long[mTrackers.size()];
            for (Tracker tracker : mTrackers) {
                mTrackerIds[counter] = tracker.getTrackerId();
                counter++;
            }

            Runnable setPinsCount = new Runnable() {
                @Override
                public void run() {
                    final TrackerPoint lastTrackerPoint = mTrackerDatabaseProcessor.getLastTrackerPoint(lastTrackerid);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (lastTrackerPoint != null) {
                                // A point at exactly 0,0 is treated as having no position fix, so
                                // the device's last location is used instead.
                                if (lastTrackerPoint.getLongitude() == 0 && lastTrackerPoint.getLatitude() == 0) {
                                    setLastLocation();
                                } else {
                                    // LatLon correct, noting to change!
                                    mLongitude = lastTrackerPoint.getLongitude();
                                    mLatitude = lastTrackerPoint.getLatitude();
                                }
                            } else {
                                setLastLocation();
                            }

                            // The fragment is configured before it is added, with the tracker ids
                            // so today's routes appear while collectables stay hidden.
                            BaseMapFragment baseMapFragment = new BaseMapFragment();
                            baseMapFragment.showMarker(false, mLongitude, mLatitude);
                            baseMapFragment.setRouteVisible(true);
                            baseMapFragment.removeMapPointer();
                            baseMapFragment.setMarkersVisible(false); // collectables should not displayed on this map!
                            baseMapFragment.setMapButtonsVisible(false);
                            baseMapFragment.setOnMapClickListener(true, false); // sets onMapClickListener but disables "go to MapFragment" action
                            addMapFragment(baseMapFragment, R.id.map_placeholder, mLatitude, mLongitude, ZOOM_LEVEL, mTrackerIds, true, false);
                        }
                    });
                }
            };
            new Thread(setPinsCount).start();
        } else { // no tracks are recorded -> returns user last location and not possible recorded collectables
            // If the device has no last location either, the coordinates keep their current
            // values, 0,0 at first.
            setLastLocation();
            BaseMapFragment baseMapFragment = new BaseMapFragment();
            baseMapFragment.showMarker(false, mLongitude, mLatitude);
            baseMapFragment.setRouteVisible(true);
            baseMapFragment.setMarkersVisible(false); // collectables should not displayed on this map!
            baseMapFragment.setMapButtonsVisible(false);
            // This overload receives no tracker ids.
            addMapFragment(baseMapFragment, R.id.map_placeholder, mLatitude, mLongitude, ZOOM_LEVEL, true); // sets onMapClickListener and enables "go to MapFragment" action
        }
    }

    /**
     * Example: tap 3, so 3 is highlighted and becomes Old; tap 5, so 5 is highlighted, 3 cleared
     * and Old becomes 5; tap 5 again, so it is cleared, New becomes null and saving sends 0; tap 5
     * once more, so it is highlighted again and New is 5.
     */
    private void handleRatingButtonSelection(View v) {
        mRatingButtonSelectedNew = v;
        // First tap ever: only highlight, with the text turned white to match the selected
        // background.
        if (mRatingButtonSelectedOld == null) {
            mRatingButtonSelectedOld = v;
            mRatingButtonSelectedOld.setBackgroundResource(R.drawable.userday_survey_selected);
            // Text color follows the background color
            Button button = (Button) findViewById(mRatingButtonSelectedOld.getId());
            button.setTextColor(getResources().getColor(R.color.white));
        } else if (mRatingButtonSelectedOld.getId() == mRatingButtonSelectedNew.getId()) {
            Button button = (Button) findViewById(mRatingButtonSelectedNew.getId());
            if (!mButtonSelected) {
                mRatingButtonSelectedNew.setBackgroundResource(R.drawable.userday_survey_not_selected);
                button.setTextColor(getResources().getColor(R.color.userday_survey_button_blue));
                mRatingButtonSelectedNew = null;
                mButtonSelected = true;
            } else {
                mRatingButtonSelectedNew.setBackgroundResource(R.drawable.userday_survey_selected);
                button.setTextColor(getResources().getColor(R.color.white));
                mButtonSelected = false;
            }

        } else if (mRatingButtonSelectedOld.getId() != mRatingButtonSelectedNew.getId()) {
            // Different button: highlight the new one, restore the old one's unselected style,
            // then track the new one as Old.
            mRatingButtonSelectedNew.setBackgroundResource(R.drawable.userday_survey_selected);
            Button buttonNew = (Button) findViewById(mRatingButtonSelectedNew.getId());
            buttonNew.setTextColor(getResources().getColor(R.color.white));

            mRatingButtonSelectedOld.setBackgroundResource(R.drawable.userday_survey_not_selected);
            Button buttonOld = (Button) findViewById(mRatingButtonSelectedOld.getId());
            buttonOld.setTextColor(getResources().getColor(R.color.userday_survey_button_blue));

            mRatingButtonSelectedOld = v;
            mButtonSelected = false;
        } 
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning without calling super keeps the back key from closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mAllowToGoBack) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        int itemId = item.getItemId();

        // When back is disallowed, the home item falls through and returns true without doing
        // anything; every other item is still handled.
        if (mAllowToGoBack || itemId != android.R.id.home) {
            if (itemId == R.id.action_save) {
                if (mRatingButtonSelectedNew != null) {
                    Button button = (Button) findViewById(mRatingButtonSelectedNew.getId());
                    // Same rating parsing as the save button; here the result is set after saving,
                    // but both finish with RESULT_OK.
                    saveNetPromoterScore(Integer.valueOf(button.getText().toString()));
                } else {
                    saveNetPromoterScore(0);
                }
                setResult(RESULT_OK);
                finish();
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    /**
     * Sends a record only when today has trackers; otherwise the rating is dropped. Area ids hold
     * each tracker's resort id in list order, duplicates included.
     */
    private void saveNetPromoterScore(int rating) {

        List<Integer> areaIds = new ArrayList<>();

        if (!Helper.isNullOrEmpty(mTrackers)) {
            for (Tracker tracker : mTrackers) {
                areaIds.add(tracker.getResortId());
            }

            ParseObject surveyResponse = new ParseObject("NetPromoterScore");
            try {
                // If the package lookup fails, only the platform field is left out; the record is
                // still saved.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                surveyResponse.put("platform", "Android, AppVersion: " + pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            surveyResponse.put("userId", sharedPrefs.getLastUserId());
            surveyResponse.put("rating", rating);
            surveyResponse.put("respondedAt", new Date());
            surveyResponse.put("appScope", "MAPtoBIKE");
            // Free-text feedback from the two text views is stored as plain strings.
            surveyResponse.put("feedbackPositive", String.valueOf(mFeedbackPositive.getText()));
            surveyResponse.put("feedbackNegative", String.valueOf(mFeedbackNegative.getText()));
            surveyResponse.put("areaIds", areaIds);
            // saveEventually lets Parse queue the save and send it once it can reach the server,
            // so finish() does not wait for it.
            surveyResponse.saveEventually();
        }
    }

    private void setLastLocation() {

        // When the manager returns null the coordinates are left unchanged.
        final Location lastLocation = getLastLocationFromManager();

        if (lastLocation != null) {
            mLatitude = lastLocation.getLatitude();
            mLongitude = lastLocation.getLongitude();
        }
    }
}

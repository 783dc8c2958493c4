/*
 * Shows an adventure action's instructions and a map around the user's last known position, then
 * lets the user go on to placing a marker. initActivityContent loads the action and its marker
 * items by mActionId and checks GPS. It then fills the views, builds the map and wires the button,
 * in that order, because setData and setListeners use the views and the action loaded before them.
 * Tapping the button checks GPS again, finds a location from the manager or a fallback, and starts
 * ActionMarkerSetMarkerActivity with the id, instructions, title and coordinates. With GPS off, a
 * dialog the user cannot dismiss offers either the location settings or closing the screen.
 */
package com.ralnetra.android.maptox.ui.adventure.actions.marker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AdventureDatabaseProcessor;
import com.ralnetra.android.maptox.models.AdventureAction;
import com.ralnetra.android.maptox.models.AdventureActionItem;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.List;

public class ActionMarkerActivity extends BaseSlidingActivity {

    /**
     * Action to show. It stays 0 when the starting intent has no extras, and it is passed on to
     * the database lookups, the map fragment and the next screen.
     */
    private int mActionId = 0;

    private TextView mInstructionsTv;
    private TextView mSetMarker;

    private String mInstructions;
    private String mTitle;
    private static final int ZOOM_LEVEL = 14;

    private AdventureDatabaseProcessor mDatabaseProcessor;

    private AdventureAction mAction;
    private List<AdventureActionItem> mActionItems;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The id is read from the intent before super.onCreate runs, so it is already set for any
        // setup the base class performs.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mActionId = extras.getInt("actionId", 0); // 0 is the default id
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.adventure_action_item_marker;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.adventure_marker_actionbar_title_text;
    }

    @Override
    protected void initActivityContent() {
        mDatabaseProcessor = new AdventureDatabaseProcessor();

        mAction = mDatabaseProcessor.getActionForActionId(mActionId);
        mActionItems = mDatabaseProcessor.getMarkersActionItemsForActionId(mActionId);

        // The result is ignored. The call here only raises the GPS dialog, and setup goes on
        // either way, so the screen is still built behind the dialog.
        isGpsMissing(true);
        initViews();
        setData();
        setUpMap();
        setListeners();
    }

    private void initViews() {
        mInstructionsTv = (TextView) findViewById(R.id.set_marker_instructions_tv);
        mSetMarker = (TextView) findViewById(R.id.button_set_marker);
    }

    private void setData() {

        // The instructions are kept in a field because the button click forwards them to the next
        // screen.
        mInstructions = mAction.getInstructions();
        mInstructionsTv.setText(mInstructions);

        mTitle = mAction.getTitle();
        initActionBar(mTitle);
    }

    private void setUpMap() {

        // Without a last location the map is centred on 0,0, and the fragment receives a null user
        // location.
        double latitude = 0d;
        double longitude = 0d;

        Location location = getLastLocationFromManager();

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        BaseMapFragment baseMapFragment = new BaseMapFragment();
        baseMapFragment.setRouteVisible(false);
        baseMapFragment.setMarkersVisible(false);
        baseMapFragment.setMapButtonsVisible(true);
        baseMapFragment.setRouteButtonVisible(false);
        baseMapFragment.setPinButtonVisible(false);
        baseMapFragment.addMarginToMapButtons(true);
        baseMapFragment.setAdventureMarkerButtonVisible(true);
        baseMapFragment.setAdventureMarkersVisible(true, mActionId);
        baseMapFragment.setUserLocation(location);
        baseMapFragment.setCustomZoomAnimation(true);

        addMapFragment(baseMapFragment, R.id.map_placeholder, latitude, longitude, ZOOM_LEVEL,
                true);
    }

    private void setListeners() {
        mSetMarker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // GPS is checked on every tap, without the dialog, because it may have been turned
                // off after the screen opened. If it is missing, the screen closes after a toast.
                if (isGpsMissing(false)) {
                    Helper.showToast(getApplicationContext(),
                            getString(R.string.gpsNotFoundDialogTitle));
                    finish();
                } else {

                    // The manager's last location comes first, with Helper.getLastKnownLocation as
                    // the fallback. If both are null, a retry toast is shown and the screen stays
                    // open, so a later tap can succeed.
                    Location location = getLastLocationFromManager();
                    if (location == null) {
                        location = Helper.getLastKnownLocation();
                        if (location == null) {
                            Helper.showToast(getApplicationContext(),
                                    getString(R.string.gps_retry_in_a_moment));
                            return;
                        }
                    }

                    // The coordinates travel as extras so the next screen can centre its map on
                    // them when it has no location of its own.
                    Intent i = new Intent(ActionMarkerActivity.this,
                            ActionMarkerSetMarkerActivity.class);
                    i.putExtra("actionId", mActionId);
                    i.putExtra("instructions", mInstructions);
                    i.putExtra("title", mAction.getTitle());
                    i.putExtra("longitude", location.getLongitude());
                    i.putExtra("latitude", location.getLatitude());
                    startActivity(i);
                }

            }
        });
    }

    /**
     * Returns true when there is no location service or the GPS provider is disabled; other
     * providers are not looked at. With showDialog true, a missing GPS also opens the activation
     * dialog, but the method returns at once without waiting for the user's choice.
     */
    private boolean isGpsMissing(final boolean showDialog) {
        MelonLog.i("GpsCheck :", "in here");
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsMissing = (manager == null || !manager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) ? true : false;
        MelonLog.i("GpsCheck :", String.valueOf(gpsMissing));
        if (showDialog && gpsMissing) {
            buildAlertMessageNoGps(R.string.activateGpsProviderTitle,
                    R.string.activateGpsProviderMessage);
        }
        MelonLog.i("GpsCheck :", "Returning");
        return gpsMissing;
    }

    private void buildAlertMessageNoGps(final int titleResId, final int messageResId) {
        MelonLog.i("GpsCheck :", "Building message");
        // setCancelable(false) blocks back and outside touches, so the user has to choose one of
        // the two buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageResId)
                .setTitle(titleResId)
                .setCancelable(false)
                .setPositiveButton(R.string.activate,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {

                                // Opens the system location settings while this screen stays open.
                                // The set-marker button checks GPS again when the user returns.
                                startActivity(new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                                // Cancel closes the dialog first and then ends this screen.
                                dialog.cancel();
                                finish();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}

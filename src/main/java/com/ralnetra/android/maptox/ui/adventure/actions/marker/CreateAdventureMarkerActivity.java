/*
 * Previews a new adventure marker on a map at the device's last known position, then saves it
 * locally and uploads it. The title, image path and description come from the launching intent.
 * Once the map is ready, setUpMap places a marker and attaches CustomInfoWindowAdapter to render
 * the captured image and text. The Twitter and Facebook buttons share the same description and
 * image, but only when a connection is available. Saving inserts the marker, starts an upload,
 * shows a toast and opens AdventureDetailsActivity.
 */
package com.ralnetra.android.maptox.ui.adventure.actions.marker;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.GeoMarkerDatabaseProcessor;
import com.ralnetra.android.maptox.facebook.FacebookShare;
import com.ralnetra.android.maptox.interfaces.IPostSubmit;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.manager.SynchronizationManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureDetailsActivity;
import com.ralnetra.android.maptox.ui.profile.dialogs.marker.MarkerShare;
import com.ralnetra.android.maptox.ui.profile.dialogs.marker.ShareMarkerTwitterDialog;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

public class CreateAdventureMarkerActivity extends BaseSlidingActivity implements OnMapReadyCallback, IPostSubmit {

    /**
     * Intent extra key for the action id; getArguments reads 0 when the extra is absent.
     */
    public static final String ACTION_ID = "action_id";
    /*
     * Zoom level used when centering the map
     */
    private static final int ZOOM_LEVEL = 14;
    /**
     * Action this marker belongs to, passed to createGeoMarker when saving.
     */
    private int mActionId;
    private SupportMapFragment mMapFragment;
    /**
     * Description captured with the image, from the "description" extra; it feeds the info window
     * and both share builders.
     */
    private String mDescriptionText;


    /**
     * Image and description sent from fragment thats captured the image and description
     */
    private String mOutputFilePath;
    /**
     * Profile of the last user id stored in preferences, looked up in getArguments and handed to
     * the share builders.
     */
    private User mUser;
    private String mTitle;
    /**
     * Facebook and twitter share buttons
     */
    private RelativeLayout mFacebookShareButton;
    private RelativeLayout mTwitterShareButton;
    /**
     * Title from the "title" extra, used for the action bar and stored as the marker's title.
     */
    private String mActionTitleText;

    /**
     * Get the data from the activity intent
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so these fields already hold values when
        // base-class setup runs; the intent must carry extras, because getExtras is dereferenced
        // without a check.
        Bundle extras = getIntent().getExtras();
        mActionTitleText = extras.getString("title");
        mOutputFilePath = extras.getString("outputFileUri");
        mDescriptionText = extras.getString("description");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected boolean showSaveSettingsButton() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save stores the marker and, only when that succeeds, opens the details screen with the
        // sync flag. That screen's launcher also finishes this activity.
        if (item.getItemId() == R.id.action_save) {

            saveGeoMarker();

            return true;
        } else
            return super.onOptionsItemSelected(item);

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_create_adventure_marker;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.adventure_marker_actionbar_title_text;
    }


    @Override
    protected void initActivityContent() {
        // getArguments runs first so mUser and mActionId are set before initViews wires the
        // buttons and requests the map.
        getArguments();
        initViews();
        initActionBar(mActionTitleText);
    }

    private void getArguments() {
        // Same getLastUserId lookup that saveGeoMarker uses as the marker's owner.
        mUser = mProfileDatabaseProcessor.getUserById(mSharedPreferences.getLastUserId());
        mTitle = getIntent().getStringExtra("action_item_title");
        mActionId = getIntent().getIntExtra(ACTION_ID,0);
    }

    private void initViews() {
        mTwitterShareButton = (RelativeLayout) findViewById(R.id.marker_share_twitter);
        mFacebookShareButton = (RelativeLayout) findViewById(R.id.marker_share_facebook);
        mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_placeholder);
        // The map loads asynchronously; when it is ready, onMapReady passes it to setUpMap.
        mMapFragment.getMapAsync(this);

        mTwitterShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTwitterShareDialog();
            }
        });

        mFacebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFacebookShareDialog();
            }
        });


    }

    /**
     * If we find something off we need marker drawn correctly by making last known location avail
     *
     * @param map
     */
    private void setUpMap(GoogleMap map) {

        // A fresh fix is cached through Helper.setLastKnownPosition so later fallbacks reuse it;
        // without one, the cached position from Helper is used instead.
        Location lastKnownLocation = getLastLocationFromManager();

        double latitude;
        double longitude;

        if (lastKnownLocation != null) {

            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
            Helper.setLastKnownPosition(lastKnownLocation);

        } else {

            latitude = Helper.getLastKnownLocation().getLatitude();
            longitude = Helper.getLastKnownLocation().getLongitude();

        }

        LatLng location = new LatLng(latitude, longitude);
        // add marker to map at last location
        final Marker infoWindowMarker = map.addMarker(new MarkerOptions().position(location));
        // The camera jumps straight to the marker at zoom 14, without animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, ZOOM_LEVEL));
        // The adapter draws the captured image and description instead of the standard info
        // window.
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter(this, mOutputFilePath, mDescriptionText));
        // bring up infowindow now and when the map is clicked
        infoWindowMarker.showInfoWindow();
        // Tapping the map closes an open info window, so this listener reopens it and the preview
        // stays on screen.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                infoWindowMarker.showInfoWindow();
            }
        });

    }

    /**
     * This runs when map is ready
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        setUpMap(googleMap);
    }

    /**
     * Share functionality
     */
    private void showTwitterShareDialog() {
        // Both share paths check connectivity first; when offline, they show an error alert
        // instead of sharing.
        if (ConnectionHelper.isInternetConnectionAvailable()) {

            final MarkerShare marker = new MarkerShare(this, mUser, mDescriptionText, mOutputFilePath);

            ShareMarkerTwitterDialog<CreateAdventureMarkerActivity> markerShareDialog = new ShareMarkerTwitterDialog<>(this, marker, this);

            markerShareDialog.show();

        } else {
            DialogHelper.getAlert(
                    this,
                    getResources().getString(R.string.error),
                    getResources().getString(R.string.noInternetConnection)).show();
        }
    }

    private void showFacebookShareDialog() {
        if (ConnectionHelper.isInternetConnectionAvailable()) {

            final MarkerShare marker = new MarkerShare(this, mUser, mDescriptionText, mOutputFilePath);

            // Only the image prefix built by MarkerShare reaches the Facebook photo share.
            FacebookShare.setPhotoData(this, marker.getPostImagePrefix());

        } else {
            DialogHelper.getAlert(
                    this,
                    getResources().getString(R.string.error),
                    getResources().getString(R.string.noInternetConnection)).show();
        }
    }

    @Override
    public void onPostSubmit(boolean didUpdateProfileData, long pinId) {
    }




    /*
    @Title : startAdventureDetailsActivity
    @Params : none
    @Description : Start Adventure Details Activity to see all the collected actions
     */
    private void startAdventureDetailsActivity() {
        SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
        Intent intent = new Intent(this, AdventureDetailsActivity.class);
        // The adventure id comes from shared preferences, not from this activity's intent.
        intent.putExtra("adventure", sharedPrefs.getAdventureId());
        intent.putExtra("sync", true);
        // CLEAR_TOP removes activities stacked above an existing AdventureDetailsActivity in the
        // task, so the details screen ends up on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void saveGeoMarker() {
        GeoMarkerDatabaseProcessor geoMarkerDbProcessor = new GeoMarkerDatabaseProcessor();
        SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();

        // A failed location lookup or insert is logged and reported, and the screen stays open.
        // Only a stored marker shows the toast below and navigates away.
        try {
            // make sure we have location
            Location location = getLastLocationFromManager();
            if (location != null) {
                Helper.setLastKnownPosition(location);
            } else
                location = Helper.getLastKnownLocation();

            // Longitude comes before latitude in this call. A null result means the insert failed.
            // The marker is stored under the last user, mActionId, the title, the image path and
            // the current resort id.
            if (geoMarkerDbProcessor.createGeoMarker(sharedPrefs.getLastUserId(), mActionId,
                    location.getLongitude(),
                    location.getLatitude(),
                    mActionTitleText,
                    "",
                    mOutputFilePath,
                    null,
                    SessionManager.getCurrentResortId()
            ) == null) {
                Helper.showToast(getApplicationContext(), getString(R.string.error));
                return;
            }
        } catch (Exception e) {
            MelonLog.i("createMarker", "crashed and burned on marker creation");
            e.printStackTrace();
            Helper.showToast(getApplicationContext(), getString(R.string.error));
            return;
        }
        // Upload runs only after the local insert succeeded. The marker is stored, so an upload
        // error is only logged and the next sync sends it.
        try {
            SynchronizationManager.uploadAdventureData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Helper.showToast(getApplicationContext(),
                getString(R.string.adventure_marker_create_success));
        startAdventureDetailsActivity();
    }
}

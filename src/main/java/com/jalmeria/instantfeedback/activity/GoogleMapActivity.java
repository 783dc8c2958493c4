package com.jalmeria.instantfeedback.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalmeria.instantfeedback.R;
import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;
import com.jalmeria.instantfeedback.model.Elevation;
import com.jalmeria.instantfeedback.model.GoogleElevation;
import com.jalmeria.instantfeedback.network.GoogleElevationClient;
import com.jalmeria.instantfeedback.network.ServiceGenerator;
import com.jalmeria.instantfeedback.util.DisplayUtil;
import com.jalmeria.instantfeedback.util.MapsUtil;
import com.jalmeria.instantfeedback.util.PermissionsHelper;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Lets the user pick a point on the map and returns its latitude, longitude and altitude to the
 * caller in a RESULT_OK Intent.
 */
public class GoogleMapActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks {

    /**
     * These are the extra keys the calling activity reads from the result Intent. All three values
     * are doubles.
     */
    public static String COORDINATES_BUNDLE_KEY_LAT = "google_maps_coords_latitude";
    public static String COORDINATES_BUNDLE_KEY_LNG = "google_maps_coords_longitude";
    public static String COORDINATES_BUNDLE_KEY_ALT = "google_maps_coords_altitude";

    private GoogleMap mGoogleMap;
    private GoogleApiClient mGoogleApiClient;
    private Marker mCurrentLocationMarker;
    private Location mLastLocation;

    private ImageButton mAcceptCoordsImageButton;
    private ImageButton mMyLocationImageButton;
    private TextView mCurrentCoordsTextView;
    private TextView mCurrentCoordsLabel;
    private LatLng mUserSelectedLocationLatLng;
    /**
     * Metres above sea level from the elevation service. It stays 0 until the first successful
     * response.
     */
    private double mAltitude = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);

        initViews();
        // setUpMapIfNeeded must run first, because handleNoLocationServices and the map click
        // listener below both dereference mGoogleMap.
        setUpMapIfNeeded();
        handleNoLocationServices();
        applyColorToAcceptButton();

        mAcceptCoordsImageButton.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInfoToStarterActivity();
            }
        });

        // A tap moves the marker and requests the elevation of the tapped point. The elevation
        // arrives later through getElevationCallBack.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setMarkerPosition(latLng.latitude, latLng.longitude);
                getElevation(latLng.latitude, latLng.longitude);
            }
        });
        mMyLocationImageButton.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                setMyLocation();
            }
        });
    }

    private void applyColorToAcceptButton() {
        Drawable circleDrawable = ContextCompat.getDrawable(this, R.drawable.mif_circle);
        DisplayUtil.changeDrawableBackgroundColor(mAcceptCoordsImageButton,
                circleDrawable,
                Color.parseColor(InstantFeedbackManager.getBasicColour()));
    }

    /**
     * Without location services the marker starts at 0,0, so the coordinates text and
     * mUserSelectedLocationLatLng have a value before any fix.
     */
    private void handleNoLocationServices() {
        boolean isLocationActive = MapsUtil.checkForLocationEnabled(this);
        if (!isLocationActive) {
            setMarkerPosition(0, 0);
        }
    }

    private void setCoordinatesText(double lat, double lng) {
        String convertedLatitude = MapsUtil.convertCoords(lat, "lat", this);
        String convertedLongitude = MapsUtil.convertCoords(lng, "lng", this);
        mCurrentCoordsTextView.setText(getString(R.string.google_map_coordinates_text,
                convertedLatitude, convertedLongitude));
    }

    /**
     * Only the first call adds a marker. Later calls move that same marker, so the map never shows
     * more than one.
     */
    private void setMarkerPosition(double lat, double lng) {
        mUserSelectedLocationLatLng = new LatLng(lat, lng);
        setCoordinatesText(lat, lng);
        if (mCurrentLocationMarker != null) {
            mCurrentLocationMarker.setPosition(mUserSelectedLocationLatLng);
        } else {
            mCurrentLocationMarker = mGoogleMap.addMarker(new MarkerOptions().position(mUserSelectedLocationLatLng));
        }
    }

    /**
     * With no last known location, the camera and the marker go to 0,0 instead. Like a tap, it
     * requests the elevation of the point it sets, so the altitude returned on accept is that
     * point's and not the one of an earlier tap.
     */
    private void setMyLocation() {
        if (mLastLocation != null) {
            LatLng latLng = new LatLng(mLastLocation.getLatitude(),
                    mLastLocation.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            mGoogleMap.animateCamera(cameraUpdate);
            setMarkerPosition(latLng.latitude, latLng.longitude);
        } else {
            LatLng latLng = new LatLng(0, 0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            mGoogleMap.animateCamera(cameraUpdate);
            setMarkerPosition(latLng.latitude, latLng.longitude);

        }
        getElevation(mUserSelectedLocationLatLng.latitude, mUserSelectedLocationLatLng.longitude);
    }

    /**
     * These override BaseActivity hooks. This screen is neither the first nor the last screen, and
     * it shows back navigation.
     */
    @Override
    protected boolean isFirstScreen() {
        return false;
    }

    @Override
    protected boolean isLastScreen() {
        return false;
    }

    @Override
    protected boolean showBackNavigation() {
        return true;
    }

    private void initViews() {
        setActionBarTitle(getString(R.string.google_map_actionbar_title));
        mCurrentCoordsLabel = (TextView) findViewById(R.id.google_map_activity_coords_label_tv);
        mCurrentCoordsTextView = (TextView) findViewById(R.id
                .google_map_activity_coords_tv);
        mAcceptCoordsImageButton = (ImageButton) findViewById(R.id
                .google_map_activity_accept_btn);
        mMyLocationImageButton = (ImageButton) findViewById(R.id
                .google_map_activity_my_location_btn);
        mCurrentCoordsTextView.setTextColor(Color.parseColor(InstantFeedbackManager.getLightenBasicColour()));
        mCurrentCoordsLabel.setTextColor(Color.parseColor(InstantFeedbackManager.getDarkenBasicColour()));
    }

    /**
     * Reads mUserSelectedLocationLatLng, which setMarkerPosition sets. With location services on it
     * stays null until the client connects or the user taps the map (and for good when the
     * permission is denied and nothing is tapped); until then accept does nothing and the screen
     * stays open. Otherwise finish() delivers the result to the caller's onActivityResult.
     */
    private void sendInfoToStarterActivity() {
        if (mUserSelectedLocationLatLng == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(COORDINATES_BUNDLE_KEY_LAT, mUserSelectedLocationLatLng.latitude);
        intent.putExtra(COORDINATES_BUNDLE_KEY_LNG, mUserSelectedLocationLatLng.longitude);
        intent.putExtra(COORDINATES_BUNDLE_KEY_ALT, mAltitude);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mGoogleMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mGoogleMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.google_map_activity_map_fragment))
                    .getMap();

            // Hides the map toolbar that otherwise appears when a marker is tapped.
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            // Padding is in pixels. The 200 px top padding keeps the map controls below that strip
            // and moves the camera centre 100 px down.
            mGoogleMap.setPadding(0, 200, 0, 0);
        }
        // When requestFineLocationPermission returns true, the client is built now. Otherwise
        // onRequestPermissionsResult builds it only if the user grants the permission.
        if (PermissionsHelper.requestFineLocationPermission(this)) {
            buildGoogleApiClient();
        }
    }

    /**
     * Runs only once the fine-location permission is granted. Each call creates and connects a new
     * client, which replaces the field. onConnected fires once the connection is up.
     */
    protected synchronized void buildGoogleApiClient() {
        // Shows the my-location dot and button on the map. It needs the fine-location permission,
        // which is why it is set here and not in setUpMapIfNeeded.
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }


    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null when no fix is cached. In that case setMyLocation falls
        // back to 0,0.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        setMyLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected void onDestroy() {
        // The connected client holds this screen as its callback until it is disconnected.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request (or one the user dismissed, which gives empty results) builds no client.
        if (requestCode == PermissionsHelper.FINE_LOCATION_REQUEST_CODE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient();
        }
    }

    Callback<GoogleElevation> getElevationCallBack = new Callback<GoogleElevation>() {
        @Override
        public void onResponse(Response<GoogleElevation> response, Retrofit retrofitInstance) {
            if (response.body() != null && !response.body().getElevationList().isEmpty()) {
                // One location is sent per request, so only the first entry of the list is read. A
                // null body, an error status (which comes with no results) or onFailure leaves
                // mAltitude unchanged.
                Elevation elevation = response.body().getElevationList().get(0);
                mAltitude = elevation.getElevation();
            }
        }

        @Override
        public void onFailure(Throwable t) {
        }
    };

    public void getElevation(double latitude, double longitude) {
        // The locations parameter uses the "lat,lng" form; for example, 48.1 and 11.5 give
        // "48.1,11.5".
        String locations = latitude + "," + longitude;
        // A new service client is created for each tap. enqueue runs the request asynchronously
        // and reports to getElevationCallBack.
        GoogleElevationClient configClient = ServiceGenerator.createServiceGoogleMaps(
                GoogleElevationClient.class, System.getProperty("maptox.server.url", "http://maps.googleapis.com"));
        Call<GoogleElevation> getGoogleElevation = configClient.getElevation(locations);
        getGoogleElevation.enqueue(getElevationCallBack);
    }
}

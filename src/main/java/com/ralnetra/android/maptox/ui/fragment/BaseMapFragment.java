/*
 * Works in stages. onCreate reads position, zoom and tracker ids from the arguments. onCreateView
 * sets up the buttons from the flags, so the setters must be called before the view exists.
 * onViewCreated adds a Google map child fragment, and once the map is ready setUpMap moves the
 * camera, places the marker and draws routes, pins and adventure markers. Database reads run on
 * new threads and post results back through mHandler. drawRouteOnMap and drawPins store their data
 * even before the map exists, so setUpMap can draw it later. The mRouteShown, mPinsShown and
 * mAdventureMarkersShown toggles are shared by the buttons and the drawing code.
 */
package com.ralnetra.android.maptox.ui.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.GeoMarkerDatabaseProcessor;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.GeoMarker;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.ui.tracker.UserdayMapActivity;
import com.ralnetra.android.maptox.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen part: centres the map on the position from its arguments and, as configured before it
 * is added, draws the route and collected pins of the trackers in its arguments, a marker or
 * pointer, the user's adventure markers and the map buttons. A tap on a preview map opens the map
 * screen (UserdayMapActivity).
 */
public class BaseMapFragment extends BaseFragment {
    /**
     * Used when the arguments have no zoom_level, and when there are no arguments at all.
     */
    private static final float DEFAULT_ZOOM_LEVEL = 15f;
    /**
     * Zoom the custom animation starts from. It is far below the default 15, so the map visibly
     * zooms in.
     */
    private static final float ZOOM_ANIMATION_START_LEVEL = 5f;
    /**
     * ARGB colour of the route line; the leading 0xFF alpha makes it fully opaque.
     */
    private static final int ROUTE_COLOR = 0xFF1E88E5;

    /**
     * Posts background results to the UI thread. Set to null in onDestroy, so threads that finish
     * later drop their results instead of drawing on a destroyed fragment.
     */
    protected Handler mHandler;
    /**
     * Null until setUpMap runs; every method here that touches the map checks it first.
     */
    private GoogleMap mMap;

    // set by the callers before the fragment is added
    private boolean mRouteVisible = true;
    private boolean mMarkersVisible = true;
    private boolean mMapButtonsVisible = true;
    private boolean mRouteButtonVisible = true;
    private boolean mPinButtonVisible = true;
    private boolean mLocationButtonVisible = true;
    /**
     * Off by default, unlike the other button flags above.
     */
    private boolean mAdventureMarkerButtonVisible;
    private boolean mMarginToMapButtons;
    private boolean mAdventureMarkersVisible;
    /**
     * Only the user's adventure markers whose actionId equals this value are drawn.
     */
    private int mAdventureActionId;
    private boolean mCustomMarkerDesign;
    /**
     * Drawable used for the marker when mCustomMarkerDesign is true.
     */
    private int mCustomMarkerResource;
    private boolean mCustomZoomAnimation;
    private boolean mScrollingAndZoomingDisabled;
    private boolean mAddPaddingToGoogleIcons;
    private boolean mShowTargetMarker;
    /**
     * Set by showMarker. It is the place of the target marker, or of the pointer when there is no
     * target.
     */
    private LatLng mMarkerPosition;
    private boolean mShowMapPointer = true;
    /**
     * Where the location button moves the camera; when null, the button falls back to mPosition.
     */
    private Location mUserLocation;
    private boolean mOnMapClickEnabled = true;
    private boolean mOpenMapScreenOnClick = true;
    /**
     * Passed as the map screen's actionbarText.
     */
    private String mMapScreenTitle;

    // from the arguments
    private LatLng mPosition = new LatLng(0, 0);
    private float mZoomLevel = DEFAULT_ZOOM_LEVEL;
    private long[] mTrackerIds;
    private boolean mOnlySavedPins;
    /**
     * Defaults to true while mOnlySavedPins defaults to false. Each is handed to its database
     * reader unchanged.
     */
    private boolean mOnlySavedPoints = true;

    // drawn on the map
    private Marker mPointerMarker;
    private Polyline mRoute;
    /**
     * Last points given to drawRouteOnMap, kept so that setUpMap can draw a route that arrived
     * before the map did.
     */
    private List<LatLng> mRoutePoints;
    private final List<Marker> mPinMarkers = new ArrayList<>();
    /**
     * Same role as mRoutePoints, for pin positions.
     */
    private List<LatLng> mPinPositions;
    private final List<Marker> mAdventureMarkers = new ArrayList<>();
    /**
     * Flipped by the route button and applied to the current line and to any later one.
     */
    private boolean mRouteShown = true;
    private boolean mPinsShown = true;
    private boolean mAdventureMarkersShown = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing latitude or longitude keys read as 0.0, so without them the map centres on
            // 0,0.
            mPosition = new LatLng(arguments.getDouble("latitude"), arguments.getDouble("longitude"));
            mZoomLevel = arguments.getFloat("zoom_level", DEFAULT_ZOOM_LEVEL);
            // May be null; route and pin loading are then skipped.
            mTrackerIds = arguments.getLongArray("tracker_cumulative_ids");
            mOnlySavedPins = arguments.getBoolean("get_only_saved_pins");
            // Defaults to true when the key is absent, unlike get_only_saved_pins, which defaults
            // to false.
            mOnlySavedPoints = arguments.getBoolean("isOnlySavedPoints", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_map_fragment, container, false);
        // The buttons are configured from the flags only here. Button flags changed after the view
        // exists no longer affect them.
        initMapButtons(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Google map is a child fragment created in code. The map itself arrives later through
        // getMapAsync.
        SupportMapFragment mapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().add(R.id.map_fragment_holder, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map may arrive after this fragment has been removed; setUpMap is then
                // skipped.
                if (isAdded()) {
                    setUpMap(googleMap);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Background loaders copy mHandler into a local and skip posting when it is null.
        mHandler = null;
        super.onDestroy();
    }

    private void initMapButtons(View view) {
        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.map_buttons_layout);
        buttons.setVisibility(mMapButtonsVisible ? View.VISIBLE : View.GONE);
        // Pushes the buttons down by 56 dp, on top of the layout's own top margin.
        if (mMarginToMapButtons) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttons.getLayoutParams();
            params.topMargin += DisplayUtil.convertDpToPx(56);
            buttons.setLayoutParams(params);
        }

        Button routeButton = (Button) view.findViewById(R.id.map_route_button);
        // The route button needs both its own flag and mRouteVisible. The pin button below pairs
        // its flag with mMarkersVisible in the same way.
        routeButton.setVisibility(mRouteButtonVisible && mRouteVisible ? View.VISIBLE : View.GONE);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is recorded even before a route exists, so drawRouteOnMap applies it
                // later.
                mRouteShown = !mRouteShown;
                if (mRoute != null) {
                    mRoute.setVisible(mRouteShown);
                }
            }
        });

        Button pinButton = (Button) view.findViewById(R.id.map_pins_button);
        pinButton.setVisibility(mPinButtonVisible && mMarkersVisible ? View.VISIBLE : View.GONE);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPinsShown = !mPinsShown;
                for (Marker marker : mPinMarkers) {
                    marker.setVisible(mPinsShown);
                }
            }
        });

        Button locationButton = (Button) view.findViewById(R.id.map_location_button);
        locationButton.setVisibility(mLocationButtonVisible ? View.VISIBLE : View.GONE);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    // Prefers the last user location set by setUserLocation; with none, it
                    // recentres on the starting position.
                    LatLng target = mUserLocation != null
                            ? new LatLng(mUserLocation.getLatitude(), mUserLocation.getLongitude()) : mPosition;
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(target));
                }
            }
        });

        Button adventureMarkerButton = (Button) view.findViewById(R.id.map_adventure_marker_button);
        adventureMarkerButton.setVisibility(mAdventureMarkerButtonVisible ? View.VISIBLE : View.GONE);
        adventureMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Markers added later by loadAdventureMarkers take this state too.
                mAdventureMarkersShown = !mAdventureMarkersShown;
                for (Marker marker : mAdventureMarkers) {
                    marker.setVisible(mAdventureMarkersShown);
                }
            }
        });
    }

    private void setUpMap(GoogleMap map) {
        mMap = map;
        // Turns off the map toolbar that Google Maps shows when a marker is tapped.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        if (mScrollingAndZoomingDisabled) {
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(false);
        }

        // Padding comes from the overridable getMapPadding in left, top, right, bottom order. The
        // Google icons option adds 48 dp to the bottom entry.
        int[] padding = getMapPadding();
        if (mAddPaddingToGoogleIcons) {
            padding[3] += DisplayUtil.convertDpToPx(48);
        }
        mMap.setPadding(padding[0], padding[1], padding[2], padding[3]);

        // Jumps to zoom 5 at the position, then animates to mZoomLevel. Otherwise the camera jumps
        // straight there.
        if (mCustomZoomAnimation) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPosition, ZOOM_ANIMATION_START_LEVEL));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mPosition, mZoomLevel));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPosition, mZoomLevel));
        }

        // The target marker wins when a target position is set. It uses the custom icon if one is
        // configured, and it is not kept in mPointerMarker, so setPosition and removeMapPointer
        // leave it alone. Otherwise a custom design draws the pointer at mPosition, and the
        // default pointer uses the circle icon at mMarkerPosition, or at mPosition when that is
        // null.
        if (mShowTargetMarker && mMarkerPosition != null) {
            mMap.addMarker(new MarkerOptions().position(mMarkerPosition)
                    .icon(BitmapDescriptorFactory.fromResource(mCustomMarkerDesign ? mCustomMarkerResource : R.drawable.icn_marker)));
        } else if (mCustomMarkerDesign) {
            mPointerMarker = mMap.addMarker(new MarkerOptions().position(mPosition)
                    .icon(BitmapDescriptorFactory.fromResource(mCustomMarkerResource)));
        } else if (mShowMapPointer) {
            LatLng pointer = mMarkerPosition != null ? mMarkerPosition : mPosition;
            mPointerMarker = mMap.addMarker(new MarkerOptions().position(pointer)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.circle)));
        }

        if (mOnMapClickEnabled) {
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    openMapScreen();
                }
            });
        }

        // Data handed in before the map was ready is drawn here. Only when none was given is it
        // read from the database, and then only when that layer is visible and tracker ids exist.
        if (mRoutePoints != null) {
            drawRouteOnMap(mRoutePoints);
        } else if (mRouteVisible && mTrackerIds != null) {
            loadRoute(mTrackerIds);
        }
        if (mPinPositions != null) {
            drawPins(mPinPositions);
        } else if (mMarkersVisible && mTrackerIds != null) {
            getPinsFromDatabase(mTrackerIds);
        }
        if (mAdventureMarkersVisible) {
            loadAdventureMarkers();
        }
    }

    /**
     * Opens the map screen for what this map shows, unless this map is already a full map (it shows
     * its buttons) or the map screen itself.
     */
    private void openMapScreen() {
        // With the default flags, where the buttons are visible, this returns at once. A preview
        // needs setMapButtonsVisible(false) to open the map screen.
        if (!mOpenMapScreenOnClick || mMapButtonsVisible || getActivity() == null
                || getActivity() instanceof UserdayMapActivity) {
            return;
        }
        Intent intent = new Intent(getActivity(), UserdayMapActivity.class);
        // An empty id array is treated like none and not passed on.
        if (mTrackerIds != null && mTrackerIds.length > 0) {
            intent.putExtra("trackerIds", mTrackerIds);
        }
        LatLng position = mMarkerPosition != null ? mMarkerPosition : mPosition;
        intent.putExtra("latitude", position.latitude);
        intent.putExtra("longitude", position.longitude);
        // isAdventure carries the target-marker flag.
        intent.putExtra("isAdventure", mShowTargetMarker);
        intent.putExtra("actionbarText", mMapScreenTitle);
        startActivity(intent);
    }

    private void loadRoute(final long[] trackerIds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread, so the database read and the conversion happen
                // off the UI thread.
                List<TrackerPoint> points = new TrackerDatabaseProcessor().getRoute(trackerIds, mOnlySavedPoints);
                final List<LatLng> route = getLatLngList(points);
                // A local copy, so that onDestroy nulling the field between the check and the post
                // cannot cause a NullPointerException.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            drawRouteOnMap(route);
                        }
                    });
                }
            }
        }).start();
    }

    private void loadAdventureMarkers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the markers of the last stored user id and keeps only those with the
                // configured action id. A null result yields no markers.
                int userId = new SharedPreferencesManager().getLastUserId();
                List<GeoMarker> markers = new GeoMarkerDatabaseProcessor().fetchMarkers(userId);
                final List<LatLng> positions = new ArrayList<>();
                if (markers != null) {
                    for (GeoMarker marker : markers) {
                        if (marker.actionId() == mAdventureActionId) {
                            positions.add(new LatLng(marker.latitude(), marker.longitude()));
                        }
                    }
                }
                Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted work runs later, so the map presence is checked again
                            // here.
                            if (mMap == null) {
                                return;
                            }
                            for (LatLng position : positions) {
                                Marker marker = mMap.addMarker(new MarkerOptions().position(position)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_marker)));
                                // Applies the current button toggle, so a hidden layer stays
                                // hidden for new markers.
                                marker.setVisible(mAdventureMarkersShown);
                                mAdventureMarkers.add(marker);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void drawPins(List<LatLng> positions) {
        // Stored first so that setUpMap can draw positions that arrived before the map.
        mPinPositions = positions;
        if (mMap == null) {
            return;
        }
        // Replaces rather than adds: the previous pin markers are removed from the map and the
        // list.
        for (Marker marker : mPinMarkers) {
            marker.remove();
        }
        mPinMarkers.clear();
        for (LatLng position : positions) {
            Marker marker = mMap.addMarker(new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.global_pin_icon)));
            marker.setVisible(mPinsShown);
            mPinMarkers.add(marker);
        }
    }

    /**
     * left, top, right, bottom padding of the map, in px.
     */
    protected int[] getMapPadding() {
        // Subclasses override this to keep the map's controls clear of their own views. setUpMap
        // changes the returned array, so return a new one on each call.
        return new int[]{0, 0, 0, 0};
    }

    /**
     * Shows or hides the map's own my-location layer.
     */
    protected void showMyLocation(boolean show) {
        if (mMap != null) {
            // The built-in my-location button is turned off either way, so only the location layer
            // is toggled.
            mMap.setMyLocationEnabled(show);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Reads the pins collected on the given trackers (one marker per position) off the UI thread and
     * draws them. Does nothing without tracker ids.
     */
    protected void getPinsFromDatabase(final long[] trackerIds) {
        if (trackerIds == null || trackerIds.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first pin of each non-empty group gives a position; empty groups and a
                // null result add nothing.
                List<List<Pin>> pinGroups = new PinDatabaseProcessor()
                        .getCollectedPinListByTrackerIdSortedByPosition(trackerIds, mOnlySavedPins);
                final List<LatLng> positions = new ArrayList<>();
                if (pinGroups != null) {
                    for (List<Pin> group : pinGroups) {
                        if (!group.isEmpty()) {
                            Pin pin = group.get(0);
                            positions.add(new LatLng(pin.getDouble("awarding_latitude"), pin.getDouble("awarding_longitude")));
                        }
                    }
                }
                Handler handler = mHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            drawPins(positions);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Replaces the drawn route by the given points. Must run on the UI thread.
     */
    protected void drawRouteOnMap(List<LatLng> points) {
        mRoutePoints = points;
        // A null list is still stored. setUpMap then finds no stored route and loads one from the
        // database, while a line already drawn stays.
        if (mMap == null || points == null) {
            return;
        }
        if (mRoute != null) {
            mRoute.remove();
        }
        // Width is in screen pixels. The new line takes the current route toggle.
        mRoute = mMap.addPolyline(new PolylineOptions().addAll(points).color(ROUTE_COLOR).width(8f));
        mRoute.setVisible(mRouteShown);
    }

    /**
     * Converts tracker points to map coordinates in the same order; a null list gives an empty
     * list.
     */
    protected List<LatLng> getLatLngList(List<TrackerPoint> trackerPoints) {
        List<LatLng> latLngs = new ArrayList<>();
        if (trackerPoints != null) {
            for (TrackerPoint point : trackerPoints) {
                latLngs.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        return latLngs;
    }

    /**
     * Before the map exists, only the stored value changes, and setUpMap later centres on it. The
     * pointer moves with the camera, but a target marker does not.
     */
    public void setPosition(LatLng position) {
        mPosition = position;
        if (mMap != null) {
            if (mCustomZoomAnimation) {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(position));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
            }
            if (mPointerMarker != null) {
                mPointerMarker.setPosition(position);
            }
        }
    }

    /**
     * A marker at the given place: the target marker (isTarget), else the place is the pointer.
     */
    public void showMarker(boolean isTarget, double longitude, double latitude) {
        // Only stored; it takes effect if called before the map is set up. Parameters come
        // longitude first, while LatLng takes latitude first.
        mShowTargetMarker = isTarget;
        mMarkerPosition = new LatLng(latitude, longitude);
    }

    public void removeMapPointer() {
        // Keeps a later setUpMap from drawing the default circle pointer.
        mShowMapPointer = false;
        if (mPointerMarker != null) {
            mPointerMarker.remove();
            mPointerMarker = null;
        }
    }

    /**
     * Read in onCreateView and setUpMap, so it must be called before the fragment's view is
     * created.
     */
    public void setRouteVisible(boolean visible) {
        mRouteVisible = visible;
    }

    public void setMarkersVisible(boolean visible) {
        mMarkersVisible = visible;
    }

    /**
     * Also read on each map click by openMapScreen, so a later change still affects whether a
     * click opens the map screen.
     */
    public void setMapButtonsVisible(boolean visible) {
        mMapButtonsVisible = visible;
    }

    public void setRouteButtonVisible(boolean visible) {
        mRouteButtonVisible = visible;
    }

    public void setPinButtonVisible(boolean visible) {
        mPinButtonVisible = visible;
    }

    public void setLocationButtonVisible(boolean visible) {
        mLocationButtonVisible = visible;
    }

    public void setAdventureMarkerButtonVisible(boolean visible) {
        mAdventureMarkerButtonVisible = visible;
    }

    public void addMarginToMapButtons(boolean addMargin) {
        mMarginToMapButtons = addMargin;
    }

    /**
     * Both values are read when the map is set up; markers are then filtered by actionId.
     */
    public void setAdventureMarkersVisible(boolean visible, int actionId) {
        mAdventureMarkersVisible = visible;
        mAdventureActionId = actionId;
    }

    public void setCustomMarkerDesign(boolean customDesign, int markerResource) {
        mCustomMarkerDesign = customDesign;
        mCustomMarkerResource = markerResource;
    }

    public void setCustomZoomAnimation(boolean customZoomAnimation) {
        mCustomZoomAnimation = customZoomAnimation;
    }

    public void disableScrollingAndZooming(boolean disable) {
        mScrollingAndZoomingDisabled = disable;
    }

    public void setAddPaddingToGoogleIcons(boolean addPadding) {
        mAddPaddingToGoogleIcons = addPadding;
    }

    /**
     * Read at each location-button tap, so it may be updated at any time.
     */
    public void setUserLocation(Location location) {
        mUserLocation = location;
    }

    /**
     * The enabled flag is read once in setUpMap. openMapScreen is read on each click.
     */
    public void setOnMapClickListener(boolean enabled, boolean openMapScreen) {
        mOnMapClickEnabled = enabled;
        mOpenMapScreenOnClick = openMapScreen;
    }

    public void setOnMapClickListener(boolean enabled, boolean openMapScreen, String mapScreenTitle) {
        setOnMapClickListener(enabled, openMapScreen);
        // Passed to the map screen as actionbarText; it stays null unless this overload is used.
        mMapScreenTitle = mapScreenTitle;
    }
}

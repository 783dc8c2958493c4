// Stand-in for Google Play services' GoogleMap: draws nothing, keeps the markers, camera, padding and
// settings it is given (getters for tests) and shows the InfoWindowAdapter's window in its fragment's view.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final int[] mPadding = new int[4];
    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom = 2f;
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMapClickListener mOnMapClickListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;
    private FrameLayout mContainer;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        mPolylines.add(polyline);
        return polyline;
    }

    /** Removes all markers and polylines. */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        showInfoWindowView(null);
        mInfoWindowMarker = null;
    }

    /**
     * The zoom is never clamped here, while Play services keeps it within the map's minimum and
     * maximum zoom levels.
     */
    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        if (!Float.isNaN(update.mZoom)) {
            mCameraZoom = update.mZoom;
        }
    }

    /**
     * Jumps at once, like moveCamera, where Play services animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * Only stores the flag; Play services throws SecurityException here when no location
     * permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    // ---- what the map was given, for tests ----

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(mPolylines);
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }

    /** left, top, right, bottom */
    public int[] getPadding() {
        return mPadding.clone();
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /** The view the InfoWindowAdapter returned for the shown info window, or null. */
    public View getInfoWindow() {
        return mInfoWindow;
    }

    /** A tap on the map at latLng: closes the info window and tells the click listener. */
    public void click(LatLng latLng) {
        showInfoWindowView(null);
        mInfoWindowMarker = null;
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    // ---- used by Marker, Polyline and SupportMapFragment ----

    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        if (mInfoWindowMarker == marker) {
            showInfoWindowView(null);
            mInfoWindowMarker = null;
        }
    }

    public void removePolyline(Polyline polyline) {
        mPolylines.remove(polyline);
    }

    /**
     * With no adapter, or null from both its methods, the marker counts as shown but no window
     * appears, while Play services shows its default title and snippet window; a getInfoContents
     * view is added bare, without the frame Play services puts around it.
     */
    public void showInfoWindow(Marker marker) {
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        mInfoWindowMarker = marker;
        showInfoWindowView(window);
    }

    void setContainer(FrameLayout container) {
        mContainer = container;
        View window = mInfoWindow;
        mInfoWindow = null;
        showInfoWindowView(window);
    }

    private void showInfoWindowView(View window) {
        if (mContainer != null && mInfoWindow != null && mInfoWindow.getParent() == mContainer) {
            mContainer.removeView(mInfoWindow);
        }
        mInfoWindow = window;
        if (mContainer != null && window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            mContainer.addView(window, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER));
        }
    }
}

// Stand-in for Google Play services' OnMapReadyCallback (map rendering stand-in).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

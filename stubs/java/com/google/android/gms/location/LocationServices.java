// Stand-in for Google Play services' LocationServices: the fused last location is Android's
// LocationManager last known fix (the newer of the GPS and network providers' fixes).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // Answers even when the client is not connected, where Play services throws
            // IllegalStateException; a missing location permission gives null here rather than a
            // SecurityException.
            LocationManager manager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
            Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            if (gps == null) {
                return network;
            }
            if (network == null) {
                return gps;
            }
            return network.getTime() > gps.getTime() ? network : gps;
        }

        private Location lastKnown(LocationManager manager, String provider) {
            try {
                return manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    };

    private LocationServices() {
    }
}

/*
 * Holds the GeoMarkerModel returned when a geo marker is created; the field is null until the
 * setter assigns it.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.GeoMarkerModel;

public class CreateGeoMarkerResponse extends ServerResponse {

    private GeoMarkerModel mGeoMarker;

    public GeoMarkerModel getGeoMarker() {
        return mGeoMarker;
    }

    public void setGeoMarker(GeoMarkerModel mGeoMarker) {
        this.mGeoMarker = mGeoMarker;
    }
}

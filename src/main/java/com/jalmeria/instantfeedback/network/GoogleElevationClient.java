/*
 * Retrofit service for the Google Elevation API; the locations query parameter carries the
 * coordinates.
 */
package com.jalmeria.instantfeedback.network;

import com.jalmeria.instantfeedback.model.GoogleElevation;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GoogleElevationClient {
    @GET("/maps/api/elevation/json")
    Call<GoogleElevation> getElevation(@Query("locations") String latLng);
}

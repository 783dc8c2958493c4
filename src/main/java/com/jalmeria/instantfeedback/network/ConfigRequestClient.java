package com.jalmeria.instantfeedback.network;

import com.google.gson.JsonElement;

import retrofit.Call;
import retrofit.http.GET;

public interface ConfigRequestClient {
    /**
     * The leading slash resolves against the host root of the service's base URL, which is
     * Constants.CONFIG_JSON_URL unless the system property maptox.server.url names another server.
     */
    @GET("/ifb.json")
    Call<JsonElement> getConfig();
}

package com.jalmeria.instantfeedback.network;

import com.google.gson.JsonElement;

import retrofit.Call;
import retrofit.http.GET;

public interface ConfigRequestClient {
    /**
     * Because this is an absolute URL, Retrofit ignores the service's base URL. It is the same
     * address as Constants.CONFIG_JSON_URL.
     */
    @GET("https://settings.example/ifb.json")
    Call<JsonElement> getConfig();
}

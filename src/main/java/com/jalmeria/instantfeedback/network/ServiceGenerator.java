/*
 * Builds Retrofit service instances that share one OkHttpClient and decode responses with Gson.
 * createService replaces the caller's base URL with the staging URL in the staging build flavor;
 * createServiceGoogleMaps always uses the URL it is given.
 */
package com.jalmeria.instantfeedback.network;

import com.jalmeria.instantfeedback.BuildConfig;
import com.squareup.okhttp.OkHttpClient;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import static com.jalmeria.instantfeedback.util.Constants.STAGING_BASE_URL;

public class ServiceGenerator {

    /**
     * One static client is shared by every service created here.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    public static <S> S createService (Class<S> serviceClass, String baseUrl) {

        String retrofitBaseUrl = baseUrl;
        // In the staging flavor the baseUrl argument is ignored for every service built by this
        // method.
        if ("staging".equals(BuildConfig.FLAVOR)) {
            retrofitBaseUrl = STAGING_BASE_URL;
        }

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(retrofitBaseUrl)
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.client(httpClient).build();
        return retrofit.create(serviceClass);

    }

    public static <S> S createServiceGoogleMaps(Class<S> serviceClass, String baseUrl) {

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.client(httpClient).build();
        return retrofit.create(serviceClass);
    }
}

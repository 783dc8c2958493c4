/*
 * Retrofit declarations for the feedback backend's REST calls, whose relative paths resolve
 * against the base URL given to ServiceGenerator.createService. The two authenticate calls post
 * the API key, with or without a user id. Calls that need a session send it in the Session-Token
 * header. Form-encoded bodies use bracketed field names, such as feedback[geo_location][latitude],
 * to nest values under feedback or user_details.
 */
package com.jalmeria.instantfeedback.network;

import com.google.gson.JsonElement;
import com.jalmeria.instantfeedback.model.Authenticate;
import com.jalmeria.instantfeedback.model.Category;
import com.jalmeria.instantfeedback.model.Colors;

import java.util.ArrayList;
import java.util.Date;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MIFRequestClient {
    @POST("authenticate")
    @FormUrlEncoded
    Call<Authenticate> authenticateApikey(
            @Field("api_key") String apiKey
    );

    /**
     * Posts to the same authenticate endpoint as the call above, adding user_id to the form.
     */
    @POST("authenticate")
    @FormUrlEncoded
    Call<Authenticate> authenticateApikeyUserid(
            @Field("api_key") String apiKey,
            @Field("user_id") long userId
    );

    @GET("colours")
    Call<Colors> getColors(
            @Query("user_id") int userId,
            @Header("Session-Token") String sessionToken
    );

    /**
     * Sends email and contact availability as nested user_details form fields, with the user id in
     * both the path and the header-authorised session.
     */
    @PUT("users/{user_id}")
    @FormUrlEncoded
    Call<JsonElement> updateUser(
            @Path("user_id") int userId,
            @Header("Session-Token") String sessionToken,
            @Field("user_details[email]") String email,
            @Field("user_details[available_for_contact]") boolean isAvailableForContact
    );

    @GET("categories")
    Call<ArrayList<Category>> getCategories();

    /**
     * The geo position is sent as three separate float fields, with the category referenced by its
     * id.
     */
    @POST("users/{user_id}/feedbacks")
    @FormUrlEncoded
    Call<JsonElement> postFeedback(
            @Path("user_id")    int userId,
            @Header("Session-Token") String sessionToken,
            @Field("feedback[geo_location][longitude]") float longitude,
            @Field("feedback[geo_location][latitude]")  float latitude,
            @Field("feedback[geo_location][altitude]") float altitude,
            @Field("feedback[marked_at]") Date markedAt,
            @Field("feedback[details]") String details,
            @Field("feedback[comment]") String comment,
            @Field("feedback[image_url]") String imageUrl,
            @Field("feedback[category_id]") long categoryId
    );

    /**
     * The body holds only feedback[image_url]; the user id and the feedback id both go into the
     * path.
     */
    @PUT("users/{user_id}/feedbacks/{id}")
    @FormUrlEncoded
    Call<JsonElement> updateFeedbackUrl(
            @Path("user_id") int userId,
            @Path("id") int id,
            @Header("Session-Token") String sessionToken,
            @Field("feedback[image_url]") String imageUrl
    );

    /**
     * Sends the API key together with a version number as a float.
     */
    @POST("deprecated")
    @FormUrlEncoded
    Call<JsonElement> deprecatedSendEmail(
            @Field("api_key") String apiKey,
            @Field("current_version") float currentVersion
    );
}

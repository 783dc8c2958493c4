/*
 * Gson target for the account user JSON. Each field is bound to its JSON key by SerializedName, so
 * the annotation values must match the server's keys exactly, for example "create_at" and
 * "update_at". Every getter returns its field as stored, except getRiderType, which unwraps the
 * nested RiderType object. Any key missing from the JSON leaves its field null, or 0 for id.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.SaveBoolean;

/**
 * This class supports the helper to parse a HTTP Response of a Http request
 */
public class GetAccountUserResponse extends ServerResponse {

    @SerializedName("id")
    private int id;

    @SerializedName("auth_provider")
    private String auth_provider;

    @SerializedName("birthdate")
    private String birthdate;

    @SerializedName("create_at")
    private String create_at;

    @SerializedName("email")
    private String email;

    @SerializedName("gender")
    private String gender;

    @SerializedName("name")
    private String name;

    /**
     * The JSON key "rider_types" is bound to a single RiderType object, not a list; only its
     * string value is exposed.
     */
    @SerializedName("rider_types")
    private RiderType rider_type;

    @SerializedName("surname")
    private String surname;

    @SerializedName("update_at")
    private String update_at;

    @SerializedName("country")
    private String country;

    /**
     * SaveBoolean wrappers are used instead of boolean, so a missing key gives null rather than
     * false.
     */
    @SerializedName("receive_newsletter")
    private SaveBoolean receiveNewsletter;

    @SerializedName("accept_disclaimer")
    private SaveBoolean acceprDisclaimer;


    public GetAccountUserResponse() {
        super();
    }

    public int getId() {
        return id;
    }

    public String getAuthProvider() {
        return auth_provider;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getCreateAt() {
        return create_at;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getRiderType() {
        // Returns null when rider_types was missing or null, so no NullPointerException is thrown.
        return rider_type == null ? null : rider_type.getRiderType();
    }

    public String getSurname() {
        return surname;
    }

    public String getUpdateAt() {
        return update_at;
    }

    public String getCountry() {
        return country;
    }

    public SaveBoolean getReceiveNewsletter(){
        return receiveNewsletter;
    }

    public SaveBoolean getAcceptDisclaimer(){
        // Returns the value read from the accept_disclaimer key.
        return acceprDisclaimer;
    }
}

/*
 * Plain Gson target for a contact entry, mapping the id, contact_name, phone and email keys to
 * read-only getters; a key absent from the JSON leaves its getter returning 0 or null.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;

public class ContactInfoModel {

    @SerializedName("id")
    private int mId;

    @SerializedName("contact_name")
    private String mContactName;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("email")
    private String mEmail;

    public int getId() {
        return this.mId;
    }

    public String getContactName() {
        return this.mContactName;
    }

    public String getPhone() {
        return this.mPhone;
    }

    public String getEmail() {
        return this.mEmail;
    }
}

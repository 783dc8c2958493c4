/*
 * Registers a new account by POSTing the data held in a NewUserManager to users and reading the
 * reply as a MapCaseUserResponse. All values are read from the manager when the form is built, not
 * when the request is created.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralnetra.android.maptox.configs.RequestConstants;
import com.ralnetra.android.maptox.manager.NewUserManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.MapCaseUserResponse;

public class RegisterMapCaseUserRequest extends PostServerRequest {

    private final NewUserManager mNewUser;

    public RegisterMapCaseUserRequest(NewUserManager newUser) {

        mNewUser = newUser;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        ContentValues urlSearchParams = new ContentValues();
        // A null manager yields an empty form, not null, so the POST goes out with no fields.
        if (mNewUser != null) {

            // An empty or null country is sent as unknown, so the country field is always present.
            if (TextUtils.isEmpty(mNewUser.getCountry())) {
                urlSearchParams.put("user[country]", "unknown");
            } else {
                urlSearchParams.put("user[country]", mNewUser.getCountry());
            }

            // The rider type key comes from RequestConstants and is left out when the value is
            // empty.
            if (!TextUtils.isEmpty(mNewUser.getRiderType())) {
                urlSearchParams.put(RequestConstants.KEY_USER_RIDER_TYPE(), mNewUser.getRiderType());
            }

            urlSearchParams.put("user[email]", mNewUser.getEmail());
            urlSearchParams.put("user[name]", mNewUser.getName());
            // The password value comes from getMd5Pasword; the plain password is never read here.
            urlSearchParams.put("user[password]", mNewUser.getMd5Pasword());
            urlSearchParams.put("user[surname]", mNewUser.getSurname());

            showPayloadContent(urlSearchParams);
        }
        return urlSearchParams;
    }

    @Override
    protected String fullURL() {
        return getBaseUrl() + "users";
    }

    @Override
    public MapCaseUserResponse getServerResponse() {
        Gson gson = new Gson();
        MapCaseUserResponse pbj;
        try {
            pbj = gson.fromJson(getEntityReader(), MapCaseUserResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            pbj = new MapCaseUserResponse();
        }
        return pbj;
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    protected boolean expectSpacesInPayload() {
        return true;
    }
}

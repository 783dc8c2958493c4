/*
 * Asks the server to start a password reset by POSTing one e-mail address to
 * password_reset_requests and reading the reply as a plain ServerResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;

public class ResetPasswordRequest extends PostServerRequest {

    private final String mEmail;

    public ResetPasswordRequest(String email) {
        super();
        mEmail = email;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {

        ContentValues urlSearchParams = new ContentValues();
        // The email is put even when null, since the form has no check on the address.
        urlSearchParams.put("password_reset_request[email]", mEmail);

        showPayloadContent(urlSearchParams);
        return urlSearchParams;
    }

    @Override
    protected String fullURL() {
        return getBaseUrl() + "password_reset_requests";
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    public ServerResponse getServerResponse() {
        Gson gson = new Gson();
        ServerResponse pbj;
        try {
            // Any parse error returns an empty ServerResponse instead of throwing. An empty body
            // gives Gson's null.
            pbj = gson.fromJson(getEntityReader(), ServerResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            pbj = new ServerResponse();
        }
        return pbj;
    }
}

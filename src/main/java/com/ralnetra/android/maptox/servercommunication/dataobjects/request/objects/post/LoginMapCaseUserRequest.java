/*
 * Builds the e-mail and password sign-in POST to account/authenticate and reads the reply as an
 * AuthenticateResponse. The constructor hashes the password at once, so getUrlEncodedForm only
 * places the stored values under user[...] keys.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.AuthenticateResponse;
import com.ralnetra.android.maptox.util.CryptHelper;

public class LoginMapCaseUserRequest extends PostServerRequest {

    private final String mEmail;

    private final String mPassword;

    public LoginMapCaseUserRequest(String emailString, String passwordString) {

        mEmail = emailString;
        // Only the string CryptHelper.md5 returns is kept; the plain password is not stored in
        // this object.
        mPassword = CryptHelper.md5(passwordString);
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        ContentValues urlSearchParams = new ContentValues();
        urlSearchParams.put("user[email]", mEmail);
        urlSearchParams.put("user[password]", mPassword);

        showPayloadContent(urlSearchParams);
        return urlSearchParams;
    }

    @Override
    protected String fullURL() {
        return getBaseUrl() + "account/authenticate";
    }

    @Override
    protected boolean isRequestAuthorization() {
        return true;
    }

    @Override
    public AuthenticateResponse getServerResponse() {
        Gson gson = new Gson();
        AuthenticateResponse pbj;
        try {
            // Parse errors give an empty AuthenticateResponse rather than throwing.
            pbj = gson.fromJson(getEntityReader(), AuthenticateResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            pbj = new AuthenticateResponse();
        }
        return pbj;
    }

    /**
     * Unlike the Facebook sign-in, this request also turns on the base class's signature flag.
     */
    @Override
    protected boolean useSignature() {
        return true;
    }
}

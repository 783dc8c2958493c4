/*
 * Builds the POST form that signs a user in with Facebook data. The constructor copies each field
 * out of a LoginFacebookRequestData once and resolves the country. getUrlEncodedForm turns the
 * stored values into facebook_data[...] form fields. fullURL picks the endpoint, and
 * getServerResponse reads the reply as an AuthenticateResponse. PostServerRequest supplies the
 * POST connection.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralnetra.android.maptox.manager.CountriesManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.LoginFacebookRequestData;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.AuthenticateResponse;
import com.ralnetra.android.maptox.util.DateHelper;

import java.util.Date;

public class LoginFacebookUserRequest extends PostServerRequest {

    private final CountriesManager mCountriesManager = new CountriesManager();

    private final String mFfbAccessToken;

    private final String mFacebookId;

    private final String mEmail;

    private final String mSurname;

    private final String mName;

    private final String mGender;

    private final Date mFbAccessExpires;

    private final Date mBirthday;

    /**
     * Not final because it is set in two steps. It stays null when the input has no country, and
     * then the country field is left out of the form.
     */
    private String mCountry;

    public LoginFacebookUserRequest(LoginFacebookRequestData loginFacebookRequestData) {

        mFfbAccessToken = loginFacebookRequestData.getFbAccessToken();
        mFacebookId = loginFacebookRequestData.getFacebookId();
        mEmail = loginFacebookRequestData.getEmail();
        mSurname = loginFacebookRequestData.getSurname();
        mName = loginFacebookRequestData.getFirstName();
        mGender = loginFacebookRequestData.getGender();
        String country = loginFacebookRequestData.getCountry();
        if (country != null) {
            // The raw country string goes through CountriesManager. TextUtils.isEmpty catches both
            // a null and an empty code, and either is replaced by the literal unknown. So a given
            // country is always sent, while a missing one is omitted.
            mCountry = mCountriesManager.getCountryCodeByIndex(country);
            if (TextUtils.isEmpty(mCountry)) {
                mCountry = "unknown";
            }
        }
        mBirthday = loginFacebookRequestData.getBirthday();
        mFbAccessExpires = loginFacebookRequestData.getFbAccessExpires();
    }

    @Override
    protected boolean expectSpacesInPayload() {
        return true;
    }

    @Override
    protected ContentValues getUrlEncodedForm() {
        ContentValues urlSearchParams = new ContentValues();
        if (mBirthday != null) {
            // The quoted 'T' and 'Z' are literal characters in this pattern, so the text always
            // ends in Z whatever zone DateHelper formats in.
            String birthdayFormatther = DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mBirthday);
            urlSearchParams.put("facebook_data[birthdate]", birthdayFormatther);
        }
        if (mCountry != null) {
            urlSearchParams.put("facebook_data[country]", mCountry);
        }
        urlSearchParams.put("facebook_data[email]", mEmail);
        urlSearchParams.put("facebook_data[fb_token]", mFfbAccessToken);
        if (mFbAccessExpires != null) {
            String fbAccessExpiresFormatther = DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    mFbAccessExpires);
            urlSearchParams.put("facebook_data[fb_token_expires_at]", fbAccessExpiresFormatther);
        }
        urlSearchParams.put("facebook_data[fb_uid]", mFacebookId);
        urlSearchParams.put("facebook_data[first_name]", mName);
        // Gender, birthday, token expiry and country are optional and skipped when null. Email,
        // token, uid and both names are always put, even when their value is null.
        if (mGender != null) {
            urlSearchParams.put("facebook_data[gender]", mGender);
        }
        // The surname is sent under the name key, while the first name goes under first_name.
        urlSearchParams.put("facebook_data[name]", mSurname);

        showPayloadContent(urlSearchParams);
        return urlSearchParams;
    }

    @Override
    protected String fullURL() {
        return getBaseUrl() + "account/authenticate_with_facebook";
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
            // Any parse failure yields an empty AuthenticateResponse instead of an exception. An
            // empty body makes Gson return null, which is passed back as is.
            pbj = gson.fromJson(getEntityReader(), AuthenticateResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            pbj = new AuthenticateResponse();
        }
        return pbj;
    }
}

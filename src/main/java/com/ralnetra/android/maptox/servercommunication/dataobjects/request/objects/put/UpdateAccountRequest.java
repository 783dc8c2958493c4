/*
 * Authorized PUT to the account endpoint that changes one group of account settings per request.
 * Each constructor stores the kind of change in mTypeRequest and keeps only the values that kind
 * needs. getUrlEncodedForm then writes the user[...] form keys for that kind. The reply body is
 * parsed with Gson into a MapCaseUserResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.ralnetra.android.maptox.configs.RequestConstants;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.MapCaseUserResponse;

/**
 * Used to send an update account request to the server (always Authorized)
 */
public class UpdateAccountRequest extends PutServerRequest {
	/**
	 * These tags are only compared in getUrlEncodedForm; their values are never sent to the
	 * server.
	 */
	private static final int REQUEST_TYPE_CHANGE_PASSWORD = 0;
	private static final int REQUEST_TYPE_UPDATE_RIDER_ORIGIN = 1;
	private static final int REQUEST_TYPE_UPDATE_NEWSLETTER_DISCLAIMER_CHOICE = 2;
	private static final int REQUEST_TYPE_UPDATE_NEWSLETTER_CHOICE = 3;
	private static final int REQUEST_TYPE_UPDATE_DISCLAIMER_CHOICE = 4;
	private final int mTypeRequest;
	private String mCountry;
	private String mPassword;
	private String mRriderType;
    private boolean mIsNewsletterAccepted;
    private boolean mIsDisclaimerAccepted;

	// UPDATE NEWSLETTER AND DISCLAIMER SETTINGS
	public UpdateAccountRequest(boolean newsletter, boolean disclaimer){
		mIsDisclaimerAccepted = disclaimer;
        mIsNewsletterAccepted = newsletter;
		mTypeRequest = REQUEST_TYPE_UPDATE_NEWSLETTER_DISCLAIMER_CHOICE;
	}

	// UPDATE NEWSLETTER SETTINGS
	public UpdateAccountRequest(boolean newsletter, Object nullForDistinction){
		// The second argument is never read. It gives this constructor a signature distinct from
		// UpdateAccountRequest(boolean), so new UpdateAccountRequest(true, null) changes only the
		// newsletter choice.
		mIsNewsletterAccepted = newsletter;
		mTypeRequest = REQUEST_TYPE_UPDATE_NEWSLETTER_CHOICE;
	}

    // UPDATE DISCLAIMER SETTINGS
	public UpdateAccountRequest(boolean disclaimer){
		mIsDisclaimerAccepted = disclaimer;
		mTypeRequest = REQUEST_TYPE_UPDATE_DISCLAIMER_CHOICE;
	}

	// Password
	public UpdateAccountRequest(String password) {
		mPassword = password;
		mTypeRequest = REQUEST_TYPE_CHANGE_PASSWORD;
	}
	 
	// Rider Type
	public UpdateAccountRequest(String riderType, String country) {
		mRriderType = riderType;
		mCountry = country;
		mTypeRequest = REQUEST_TYPE_UPDATE_RIDER_ORIGIN;
	}
	
	@Override
	protected ContentValues getUrlEncodedForm() {
		ContentValues contentValues = new ContentValues();
		// Exactly one branch matches, the one for the constructor used. Booleans go out as the
		// strings "true" or "false", so new UpdateAccountRequest(false, true) sends
		// user[receive_newsletter]=false and user[accept_disclaimer]=true.
		if(mTypeRequest == REQUEST_TYPE_CHANGE_PASSWORD)
			contentValues.put("user[password]",mPassword);
		else if(mTypeRequest == REQUEST_TYPE_UPDATE_RIDER_ORIGIN){
			// The rider type key comes from RequestConstants, while the country key is written
			// here as a literal.
			contentValues.put(RequestConstants.KEY_USER_RIDER_TYPE(),mRriderType);
			contentValues.put("user[country]", mCountry);
		
		}else if(mTypeRequest == REQUEST_TYPE_UPDATE_NEWSLETTER_DISCLAIMER_CHOICE) {
			contentValues.put("user[receive_newsletter]", Boolean.toString(mIsNewsletterAccepted));
			contentValues.put("user[accept_disclaimer]", Boolean.toString(mIsDisclaimerAccepted));

        }else if(mTypeRequest == REQUEST_TYPE_UPDATE_DISCLAIMER_CHOICE){
		  contentValues.put("user[accept_disclaimer]", Boolean.toString(mIsDisclaimerAccepted));

		}else if(mTypeRequest == REQUEST_TYPE_UPDATE_NEWSLETTER_CHOICE){
			contentValues.put("user[receive_newsletter]", Boolean.toString(mIsNewsletterAccepted));
		}
		// Logs the form just before it is returned, so the log shows exactly what is sent.
		ServerRequest.showPayloadContent(contentValues);
		return contentValues;
	}

	@Override
	protected String fullURL() {
		return getBaseUrl() + "account";
	}

	@Override
	public MapCaseUserResponse getServerResponse(){
		Gson gson = new Gson();
		MapCaseUserResponse userResponse;
		try {
			// Any exception while reading or parsing the body, such as malformed JSON, is caught
			// and replaced with a new empty MapCaseUserResponse, so no parse error reaches the
			// caller.
			userResponse = gson.fromJson(getEntityReader(),
					MapCaseUserResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
			userResponse = new MapCaseUserResponse();
		}
		return userResponse;
	}

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

}

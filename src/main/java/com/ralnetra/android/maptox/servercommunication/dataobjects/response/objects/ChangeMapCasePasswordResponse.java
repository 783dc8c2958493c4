/*
 * Gson target for the reply to a password change; it maps the token and userId keys and joins them
 * into a UserToken.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.pojos.UserToken;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;

/**
 * Holds the user token returned after a password change
 */
public class ChangeMapCasePasswordResponse extends ServerResponse {

	@SerializedName("token")  
	private String token; 
	
	@SerializedName("userId")  
	private int id;

	public UserToken getUserToken() {
		// Builds a new UserToken on each call; if the keys were missing, this gives a null token
		// and an id of 0.
		return new UserToken(token, id);
	}

}

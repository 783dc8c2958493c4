package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;

/**
 * This class supports the helper to parse a HTTP Response of a Http request
 */
public class ErrorResponse extends ServerResponse {
	
	/**
	 * The error code is kept as the raw string found under "errorcode".
	 */
	@SerializedName("errorcode")
	private String mErrorCode;

	public String getErrorCode() {
		return mErrorCode;
	}
}

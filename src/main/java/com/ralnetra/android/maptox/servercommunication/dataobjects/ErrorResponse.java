/*
 * Gson model of an error body whose "errors" object is parsed as ErrorsResponseInnerData.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

	@SerializedName("errors")
	private ErrorsResponseInnerData mErrors;

	// Getters and setters
	public ErrorsResponseInnerData getErrors() {
		return mErrors;
	}
}

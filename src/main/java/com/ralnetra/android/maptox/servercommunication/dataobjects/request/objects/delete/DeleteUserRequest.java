/*
 * Signed DELETE of the account path under the base URL; the reply is not parsed, and
 * getServerResponse() returns a new ServerResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.delete;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;

public class DeleteUserRequest extends DeleteServerRequest {

	@Override
	protected String fullURL() {
		return getBaseUrl() + "account";
	}

	@Override
	public ServerResponse getServerResponse() {
		return new ServerResponse();
	}

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}


}

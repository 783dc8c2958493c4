/*
 * Response type with no fields of its own. Its constructor only invokes the ServerResponse
 * constructor, so everything it holds comes from the base class.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;

public class RegisterDeviceForNotificationsResponse extends ServerResponse  {

	/* empty response */
	public RegisterDeviceForNotificationsResponse() {
		super();
	}

}

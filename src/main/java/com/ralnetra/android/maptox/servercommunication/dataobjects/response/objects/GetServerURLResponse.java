/*
 * Wraps the Configuration object of a server response. A default Configuration is created up
 * front, so getConfiguration returns a non-null object unless setConfiguration is given null.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Configuration;

public class GetServerURLResponse extends ServerResponse {

	private Configuration mConfiguration = new Configuration();

	public GetServerURLResponse() { 
	}

	public Configuration getConfiguration() {
		return mConfiguration;
	}

	public void setConfiguration(Configuration mConfiguration) {
		this.mConfiguration = mConfiguration;
	}

}

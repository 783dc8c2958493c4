/*
 * Base for requests sent with HTTP PUT: it marks the body as a URL-encoded form and opens a
 * connection set to PUT with output enabled, then passes it to the one-argument
 * getConnectionObject for the rest of the setup.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put;

import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class PutServerRequest extends ServerRequest {

	@Override
	protected boolean isUrlEncodedHeader() {
		return true;
	}
	
	@Override
	protected HttpURLConnection getConnectionObject() throws IOException {
		HttpURLConnection httpURLConnection = getHttpURLConnectionObject();
		httpURLConnection.setRequestMethod("PUT");
		// Output must be enabled before the form body can be written to the connection.
		httpURLConnection.setDoOutput(true);
		return getConnectionObject(httpURLConnection);
	}



}

/*
 * Makes a subclass a DELETE request: it opens the connection with the User-Agent, sets the method,
 * and passes it to the shared setup that signs it and writes a body only when form fields exist.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.delete;

import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class DeleteServerRequest extends ServerRequest {

	@Override
	protected HttpURLConnection getConnectionObject() throws IOException {
		HttpURLConnection httpURLConnection = getHttpURLConnectionObject();
		httpURLConnection.setRequestMethod("DELETE");

		return getConnectionObject(httpURLConnection);
	}

}

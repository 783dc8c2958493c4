/*
 * Makes each subclass a URL-encoded form POST by preparing the connection before handing it to the
 * base ServerRequest.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post;

import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class PostServerRequest extends ServerRequest {

    @Override
    protected HttpURLConnection getConnectionObject() throws IOException {

        HttpURLConnection httpURLConnection = getHttpURLConnectionObject();
        // Both settings are applied before the base overload runs, since HttpURLConnection rejects
        // them once connected.
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        return getConnectionObject(httpURLConnection);
    }

    @Override
    protected boolean isUrlEncodedHeader() {
        return true;
    }
}

/*
 * Base class for the GET requests. It stores optional query parameters and can turn them into a
 * query string. It opens the connection with method GET and asks for a request signature only when
 * the subclass requires authorization. Subclasses supply the URL and the parsing, and signing
 * defaults to off.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class GetServerRequest extends ServerRequest {

    protected Map<String, String> mParams = null;

    public GetServerRequest(Map<String, String> params) {
        mParams = params;
    }

    public GetServerRequest() {}
 
    /**
     * For {a=1, b=2} this returns "?a=1&b=2". Pairs follow the map's iteration order, and keys and
     * values are appended exactly as given. A null or empty map returns "".
     */
    protected static String buildParameterString(Map<String, String> params) {
    	String stringParams = "";

        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // separate each pair after the first one
                if (sb.length() > 1) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }

           stringParams = sb.toString();
        }

        return stringParams;
    }

    @Override
    protected HttpURLConnection getConnectionObject() throws IOException {
        HttpURLConnection httpURLConnection = getHttpURLConnectionObject();
        httpURLConnection.setRequestMethod("GET");

        // When isRequestAuthorization returns false, addRequestSignatureIfNeeded is not called at
        // all, whatever useSignature returns.
        if (isRequestAuthorization()) {
            addRequestSignatureIfNeeded(httpURLConnection, null);
        }
        return httpURLConnection;
    }

	@Override
	protected boolean useSignature() {
		return false;
	}
}

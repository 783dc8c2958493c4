/*
 * Checks that the server is reachable by requesting "/_ping" on the host of the configured base
 * URL, and counts only HTTP 200 as success.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import android.text.TextUtils;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetServerStatusRequest extends GetServerRequest{

	@Override
	protected String fullURL() {
		String baseURL = getBaseUrl();
		String returnURL;
		
		if (TextUtils.isEmpty(baseURL)) {
            // With no base URL, the host comes from the maptox.server.url system property, or from
            // the default given here.
            returnURL = System.getProperty("maptox.server.url", "http://production-api.example") + "/_ping";
		} else {
			try {
				URL url = new URL(baseURL);
				returnURL = url.getProtocol() + "://" + url.getAuthority() + "/_ping";
			} catch (MalformedURLException e) {
				e.printStackTrace();
				returnURL = null;
			}
		}
		return returnURL;
	}

	@Override
	public ServerResponse getServerResponse() {
		ServerResponse serverResponse = null;
		
		 try {
				int statusCode = this.getHttpStatusCode();
				// Any other status, or an exception, returns null, so null means the ping failed.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					serverResponse = new ServerResponse();
				}
		 } catch (Exception e){
	         e.printStackTrace();
		 }
		return serverResponse;
	}

}

/*
 * Fetches raw content from a full URL, given whole or joined from a service prefix and a file
 * name. It wraps the inherited response and status code without parsing them.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetImageResponse;

public class GetImageRequest extends GetServerRequest {
	
	private final String mUrl;

	public GetImageRequest(String serviceName, String fileName){
		// The two parts are joined with no separator, so serviceName must already end in "/" when
		// a path join is wanted.
		mUrl = new StringBuilder(serviceName).append(fileName).toString();
	}

	public GetImageRequest(String urlStr) {
		mUrl = urlStr;
	}

	@Override
	protected String fullURL() {
		return mUrl;
	}

	@Override
	public GetImageResponse getServerResponse() {
		return new GetImageResponse(mResponse, mHttpstatusCode);
	}

}

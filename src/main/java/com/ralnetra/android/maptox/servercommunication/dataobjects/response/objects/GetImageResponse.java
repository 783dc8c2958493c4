/*
 * Pairs an image stream with the status code it arrived with, and hands the stream out only when
 * that code is 200.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects;

import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.exception.MissingImageException;

import java.io.InputStream;

public class GetImageResponse extends ServerResponse {
	private final InputStream mResponse;
	private final int mStatusCode;
	public GetImageResponse(InputStream response, int statusCode) {
		mResponse = response;
		mStatusCode = statusCode;
	}
	
	public InputStream getImage() throws MissingImageException {
		// Any other code, including other 2xx values such as 204, throws MissingImageException,
		// and the stream is never returned.
		if (mStatusCode != 200) {
			throw new MissingImageException("No image on server.");
		}
		else {
			return mResponse;
		}
	}
}

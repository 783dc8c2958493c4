/*
 * Builds a GET for map pins, with a query string taken from the parameter map given at
 * construction. It exposes the pin JSON as a reader over either a bundled asset file or the
 * network body, and produces no parsed response object.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetPinsResponse;
import com.ralnetra.android.maptox.util.FileUtils;

import java.io.BufferedReader;
import java.util.Map;

public class GetPinsRequest extends GetServerRequest {
	
	private static final String OFFLINE_PINS_FILE_NAME = "offline_data/pins.json";

	public GetPinsRequest(Map<String, String> params) {
		super(params);
	}

	@Override
	protected String fullURL() {
		// With params {type=lift} this gives base + "pins?type=lift"; null or empty params add
		// nothing to the URL.
		String fullUrl = new StringBuilder(getBaseUrl()).append("pins").append(buildParameterString(mParams)).toString();
		return fullUrl;
	}
	
	/**
	 * Returns the json reader based on data source (assets/server)
	 * 
	 * @param offline true - assets source
	 * 				  false - server source 
	 * @return json reader
	 */
	public JsonReader getPinJsonReader(Boolean offline){
		JsonReader jsonReader;
		// true reads "offline_data/pins.json" from the app assets with no request involved; false
		// reads the HTTP body.
		if (offline){
			jsonReader = new JsonReader(FileUtils.getAssetsFileBufferedReader(OFFLINE_PINS_FILE_NAME));
		} else {
			jsonReader = new JsonReader(this.getEntityReader());
		}
		return jsonReader;
	}

	@Override
	public GetPinsResponse getServerResponse() {
		// This always returns null; in this class the pin data is reached through
		// getPinJsonReader.
		return null;
	}

	@Override
	public BufferedReader getEntityReader() {
		return super.getEntityReader();
	}

}

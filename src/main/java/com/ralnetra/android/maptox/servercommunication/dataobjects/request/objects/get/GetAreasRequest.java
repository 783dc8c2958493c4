/*
 * Area list request whose body can come from three sources: the server response, a bundled asset
 * file, or a JSON string given to the test constructor. Callers read the areas through
 * getAreaJsonReader, because getServerResponse() returns null.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAreasResponse;
import com.ralnetra.android.maptox.util.FileUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Map;

/**
 * Loads Areas from server or from local response (json).
 * Can be switched by the offline flag passed to getAreaJsonReader.
 */
public class GetAreasRequest extends GetServerRequest {

	private static final String OFFLINE_AREAS_FILE_NAME = "offline_data/areas.json";
	/**
	 * When set, getEntityReader() reads this string instead of the network stream, so no send() is
	 * needed.
	 */
	private String mJsonResponseForTestParsing;

	public GetAreasRequest(Map<String, String> params) {
		super(params);
	}

	/**
	 * For testing only
	 * @param jsonResponse
	 */
	public GetAreasRequest(String jsonResponse) {
		this.mJsonResponseForTestParsing = jsonResponse;
	}

	@Override
	protected String fullURL() {
		return getBaseUrl() + "areas" + GetServerRequest.buildParameterString(mParams);
	}

	public JsonReader getAreaJsonReader(Boolean offline) {
		// The Boolean is auto-unboxed here, so a null argument throws NullPointerException.
		if (offline) {
			// Offline mode reads the asset file and never touches the response stream.
			return new JsonReader(FileUtils.getAssetsFileBufferedReader(OFFLINE_AREAS_FILE_NAME));
		} else {
			return new JsonReader(getEntityReader());
		}
	}

	@Override
	public GetAreasResponse getServerResponse() {
		return null;
	}

	@Override
	public BufferedReader getEntityReader() {
		BufferedReader reader;
		// The test string takes priority over any stored response stream.
		if (mJsonResponseForTestParsing != null) {
			StringReader sr = new StringReader(mJsonResponseForTestParsing);
			reader = new BufferedReader(sr);
		} else {
			reader = super.getEntityReader();
		}
		return reader;
	}
}

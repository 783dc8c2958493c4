/*
 * Signed GET of one adventure by id; the body is parsed as a single JSON object into
 * AdventureModel and wrapped in the response.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAdventureByIdResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureModel;

public class GetAdventureByIdRequest extends GetServerRequest {
	private int mAdventureId;

	public GetAdventureByIdRequest(int aAdventureId) {
		this.mAdventureId = aAdventureId;
	}

	@Override
	public GetAdventureByIdResponse getServerResponse() {

		Gson gson = new Gson();
		GetAdventureByIdResponse resp = new GetAdventureByIdResponse();
		try {

			JsonReader reader = new JsonReader(getEntityReader());
			// An empty body makes Gson return null, which is still set on the response; a parse
			// error leaves the adventure unset.
			AdventureModel adventure = gson.fromJson(reader, AdventureModel.class);
			resp.setAdventure(adventure);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resp;
	}

	@Override
	protected boolean useSignature() {
		return true;
	}

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

	@Override
	protected String fullURL() {
		// Logs the URL it returns, for example base plus adventures/42, once each time the
		// connection is built.
		Log.i("test", "FULL URL: " + getBaseUrl() + "adventures/" + mAdventureId);
		return getBaseUrl() + "adventures/" + mAdventureId;
	}

}

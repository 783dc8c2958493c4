/*
 * Reads the current season id with an authorized, signed GET to "seasons/current". It parses the
 * single JSON object into a CurrentSeasonId and copies only its id into a
 * GetCurrentSeasonIdResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetCurrentSeasonIdResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.CurrentSeasonId;

public class GetCurrentSeasonIdRequest extends GetServerRequest {

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

	@Override
	protected boolean useSignature() {
		return true;
	}

	@Override
	protected String fullURL() {
		return new StringBuilder(getBaseUrl()).append("seasons/current").toString();
	}

	@Override
	public GetCurrentSeasonIdResponse getServerResponse() {
		GetCurrentSeasonIdResponse currentSeasonIdResponse = new GetCurrentSeasonIdResponse();
		
		Gson gson = new Gson();
        try {
            JsonReader jsonReader = new JsonReader(getEntityReader());
            CurrentSeasonId currentSeasonID = gson.fromJson(jsonReader, CurrentSeasonId.class);
            // If the body parses to null, this getter call throws inside the try, and the response
            // is returned without an id.
            currentSeasonIdResponse.setCurrentSeasonId(currentSeasonID.getCurrentSeasonId());
        } catch (Exception e){
            e.printStackTrace();
        }
        return currentSeasonIdResponse;
	}

}

/*
 * Fetches the account's season summaries with an authorized, unsigned GET to "account/summaries".
 * It streams the JSON array one element at a time into SeasonSummaryModel objects.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetSeasonSummaryResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.SeasonSummaryModel;

import java.util.ArrayList;
import java.util.List;

public class GetSeasonSummaryRequest extends GetServerRequest {

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

	@Override
	protected String fullURL() {
		return new StringBuilder(getBaseUrl()).append("account/summaries").toString();
	}

	@Override
	public GetSeasonSummaryResponse getServerResponse() {
		Gson gson = new Gson();
		GetSeasonSummaryResponse resp = new GetSeasonSummaryResponse();
		
		try {
            JsonReader jsonReader = new JsonReader(getEntityReader());
            List<SeasonSummaryModel> seasonSummaryModels = new ArrayList<SeasonSummaryModel>();
            // The body must be a top-level array. An object or an empty body makes beginArray
            // throw, and the response keeps no summary list.
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
            	SeasonSummaryModel seasonSummaryModel = gson.fromJson(jsonReader, SeasonSummaryModel.class);
            	seasonSummaryModels.add(seasonSummaryModel);
            }
            jsonReader.endArray();
            jsonReader.close();
            // The list is set only after endArray succeeds, so a cut-off array yields no list
            // rather than a partial one.
            resp.setSeasonSummary(seasonSummaryModels);
        } catch (Exception e){
            e.printStackTrace();
        }
        return resp;
	}	
}

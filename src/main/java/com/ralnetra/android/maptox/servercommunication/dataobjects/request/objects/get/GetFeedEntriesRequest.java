/*
 * Fetches the awarding feed entries for one area, whose id is fixed at construction, and parses
 * the JSON array body into FeedEntry objects in a single Gson call. Authorization is not
 * overridden here, and signing keeps the unsigned default.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.FeedEntry;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetFeedEntriesResponse;

import java.lang.reflect.Type;
import java.util.List;

public class GetFeedEntriesRequest extends GetServerRequest{
	
	private final int mResortId;

	public GetFeedEntriesRequest(int resortId){
		mResortId = resortId;
	}

	@Override
	protected String fullURL() {
		// For resort id 7 this yields base + "areas/7/awardings".
		StringBuilder urlSb = new StringBuilder(getBaseUrl());
		urlSb.append("areas").append("/");
		urlSb.append(mResortId).append("/");
		urlSb.append("awardings");
		return urlSb.toString();
	}

	@Override
	public GetFeedEntriesResponse getServerResponse() {
		Gson gson = new Gson();
        GetFeedEntriesResponse resp = new GetFeedEntriesResponse();

        try {
            JsonReader jsonReader = new JsonReader(getEntityReader());
            Type listType = new TypeToken<List<FeedEntry>>(){}.getType();
            // Gson returns null for an empty body, and that null is passed to setEntries as it is.
            List<FeedEntry> entries = gson.fromJson(jsonReader, listType);
            resp.setEntries(entries);
        } catch (Exception e){
            e.printStackTrace();
        }
        return resp;
	}

	
}

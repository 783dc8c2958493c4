/*
 * Fetches the quest list with a GET to "quests" and parses the JSON array body into QuestModel
 * objects in one Gson call. Authorization is not overridden here, and signing stays at the
 * unsigned default.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetQuestResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.QuestModel;

import java.io.BufferedReader;
import java.lang.reflect.Type;
import java.util.List;

public class GetQuestRequest extends GetServerRequest {

	@Override
	protected String fullURL() {
		return new StringBuilder(getBaseUrl()).append("quests").toString();
	}

	@Override
	public GetQuestResponse getServerResponse() {
		Gson gson = new Gson();
		GetQuestResponse resp = new GetQuestResponse();
		
		try {
            JsonReader jsonReader = new JsonReader(getEntityReader());
            Type listType = new TypeToken<List<QuestModel>>(){}.getType();
            List<QuestModel> quests = gson.fromJson(jsonReader, listType);
            // A null result from an empty body is stored as it is. A parse failure skips this call
            // and leaves the quests unset.
            resp.setQuests(quests);
        } catch (Exception e){
            e.printStackTrace();
        }
		return resp;
	}
	
	/**
	 * This only delegates to the inherited reader.
	 */
	@Override
	public BufferedReader getEntityReader(){
		return super.getEntityReader();
	}

}

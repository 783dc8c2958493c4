package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAwardingResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.AwardingModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Signed GET of account/awardings; the JSON array is parsed in one step into AwardingModel
 * objects, and each is converted with getOrmObject() into an Awarding for the response.
 */
public class GetAwardingsRequest extends GetServerRequest {

	public GetAwardingsRequest() {
	}

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

	@Override
	protected String fullURL() {
		return getBaseUrl() + "account/awardings";
	}

	@Override
	public GetAwardingResponse getServerResponse() {
		Gson gson = new Gson();
		GetAwardingResponse response = new GetAwardingResponse();

		try {
			JsonReader reader = new JsonReader(getEntityReader());

			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// AwardingModel objects instead of generic maps.
			Type listType = new TypeToken<List<AwardingModel>>() {
			}.getType();
			List<AwardingModel> awardingstModels = gson.fromJson(reader, listType);
			List<Awarding> awardings = new ArrayList<>();

			// An empty body makes Gson return null and setAwardings is skipped; an empty array
			// sets an empty list.
			if (awardingstModels != null) {
				for (AwardingModel awardingModel : awardingstModels) {
					awardings.add(awardingModel.getOrmObject());
				}
				response.setAwardings(awardings);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

}

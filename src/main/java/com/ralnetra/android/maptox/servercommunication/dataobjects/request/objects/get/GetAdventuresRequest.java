/*
 * Signed GET of all adventures; the JSON array is streamed element by element and only adventures
 * accepted by CalendarHelper.isAdventureRunning are kept.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAdventuresResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureModel;
import com.ralnetra.android.maptox.util.CalendarHelper;

import java.util.ArrayList;
import java.util.List;

public class GetAdventuresRequest extends GetServerRequest {

	@Override
	public GetAdventuresResponse getServerResponse() {

		Gson gson = new Gson();
		GetAdventuresResponse resp = new GetAdventuresResponse();
		try {
			JsonReader reader = new JsonReader(getEntityReader());
			AdventureModel adventure;
			List<AdventureModel> adventureList = new ArrayList<>();

			//isArray
			reader.beginArray();

			while (reader.hasNext()) {
				adventure = gson.fromJson(reader, AdventureModel.class);

				if (CalendarHelper.isAdventureRunning(adventure)) { //Only add running adventures
					adventureList.add(adventure);
				}
			}
			reader.endArray();
			reader.close();
			resp.setAdventures(adventureList);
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
		return getBaseUrl() + "adventures";
	}

}

/*
 * Signed GET of the account path whose JSON body is mapped onto GetAccountUserResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAccountUserResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.SaveBoolean;

public class GetAccountUserRequest extends GetServerRequest {

	@Override
	protected String fullURL() {
		return getBaseUrl() + "account";
	}

	@Override
	public GetAccountUserResponse getServerResponse() {

		GetAccountUserResponse response = new GetAccountUserResponse();

		try {
			// Registers the SaveBoolean deserializer so fields of that type go through it instead
			// of Gson's default reflection.
			Gson gson = new GsonBuilder().registerTypeAdapter(SaveBoolean.class, new SaveBoolean.MyCustomDeserializer()).create();

			JsonReader reader = new JsonReader(getEntityReader());
			// A parse error keeps the empty response created above, while an empty body makes Gson
			// return null, which this method then returns.
			response = gson.fromJson(reader, GetAccountUserResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	@Override
	protected boolean isRequestAuthorization() {
		return true;
	}

}

/*
 * Lists businesses with an authorized, signed GET to "businesses". It deserializes the whole JSON
 * array body into LocalStoreModel objects in one Gson call and stores that list on a
 * GetLocalStoreResponse.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetLocalStoreResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.LocalStoreModel;

import java.lang.reflect.Type;
import java.util.List;

public class GetLocalStoreRequest extends GetServerRequest {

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
		return new StringBuilder(getBaseUrl()).append("businesses").toString();
	}

	@Override
	public GetLocalStoreResponse getServerResponse() {
		Gson gson = new Gson();
		GetLocalStoreResponse resp = new GetLocalStoreResponse();

        try {
            JsonReader jsonReader = new JsonReader(getEntityReader());
            // The anonymous TypeToken subclass keeps List<LocalStoreModel> available at runtime,
            // so Gson builds typed elements instead of generic maps.
            Type listType = new TypeToken<List<LocalStoreModel>>(){}.getType();
            List<LocalStoreModel> localStoreModel = gson.fromJson(jsonReader, listType);
            resp.setLocalStore(localStoreModel);
        } catch (Exception e){
            // On a read or parse failure the response is still returned, with no store list set.
            e.printStackTrace();
        }
        return resp;
	}

}

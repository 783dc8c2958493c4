package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetCompletionResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.CompletionModel;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Signed GET of account/completions whose JSON array is parsed straight into CompletionModel
 * objects and stored on the response without conversion.
 */
public class GetCompletionRequest extends GetServerRequest {
	@Override
	protected String fullURL() {
		return getBaseUrl() + "account/completions";
	}

	@Override
	public GetCompletionResponse getServerResponse() {
		Gson gson = new Gson();
		GetCompletionResponse response = new GetCompletionResponse();

		try {

			JsonReader reader = new JsonReader(getEntityReader());
			Type listType = new TypeToken<List<CompletionModel>>() {
			}.getType();
			List<CompletionModel> completionModels = gson.fromJson(reader, listType);
			// A null list from an empty body is passed on as is; a parse error leaves the
			// completions unset.
			response.setCompletions(completionModels);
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
